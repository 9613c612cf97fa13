/*
 * Merged call named PersonMerged that pairs a person metadata request with a person context
 * request. The constructor creates both sub-requests and records their class tokens. setId
 * forwards the id to both sub-requests, under different field names, while the three Include flags
 * go only to the context sub-request. The Response combines the two sub-responses into a
 * MergedPerson in mergeResponses.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedPerson;

public class RetrieveMergedPerson {

    private static String serviceName = "PersonMerged";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveMergedPerson().new Request();
    }

    public class Request extends MergedRequestBase<RetrievePersonMetadata.Request, RetrievePersonMetadata.Response, RetrievePersonContext.Request, RetrievePersonContext.Response> {

        private Integer id;
        /**
         * These flags are public, so assigning them directly bypasses the setters and leaves
         * coreRequest unchanged; use the setters to keep both copies in step.
         */
        public boolean IncludeMediaContext;
        public boolean IncludePreferences;
        public boolean IncludeQualifiedRelatedProducts;

        public Request() {
            super(serviceName);

            metaRequest = RetrievePersonMetadata.createEmptyRequest();
            coreRequest = RetrievePersonContext.createEmptyRequest();
            metaRequestClazz = RetrievePersonMetadata.Request.class;
            metaResponseClazz = RetrievePersonMetadata.Response.class;
            coreRequestClazz = RetrievePersonContext.Request.class;
            coreResponseClazz = RetrievePersonContext.Response.class;
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }

        public void setId(Integer id) {
            this.metaRequest.Id = id;
            // The metadata sub-request calls the field Id, while the context sub-request calls it
            // PersonId; both receive the same value so that the two halves ask about one person.
            this.coreRequest.PersonId = id;
            this.id = id;
        }
        public Integer getId() { return this.id; }

        public void setIncludeMediaContext(boolean includeMediaContext) {
            // The Include flags are forwarded only to the context sub-request; metaRequest never
            // sees them.
            this.coreRequest.IncludeMediaContext = includeMediaContext;
            this.IncludeMediaContext = includeMediaContext;
        }
        public boolean getIncludeMediaContext() { return this.IncludeMediaContext; }

        public void setIncludePreferences(boolean includePreferences) {
            this.coreRequest.IncludePreferences = includePreferences;
            this.IncludePreferences = includePreferences;
        }
        public boolean getIncludePreferences() { return this.IncludePreferences; }

        public void setIncludeQualifiedRelatedProducts(boolean includeQualifiedRelatedProducts) {
            this.coreRequest.IncludeQualifiedRelatedProducts = includeQualifiedRelatedProducts;
            this.IncludeQualifiedRelatedProducts = includeQualifiedRelatedProducts;
        }
        public boolean getIncludeQualifiedRelatedProducts() { return this.IncludeQualifiedRelatedProducts; }
    }

    public class Response extends MergedResponseBase<RetrievePersonMetadata.Response, RetrievePersonContext.Response> {

        public MergedPerson MergedPerson;

        /**
         * Unlike the category and channel responses, this constructor does not set shouldMerge, so
         * it keeps whatever value MergedResponseBase gives it.
         */
        public Response() { this.ServiceName = serviceName; }

        public void mergeResponses() {
            // Builds MergedPerson from the inherited metaResponse and coreResponse, which must
            // both be filled before this runs.
            this.MergedPerson = new MergedPerson(metaResponse, coreResponse);
        }
    }

}
