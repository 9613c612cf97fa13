/*
 * Message pair for the CreateSession service. The Request offers several credential forms (device,
 * login and password, OAuth, SSO, Xbox) plus flags, and the Response parsed from the JSON reply
 * carries the session id, authentication key and type, context, country and session summary.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.DeviceCredentials;
import sdk.contentdirect.webservice.models.OAuthCredentials;
import sdk.contentdirect.webservice.models.SessionSummary;
import sdk.contentdirect.webservice.models.SsoCredentials;
import sdk.contentdirect.webservice.models.XboxCredentials;

public class CreateSession {

    private static String serviceName = "CreateSession";


    public static Request createEmptyRequest(){
        return new CreateSession().new Request();
    }

    public class Response extends CoreResponseBase {

        public String AuthenticationKey;
        /**
         * Boxed, so it stays null if the reply has no value, while SubscriberCreated is a
         * primitive and starts false.
         */
        public Integer AuthenticationType;
        public String ContextId;
        public String Country;
        public String DeviceNickname;
        public List<Integer> GuidanceRatingsCategories;
        public String SessionId;
        public boolean SubscriberCreated;
        public SessionSummary SessionSummary;
        
        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        /**
         * Each credential form is a separate field that starts null; nothing here checks that
         * exactly one is set.
         */
        public DeviceCredentials DeviceCredentials;
        public boolean FaultIfSubscriberNotFound;
        public String Login;
        public String Password;
        public OAuthCredentials OAuthCredentials;
        public SsoCredentials SsoCredentials;
        public XboxCredentials XboxCredentials;
        /**
         * Marked deprecated but still a field, so it is still part of the request object.
         */
        @Deprecated
        public boolean IsAnon;
        
        public Request()
        {
            super(serviceName);
            // Both flags are set explicitly to false, which is also the primitive default.
            this.IsAnon = false;
            this.FaultIfSubscriberNotFound = false;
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
