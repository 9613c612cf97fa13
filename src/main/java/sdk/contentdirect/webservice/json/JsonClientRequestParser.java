package sdk.contentdirect.webservice.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import sdk.contentdirect.webservice.message.WebServicesRequestBase;

/**
 * Serializes a request into the JSON body of a service call. Transient fields (the per-call client
 * settings) are left out, and dates are written in the service's UTC form.
 */
public class JsonClientRequestParser<R extends WebServicesRequestBase>
{
    public String toJSONRequest(R request)
    {
        JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>()
        {
            @Override public JsonElement serialize(Date date, Type type, JsonSerializationContext context)
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                return new JsonPrimitive(formatter.format(date));
            }
        };

        return new GsonBuilder().registerTypeAdapter(Date.class, dateSerializer).create().toJson(request);
    }
}
