/*
 * Message pair for the ApplyCoupon service: the Request sends a list of redemption codes and a
 * subscription id, and parseResponse maps the reply to a Response with no fields beyond
 * CoreResponseBase.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class ApplyCoupon {

    private static String serviceName = "ApplyCoupon";


    public static Request createEmptyRequest(){
        return new ApplyCoupon().new Request();
    }

    public class Response extends CoreResponseBase {

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        /**
         * Starts null; nothing here creates the list or checks it for duplicates.
         */
        public List<String> RedemptionCodes;
        /**
         * A boxed Integer, so it stays null until it is set.
         */
        public Integer SubscriptionId;
        
        public Request()
        {
            super(serviceName);
        }
        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public WebServicesResponseBase parseResponse(String responseString){
            JsonClientResponseParser<Response> parser = 
                new JsonClientResponseParser<Response>(Response.class);
            return parser.fromJSONResponse(responseString);
        }
    }
}
