/*
 * Turns a JSON string into an instance of the response class given at construction, using a Gson
 * built fresh on each call with Date adapters. Dates are written out as epoch milliseconds and
 * read from UTC timestamp strings that carry milliseconds and a trailing Z.
 */
package sdk.contentdirect.webservice.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;

/**
 * A gson parser for deserializing InputJson back into the response object using the correct type of
 * S.
 * @param <S>
 */
public class JsonClientResponseParser<S extends WebServicesResponseBase>
{
    /**
     * Needed because S is erased at run time; Gson uses this class as the target type.
     */
    private Class<S> responseClass;

    public JsonClientResponseParser(Class<S> clazz)
    {
        this.responseClass = clazz;
    }

    /**
     * Parses the JSON into the response type.
     * @param _inputJSON
     * @return
     */
    public S fromJSONResponse(String _inputJSON)
    {
        S objectToReturn = null;

        // Writes a Date as its millisecond count; for example, a Date one second after the epoch
        // becomes 1000.
        JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>()
        {
          @Override public JsonElement serialize(Date date, Type type, JsonSerializationContext context)
          {
            if(date == null)
            {
                return null;
            }

            return new JsonPrimitive(date.getTime());
          }
        };

        JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>()
        {
            private Date parseDate(JsonElement element)
            {
                final String elAsString = element.getAsString();

                // A new formatter is built for each value because SimpleDateFormat is not
                // thread-safe; the pattern requires the .SSS part, so a timestamp without
                // milliseconds fails to parse.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC")); //the trailing Z marks UTC
                Date parsedDate = null;

                try
                {
                    // A value that does not match is logged and left null, so one bad date empties
                    // that field instead of failing the whole response.
                    parsedDate = formatter.parse(elAsString);
                }
                catch(ParseException e)
                {
                    SdkLog.getLogger().log(Level.SEVERE, "Failed to parse JSONDate due to:", e);
                }

                return parsedDate;
            }

            @Override public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
            {
                if(element == null)
                {
                    return null;
                }

                return parseDate(element);
            }
        };

        GsonBuilder gson = new GsonBuilder().
                                        registerTypeAdapter(Date.class, dateSerializer).
                                        registerTypeAdapter(Date.class, dateDeserializer);

        // Pretty printing only changes serialized output and has no effect on fromJson here.
        gson = gson.setPrettyPrinting();

         // Gson rejects malformed input with a JsonParseException subclass, which propagates to
         // the caller.
         objectToReturn = gson.create().fromJson(_inputJSON, this.responseClass);


        return objectToReturn;
    }

    @Override
    protected JsonClientResponseParser<S> clone()
    {
        // Copies only the target class, since the parser holds no other state.
        return new JsonClientResponseParser<S>(this.responseClass);
    }
}
