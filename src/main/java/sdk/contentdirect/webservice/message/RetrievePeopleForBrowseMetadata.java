package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PersonThumbnail;

public class RetrievePeopleForBrowseMetadata {
	private static String serviceName = "PeopleForBrowse";

	/**
	 * Creates a new RetrievePeopleForBrowseMetadata.Request instance.
	 *
	 * @return A new RetrievePeopleForBrowseMetadata.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		return new RetrievePeopleForBrowseMetadata().new Request();
	}

	/**
	 * Represents an Service Response for GetPeopleForBrowseMetadata message.
	 * 
	 *
	 */
	public class Response extends MetadataResponseBase
	{
		/// <summary>
		/// Gets or sets the PersonThumbnail instances that represent the People property value of the service response
		/// </summary>
		public List<PersonThumbnail> People;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	/**
	 * Represents a Service Request for GetPeopleForBrowseMetadata message.
	 * 
	 *
	 */
	public class Request extends MetadataRequestBase
	{
		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseJson) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}

		@Override
		public String getRequestKey() {
			// The key has no per-request part, so every request of this message shares one key.
			return RequestName; 
		}

		@Override
		public
		String GetRequestUrl() {

			// The URL is the base URL alone. Unlike the playlist metadata request, no lookup
			// segments and no trailing slash are appended here.
			return getBaseUrl();
		}
	}
}
