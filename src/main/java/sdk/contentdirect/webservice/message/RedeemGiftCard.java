/*
 * Describes the RedeemGiftCard call: the Request sends a gift card account number and PIN, and the
 * Response returns the card as a payment instrument plus the redeemed amount. The Request builds
 * the empty Response and parses JSON into one through the same outer instance.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class RedeemGiftCard {
    private static String serviceName = "RedeemGiftCard";

    public static Request createEmptyRequest(){
        RedeemGiftCard exposingClass = new RedeemGiftCard();
        return exposingClass.new Request();
    }

    public class Response extends CoreResponseBase{

        public PaymentInstrument GiftCard;

        /**
         * A boxed Float, so it stays null unless the parser sets it, rather than reading as 0.
         */
        public Float RedeemedAmount;

        public Response(){
            ServiceName = serviceName;
        }
    }

    public class Request extends CoreRequestBase{

        public String AccountNumber;

        public String Pin;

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
            Response result = (Response)parser.fromJSONResponse(responseString);
            return result;
        }
    }
}
