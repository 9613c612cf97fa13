package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PersonMetadata;

public class RetrievePersonMetadata {
	private static String serviceName = "Person";

	/**
	 * Creates a new RetrievePersonMetadata.Request instance.
	 *
	 * @return A new RetrievePersonMetadata.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		return new RetrievePersonMetadata().new Request();
	}

	/**
	 * Represents an Service Response for RetrievePersonMetadata message.
	 * 
	 *
	 */
	public class Response extends MetadataResponseBase
	{
		/// <summary>
		/// Gets or sets the PersonMetadata  instance that represent the Person property value of the service response
		/// </summary>
		public PersonMetadata Person;
		public Response()
		{
			ServiceName = serviceName;
		}
	}

	/**
	 * Represents a Service Request for RetrievePersonMetadata message.
	 * 
	 *
	 */
	public class Request extends MetadataRequestBase
	{
		/// <summary>
		/// Required. The PersonId of the person you wish to retrieve data for.
		/// </summary>

		public Integer Id;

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
			// Id must be set here, since a null Id throws NullPointerException. For example, Id 42
			// gives RequestName followed by "_42".
			return RequestName + "_" + Id.toString();
		}

		@Override
		public String GetRequestUrl() {

			// Starts from serviceName rather than getBaseUrl. Segments are appended in the fixed
			// order SystemId, Language, DeviceType, DistributionChannel, Id, and null or empty
			// values are skipped. For example, Language "en" and Id 42, with no device type or
			// channel, give "Person/SystemId/<SystemId>/Language/en/Id/42/".
			String url = serviceName + String.format("/SystemId/%s", SystemId);

			if (Language != null && !Language.isEmpty()) {
				url += String.format("/Language/%s", Language);
			}
			if (DeviceType != null && !DeviceType.isEmpty()) {
				url += String.format("/DeviceType/%s", DeviceType); 
			}
			if (DistributionChannel != null && !DistributionChannel.isEmpty()) {
				url += String.format("/DistributionChannel/%s", DistributionChannel);
			}

			if(Id != null)
			{
				url += String.format("/Id/%d", Id); 
			}

			// Add the trailing slash.
			url += "/";
			return url;
		}
	}
}
