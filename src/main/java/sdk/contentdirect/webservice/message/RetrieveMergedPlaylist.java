/*
 * Merged call named PlaylistMerged that pairs a playlist metadata request with a playlist context
 * request. The constructor builds both sub-requests and records their request and response
 * classes. Each setter writes the same value into both sub-requests and into a private field, so
 * setting values through the setters keeps the two halves asking for the same playlist. The
 * Response combines the two sub-responses into a MergedPlaylist in mergeResponses.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedPlaylist;

public class RetrieveMergedPlaylist {

    private static String serviceName = "PlaylistMerged";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveMergedPlaylist().new Request();
    }

    public class Request extends MergedRequestBase<RetrievePlaylistMetadata.Request, RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Request, RetrievePlaylistContext.Response> {

        /**
         * These private copies back the getters; the values actually sent are held in metaRequest
         * and coreRequest.
         */
        private String externalReference;
        private String externalReferenceType;
        private Integer id;

        public Request() {
            super(serviceName);

            // Both sub-requests must exist before any setter runs, because every setter writes
            // through them.
            metaRequest = RetrievePlaylistMetadata.createEmptyRequest();
            coreRequest = RetrievePlaylistContext.createEmptyRequest();
            metaRequestClazz = RetrievePlaylistMetadata.Request.class;
            metaResponseClazz = RetrievePlaylistMetadata.Response.class;
            coreRequestClazz = RetrievePlaylistContext.Request.class;
            coreResponseClazz = RetrievePlaylistContext.Response.class;
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }

        public void setExternalReference(String externalReference) {
            this.metaRequest.ExternalReference = externalReference;
            // Unlike the category merge, the context sub-request also receives the external
            // reference, under the same field name.
            this.coreRequest.ExternalReference = externalReference;
            this.externalReference = externalReference;
        }
        public String getExternalReference() { return this.externalReference; }

        public void setExternalReferenceType(String externalReferenceType) {
            this.metaRequest.ExternalReferenceType = externalReferenceType;
            this.coreRequest.ExternalReferenceType = externalReferenceType;
            this.externalReferenceType = externalReferenceType;
        }
        public String getExternalReferenceType() { return this.externalReferenceType; }

        public void setId(Integer id) {
            this.metaRequest.Id = id;
            this.coreRequest.Id = id;
            this.id = id;
        }
        public Integer getId() { return this.id; }
    }

    public class Response extends MergedResponseBase<RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Response> {

        public MergedPlaylist MergedPlaylist;

        /**
         * As in the person response, shouldMerge is not set here and keeps the MergedResponseBase
         * value.
         */
        public Response() { this.ServiceName = serviceName;}

        public void mergeResponses() {
            // Combines the inherited metaResponse and coreResponse, which must both be filled
            // before this runs.
            this.MergedPlaylist = new MergedPlaylist(metaResponse, coreResponse);
        }
    }

}
