/*
 * Message pair for the InitiateDeviceLeave service: the Request identifies a device by
 * authentication key, device id and external reference, and the Response parsed from the JSON
 * reply carries a LeaveTrigger string.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class InitiateDeviceLeave {

    private static String serviceName = "InitiateDeviceLeave";


    public static Request createEmptyRequest(){
        return new InitiateDeviceLeave().new Request();
    }

    public class Response extends CoreResponseBase {

        /**
         * Filled by parseResponse; it stays null on an empty Response.
         */
        public String LeaveTrigger;

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        /**
         * All three identifiers start null; nothing here requires any particular one to be set.
         */
        public String AuthenticationKey;
        public String DeviceId;
        public String ExternalReference;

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
