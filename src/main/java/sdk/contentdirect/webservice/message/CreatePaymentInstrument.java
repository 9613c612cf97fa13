/*
 * Message pair for the CreatePaymentInstrument service: the Request sends a new PaymentInstrument
 * with optional validation amount and currency, and the Response returns the instrument parsed
 * from the JSON reply.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class CreatePaymentInstrument {

    private static String serviceName = "CreatePaymentInstrument";


    public static Request createEmptyRequest(){
        return new CreatePaymentInstrument().new Request();
    }

    public class Response extends CoreResponseBase {

        /**
         * Stays null on an empty Response until the reply is parsed.
         */
        public PaymentInstrument PaymentInstrument;

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        public boolean ApplyToSubscriptions;
        public PaymentInstrument PaymentInstrument;
        /**
         * Boxed, so it stays null unless set, unlike ApplyToSubscriptions.
         */
        public Float ValidationAmount;
        public String ValidationCurrency;

        public Request()
        {
            super(serviceName);
            // Sets the primitive's default value explicitly; callers must opt in to set it to
            // true.
            this.ApplyToSubscriptions = false;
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
