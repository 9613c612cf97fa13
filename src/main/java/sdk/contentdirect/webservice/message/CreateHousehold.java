/*
 * Message pair for the CreateHousehold service: a HouseholdThumbnail is sent in the Request, and
 * the Response parsed from the JSON reply also carries one.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.HouseholdThumbnail;

public class CreateHousehold {

    private static String serviceName = "CreateHousehold";


    public static Request createEmptyRequest(){
        return new CreateHousehold().new Request();
    }

    public class Response extends CoreResponseBase {

        /**
         * Holds the household from the reply; it stays null on an empty Response.
         */
        public HouseholdThumbnail Household;
        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        /**
         * Starts null; the caller sets the household to create.
         */
        public HouseholdThumbnail Household;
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
