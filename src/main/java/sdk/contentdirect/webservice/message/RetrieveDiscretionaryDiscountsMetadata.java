/*
 * Builds the metadata request for discretionary discounts and parses the reply into a list of
 * discount thumbnails. Unlike the core messages, this Request composes its own REST path in
 * GetRequestUrl from global and optional fields. It also supplies a cache key through
 * getRequestKey. parseResponse maps the JSON reply onto a Response.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.DiscountThumbnail;

public class RetrieveDiscretionaryDiscountsMetadata {

    private static String serviceName = "DiscretionaryDiscounts";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveDiscretionaryDiscountsMetadata().new Request();
    }

    public class Request extends MetadataRequestBase {

        public Integer BrandableCurrency;
        public Integer ChargeTypeMask;
        public String Currency;

        public Request() {
            super(serviceName);
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }

        public String getRequestKey() {
            // Joins RequestName, an underscore, the mask and the currency, with no separator
            // between the last two; for example, mask 3 and currency USD give RequestName_3USD,
            // and a null mask or currency appears as the text null.
            return RequestName + "_" + String.valueOf(ChargeTypeMask) + Currency;
        }

        public String GetRequestUrl() {

            // The path starts from the bare service name rather than getBaseUrl, then appends
            // /Name/value segments; SystemId is appended unconditionally, so a null value becomes
            // the text null.
            String restUrl = serviceName;

            //Global - Required
            restUrl += "/SystemId/"+ SystemId;

            //Global - Optional
            if (Language != null && !Language.isEmpty())
                restUrl += "/Language/" + Language;
            if (DeviceType != null && !DeviceType.isEmpty())
                restUrl += "/DeviceType/" + DeviceType;
            if (DistributionChannel != null && !DistributionChannel.isEmpty())
                restUrl += "/DistributionChannel/" + DistributionChannel;

            //Optional
            if (BrandableCurrency != null)
                restUrl += "/BrandableCurrency/" + BrandableCurrency;
            if (ChargeTypeMask != null)
                restUrl += "/ChargeTypeMask/" + ChargeTypeMask;
            if (Currency != null && !Currency.isEmpty())
                restUrl += "/Currency/" + Currency;

            // Example: SystemId 5, ChargeTypeMask 2 and Currency USD, with the rest unset, give
            // DiscretionaryDiscounts/SystemId/5/ChargeTypeMask/2/Currency/USD.
            return restUrl;
        }


    }

    public class Response extends MetadataResponseBase {
        public List<DiscountThumbnail> Discounts;

        public Response() {
            this.ServiceName = serviceName;
        }
    }
}
