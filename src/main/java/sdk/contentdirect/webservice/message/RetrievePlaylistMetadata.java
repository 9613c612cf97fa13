package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PlaylistItem;

public class RetrievePlaylistMetadata {
	private static String serviceName = "Playlist";

	/**
	 * Creates a new RetrievePlaylistMetadata.Request instance.
	 *
	 * @return A new RetrievePlaylistMetadata.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		return new RetrievePlaylistMetadata().new Request();
	}
	
	/**
	 * Represents an Service Response for RetrievePlaylistMetadata message.
	 * 
	 *
	 */
	public class Response extends MetadataResponseBase
	{
		/// <summary>
		/// The playlist Id
		/// </summary>
		public Integer Id;

		/// <summary>
		/// Gets or sets the list of PlaylistItems belonging to a Playlist.
		/// </summary>
		public List<PlaylistItem> Items;
		
		public Response()
		{
			ServiceName = serviceName;
		}
	}
	
	/**
	 * Represents a Service Request for RetrievePlaylistMetadata message.
	 * 
	 *
	 */
	public class Request extends MetadataRequestBase
	{
		/// <summary>
		/// External Reference of the Playlist to query
		/// </summary>
		public String ExternalReference;

		/// <summary>
		/// Optional. ExternalReferenceType of the playlist being queried 
		/// </summary>
		public String ExternalReferenceType;
		
		/// <summary>
		/// Id of the Playlist to query.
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
			// Id takes precedence, so Id 7 gives a key ending "_7" even when ExternalReference is
			// set. Without an Id, ExternalReference must be non-null, or toString throws
			// NullPointerException.
			if(Id != null)
			{
				return RequestName + "_" + Id.toString();
			}
			else
				return RequestName + "_" + ExternalReference.toString();
		}
		
		@Override
		public String GetRequestUrl() {

			// Segments follow the base URL in the fixed order ExternalReference,
			// ExternalReferenceType, Id, skipping null or empty values. For example, Id 7 alone
			// gives the base URL plus "/Id/7/".
			String url = getBaseUrl();

			if (ExternalReference != null && !ExternalReference.isEmpty()) 
			{
				url += String.format("/ExternalReference/%s", ExternalReference); 
			}
			
			if (ExternalReferenceType != null && !ExternalReferenceType.isEmpty()) 
			{
				url += String.format("/ExternalReferenceType/%s", ExternalReferenceType); 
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
