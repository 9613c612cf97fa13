/*
 * Message pair for the CalculateOrderQuote service. The Request carries a shopping cart, payment
 * and shipping choices, redemption codes and a set of flags. parseResponse maps the JSON reply to
 * a Response that holds the quote, shipping methods and address, invalid-code feedback, referenced
 * subscriptions and subscription preview quotes.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.InvalidCouponRedemption;
import sdk.contentdirect.webservice.models.OrderQuote;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShippingAddress;
import sdk.contentdirect.webservice.models.ShippingMethod;
import sdk.contentdirect.webservice.models.ShoppingCart;
import sdk.contentdirect.webservice.models.SubscriptionPreviewQuote;
import sdk.contentdirect.webservice.models.SubscriptionThumbnail;

public class CalculateOrderQuote {

    private static String serviceName = "CalculateOrderQuote";


    public static Request createEmptyRequest(){
        return new CalculateOrderQuote().new Request();
    }

    public class Response extends CoreResponseBase {

        public String ContextId;
        public List<PaymentInstrument> PaymentInstruments;
        public OrderQuote Quote;
        public List<ShippingMethod> ShippingMethods;
        public ShippingAddress ShippingAddress;
        /**
         * Invalid codes come back in two forms: plain strings here and richer entries in
         * InvalidCouponRedemption.
         */
        public List<String> InvalidRedemptionCodes;
        public List<InvalidCouponRedemption> InvalidCouponRedemption;
        public List<SubscriptionThumbnail> ReferencedSubscriptions;
        /**
         * AmountValid is a primitive and starts false, while AmountRequired is boxed and starts
         * null.
         */
        public boolean AmountValid;
        public Float AmountRequired;
        public List<SubscriptionPreviewQuote> SubscriptionQuotes;

        public Response()
        {
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        
        /**
         * Primitive booleans always hold a value, so every request object carries these defaults.
         * A caller has to set CalculateShipping or CalculateTaxes to false explicitly to change
         * them.
         */
        public boolean CalculateShipping = true;
        public boolean CalculateTaxes = true;
        public String CaptchaChallenge;
        public String CaptchaResponse;
        /**
         * Gift, IncludeShippingMethods and ReturnSubscriptionPreviews start false, while
         * RecordPaymentInformation and UseDefaults start true.
         */
        public boolean Gift = false;
        public boolean IncludeShippingMethods = false;
        /**
         * Instruments can be given both as objects and as ids; nothing here checks which one is
         * set or whether both are.
         */
        public List<PaymentInstrument> PaymentInstruments;
        public List<Integer> PaymentInstrumentIds;
        public List<String> RedemptionCodes;
        public boolean RecordPaymentInformation = true;
        public boolean ReturnSubscriptionPreviews = false;
        /**
         * The shipping address can likewise be given as an object or through ShippingAddressId;
         * every object and boxed field starts null.
         */
        public ShippingAddress ShippingAddress ;
        public Integer ShippingAddressId;
        public Integer ShippingMethodId;
        public String ShippingCountry;
        public String ShipToName;
        public ShoppingCart ShoppingCart;
        public boolean UseDefaults = true;
        public Float ValidationAmount;
        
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
