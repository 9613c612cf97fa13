/*
 * Metadata request and response for the Guide service, which returns channels, programs and their
 * airings. GetRequestUrl starts from the base URL of MetadataRequestBase and appends GuideId,
 * ChannelId and StartTime segments only when they are set. parseResponse maps the JSON reply onto
 * a Response, and getRequestKey returns only RequestName.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelAiring;
import sdk.contentdirect.webservice.models.ChannelKeyThumbnailPair;
import sdk.contentdirect.webservice.models.ProgramKeyThumbnailPair;

public class RetrieveGuideMetadata {

    private static String serviceName = "Guide";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveGuideMetadata().new Request();
    }

    public class Request extends MetadataRequestBase {
        public String GuideId;
        public Integer ChannelId;
        public String StartTime;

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
            // The key ignores GuideId, ChannelId and StartTime, so requests that differ only in
            // those fields share one key.
            return RequestName;
        }

        public String GetRequestUrl() {

            //Global - Required
            String restUrl = getBaseUrl();

            //Optional
            if (GuideId != null)
                restUrl += "/GuideId/" + GuideId;
            if (ChannelId != null)
                restUrl += "/ChannelId/" + ChannelId;
            // An empty StartTime is skipped just like null, while GuideId is checked only for
            // null, so an empty GuideId is still appended.
            if (StartTime != null && !StartTime.isEmpty())
                restUrl += "/StartTime/" + StartTime;

            // Example: GuideId g1 and ChannelId 7 append /GuideId/g1/ChannelId/7 to the base URL.
            return restUrl;
        }
    }

    public class Response extends MetadataResponseBase {

        public String ContextId;
        public String EndTime;
        public Boolean MaintenanceMode;
        public List<ChannelKeyThumbnailPair> Channels;
        public List<ProgramKeyThumbnailPair> Programs;
        public List<ChannelAiring> ChannelAirings;

        public Response() { this.ServiceName = serviceName; }
    }
}
