/*
 * Pairs a channel metadata request with a channel context request into one merged call named
 * ChannelMerged. The constructor creates both sub-requests and stores their request and response
 * class tokens for MergedRequestBase. No setters here forward values into the sub-requests. The
 * Response, flagged with shouldMerge, combines the two sub-responses into a MergedChannels object
 * in mergeResponses.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedChannels;

public class RetrieveMergedChannels {

    private static String serviceName = "ChannelMerged";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveMergedChannels().new Request();
    }

    public class Request extends MergedRequestBase<RetrieveChannelMetadata.Request, RetrieveChannelMetadata.Response, RetrieveChannelContext.Request, RetrieveChannelContext.Response> {
        public Request() {
            super(serviceName);

            metaRequest = RetrieveChannelMetadata.createEmptyRequest();
            coreRequest = RetrieveChannelContext.createEmptyRequest();
            metaRequestClazz = RetrieveChannelMetadata.Request.class;
            metaResponseClazz = RetrieveChannelMetadata.Response.class;
            coreRequestClazz = RetrieveChannelContext.Request.class;
            coreResponseClazz = RetrieveChannelContext.Response.class;
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }
    }

    public class Response extends MergedResponseBase<RetrieveChannelMetadata.Response, RetrieveChannelContext.Response> {

        public MergedChannels MergedChannels;

        public Response() {
            this.ServiceName = serviceName;
            this.shouldMerge = true;
        }

        public void mergeResponses() {
            // Uses the metaResponse and coreResponse fields inherited from MergedResponseBase, so
            // both must be populated first.
            this.MergedChannels = new MergedChannels(metaResponse, coreResponse);
        }

    }
}
