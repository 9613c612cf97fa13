/*
 * Combines a categories metadata request and a category context request into one merged call named
 * CategoriesMerged. The Request's constructor creates both sub-requests and records their request
 * and response classes. Its setters copy each value into the metadata sub-request as well as into
 * a private field. The Response is flagged with shouldMerge, and mergeResponses builds one
 * MergedCategory from the two sub-responses it holds.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedCategory;

public class RetrieveMergedCategories {

    private static String serviceName = "CategoriesMerged";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveMergedCategories().new Request();
    }

    public class Request extends MergedRequestBase<RetrieveCategoriesMetadata.Request, RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Request, RetrieveCategoryContext.Response> {

        private String externalReference;
        private Integer id;
        /**
         * Defaults to true, but the value reaches the metadata sub-request only when
         * setIncludeChildren is called; until then that sub-request keeps its own value.
         */
        private boolean includeChildren = true;

        public Request() {
            super(serviceName);

            // The sub-requests must be created here, before any setter runs, because every setter
            // writes through metaRequest.
            metaRequest = RetrieveCategoriesMetadata.createEmptyRequest();
            coreRequest = RetrieveCategoryContext.createEmptyRequest();
            metaRequestClazz = RetrieveCategoriesMetadata.Request.class;
            metaResponseClazz = RetrieveCategoriesMetadata.Response.class;
            coreRequestClazz = RetrieveCategoryContext.Request.class;
            coreResponseClazz = RetrieveCategoryContext.Response.class;
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }

        public void setExternalReference(String externalReference) {
            // Only the metadata sub-request receives the value; the context sub-request is left
            // unchanged.
            this.metaRequest.ExternalReference = externalReference;
            this.externalReference = externalReference;
        }
        public String getExternalReference() { return this.externalReference; }

        public void setId(Integer id) {
            this.metaRequest.Id = id;
            this.id = id;
        }
        public Integer getId() { return this.id; }

        public void setIncludeChildren(boolean includeChildren) {
            this.metaRequest.IncludeChildren = includeChildren;
            this.includeChildren = includeChildren;
        }
        public boolean getIncludeChildren() { return this.includeChildren; }
    }

    public class Response extends MergedResponseBase<RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Response> {

        public MergedCategory MergedCategory;

        public Response() {
            this.ServiceName = serviceName;
            this.shouldMerge = true;
        }

        public void mergeResponses() {
            // Passes the inherited metaResponse and coreResponse to MergedCategory, so both must
            // be filled before this runs.
            this.MergedCategory = new MergedCategory(metaResponse, coreResponse);
        }
    }
}
