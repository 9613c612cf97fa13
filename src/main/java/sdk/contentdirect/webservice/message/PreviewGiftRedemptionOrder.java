/*
 * Describes the PreviewGiftRedemptionOrder call: the Request carries a redemption code, payment
 * instruments and option flags, and the Response returns a shipping address and method, locker
 * item and subscription previews, and the sender's name, email and message. The Request builds the
 * empty Response and parses JSON into one through the same outer instance.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Address;
import sdk.contentdirect.webservice.models.LockerItemPreview;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShippingMethod;
import sdk.contentdirect.webservice.models.SubscriptionPreview;

public class PreviewGiftRedemptionOrder {
    private static String serviceName = "PreviewGiftRedemptionOrder";

    public static Request createEmptyRequest(){
        PreviewGiftRedemptionOrder exposingClass = new PreviewGiftRedemptionOrder();
        return exposingClass.new Request();
    }

    public class Response extends CoreResponseBase{

        public Address ShippingAddress;

        public List<LockerItemPreview> LockerItems;

        public String SenderEmail;

        public String SenderMessage;

        public String SenderName;

        public ShippingMethod ShippingMethod;

        public List<SubscriptionPreview> Subscriptions;

        public Response(){
            ServiceName = serviceName;
        }
    }

    public class Request extends CoreRequestBase{

        /**
         * All boolean options start false, so shipping and tax calculation, recording payment
         * information, subscription previews and defaults stay off unless set.
         */
        public boolean CalculateShipping;

        public boolean CalculateTaxes;

        public List<PaymentInstrument> PaymentInstruments;

        public boolean RecordPaymentInformation;

        public String RedemptionCode;

        public boolean ReturnSubscriptionPreviews;

        public boolean UseDefaults;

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
            // The cast requires the parser to yield a Response; any other type would throw
            // ClassCastException here rather than at the caller.
            Response result = (Response)parser.fromJSONResponse(responseString);
            return result;
        }
    }
}
