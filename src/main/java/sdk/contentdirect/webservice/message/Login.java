/*
 * Models the Login call: a Request with a login and password, and a Response with the session id,
 * session country, authentication type, the IsUltraVioletLinked flag and a subscriber summary.
 * Unlike the calls built on the Core bases, both sides extend the plain web-service bases.
 * createEmptyRequest supplies the outer instance the inner Request needs, and the Request then
 * creates or parses the matching Response.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.common.models.SubscriberLoginSummary;
import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class Login {
    private static String serviceName = "Login";

    public static Request createEmptyRequest(){
        Login exposingClass = new Login();
        return exposingClass.new Request();
    }

    public class Response extends WebServicesResponseBase {
        public String SessionId;
        public String SessionCountry;
        public String SessionAuthenticationType;
        public boolean IsUltraVioletLinked;
        public SubscriberLoginSummary SubscriberLoginSummary;

        public Response(){
            ServiceName = serviceName;
        }
        
        @Override
	    public String toString() {
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(super.toString());
	    	sb.append("SessionId: " + this.SessionId + "\n");
	    	sb.append("SessionCountry: " + this.SessionCountry + "\n");
	    	sb.append("SessionAuthenticationType: " + this.SessionAuthenticationType + "\n");
	    	if (this.SubscriberLoginSummary != null) {
		    	sb.append(this.SubscriberLoginSummary.toString());
	    	}
	    	else
	    		sb.append("SubscriberLoginSummary: null\n");
	    	sb.append("IsUltraVioletLinked: " + IsUltraVioletLinked + "\n");
	    	return sb.toString();
	    }
    }

    public class Request extends WebServicesRequestBase {
        
    	public String Login;
    	
        public String Password;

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
