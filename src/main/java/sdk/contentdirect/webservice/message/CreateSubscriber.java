/*
 * Message pair for the CreateSubscriber service: the Request carries the subscriber, credentials,
 * addresses, payment instruments, household details and privileges, and the reply is parsed into a
 * Response with no fields beyond CoreResponseBase.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Address;
import sdk.contentdirect.webservice.models.Credentials;
import sdk.contentdirect.webservice.models.HouseholdMemberPrivileges;
import sdk.contentdirect.webservice.models.HouseholdThumbnail;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.Subscriber;

public class CreateSubscriber {

    private static String serviceName = "CreateSubscriber";


    public static Request createEmptyRequest(){
        return new CreateSubscriber().new Request();
    }

    public class Response extends CoreResponseBase {

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        public List<Address> Addresses;
        /**
         * A primitive, so it starts false unless the caller sets it.
         */
        public boolean AutoLogin;
        public Credentials Credentials ;
        /**
         * The household can be given as an object or through HouseholdId; both start null and no
         * check here relates them.
         */
        public HouseholdThumbnail Household;
        public Integer HouseholdId;
        public List<PaymentInstrument> PaymentInstruments;
        public HouseholdMemberPrivileges Privileges;
        /**
         * Every object field starts null, because the constructor sets only the service name.
         */
        public Subscriber Subscriber;
        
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
