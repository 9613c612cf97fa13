/*
 * Describes the ChannelBrand metadata call: the Request picks a channel brand by Id or ExternalId,
 * builds its URL from the shared metadata prefix and derives a request key, and the Response
 * returns the channel brand and its product thumbnails.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelBrandThumbnail;
import sdk.contentdirect.webservice.models.ProductThumbnail;

public class RetrieveChannelBrandMetadata {
	private static String serviceName = "ChannelBrand";

	public static Request createEmptyRequest() {
		RetrieveChannelBrandMetadata exposingClass = new RetrieveChannelBrandMetadata();
		return exposingClass.new Request();
	}

	public class Response extends MetadataResponseBase {

		public ChannelBrandThumbnail ChannelBrand;

		public List<ProductThumbnail> ProductThumbnail;

		public Response() {
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase {

		/**
		 * ChannelBrandExternalReference and its type appear in neither the URL nor the key built
		 * here.
		 */
		public String ChannelBrandExternalReference;

		public String ChannelBrandExternalReferenceType;

		public String ExternalId;

		public Integer Id;

		public Request() {
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseString) {
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(
					Response.class);
			return parser.fromJSONResponse(responseString);
		}

		@Override
		public String getRequestKey() {
			// When Id is null, ExternalId is used in the key instead.
			// Example: Id 12 gives "ChannelBrand_12".
			return RequestName + "_" + (Id != null ? Id.toString() : ExternalId);
		}

		@Override
		public String GetRequestUrl() {
			String url = getBaseUrl();
			// Both segments are added when both are set, ExternalId first: ExternalId ab with Id
			// 12 gives prefix + /ExternalId/ab/Id/12. An empty ExternalId is skipped here but
			// still reaches the key when Id is null.
			if (ExternalId != null && !ExternalId.isEmpty())
				url += "/ExternalId/" + ExternalId;

			if (Id != null)
				url += "/Id/" + Id;
			return url;
		}
	}
}
