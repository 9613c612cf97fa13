/*
 * Describes the RegisterDevice call: the Request carries a physical device and nickname along with
 * login and external credentials, external references and a rendezvous code, and the Response
 * returns the device, the remaining device associations, a session id and summary, and external
 * data.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ExternalReference;
import sdk.contentdirect.webservice.models.PhysicalDevice;
import sdk.contentdirect.webservice.models.SessionSummary;

public class RegisterDevice {
    private static String serviceName = "RegisterDevice";

    public static Request createEmptyRequest(){
        RegisterDevice exposingClass = new RegisterDevice();
        return exposingClass.new Request();
    }

    public class Response extends CoreResponseBase{
        public PhysicalDevice PhysicalDevice;

        /**
         * Boxed Integer, so null means no count was set, as opposed to zero.
         */
        public Integer RemainingDeviceAssociations;

        public String SessionId;

        public SessionSummary SessionSummary;

        public String ExternalData;

        public Response(){
            ServiceName = serviceName;
        }
    }

    public class Request extends CoreRequestBase{

        public String ExternalLogin;

        public String ExternalPassword;

        public ExternalReference ExternalReferences;

        public String Login;

        public String Nickname;

        public String Password;

        public PhysicalDevice PhysicalDevice;

        public String RendezvousCode;

        /**
         * Unlike the other booleans in these requests, this one starts true and stays true unless
         * the caller sets it false.
         */
        public boolean CreateSession = true;

        public Request(){
            super(serviceName);
        }

        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public  WebServicesResponseBase parseResponse(String responseString){
            JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
            return parser.fromJSONResponse(responseString);
        }
    }
}
