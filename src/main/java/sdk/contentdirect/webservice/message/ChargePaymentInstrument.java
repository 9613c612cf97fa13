/*
 * Message pair for the ChargePaymentInstrument service: the Request names the instrument to charge
 * plus an amount and currency, and the Response returns a PaymentInstrument parsed from the JSON
 * reply.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class ChargePaymentInstrument {

    private static String serviceName = "ChargePaymentInstrument";


    public static Request createEmptyRequest(){
        return new ChargePaymentInstrument().new Request();
    }

    public class Response extends CoreResponseBase {

        /**
         * Filled by parseResponse from the reply; it stays null on an empty Response.
         */
        public PaymentInstrument PaymentInstrument;

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{

        /**
         * The charged instrument can be given either as an object or through
         * ChargePaymentInstrumentId; no check here makes the two agree.
         */
        public PaymentInstrument ChargePaymentInstrument;
        public Integer ChargePaymentInstrumentId;
        /**
         * Boxed, so it starts null, and nothing here validates its sign or the currency code.
         */
        public Float Amount;
        public String ChargeCurrency;
        /**
         * A separate field from ChargePaymentInstrumentId; both start null.
         */
        public Integer PaymentInstrumentId;
        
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
