package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

/**
 * Core counterpart of RetrievePlaylistMetadata, with the same lookup fields.
 */
public class RetrievePlaylistContext {

	private static String serviceName = "RetrievePlaylistContext";

	/**
	 * Creates a new RetrievePlaylistContext.Request instance.
	 *
	 * @return A new RetrievePlaylistContext.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		return new RetrievePlaylistContext().new Request();
	}
	
	/**
	 * Represents an Service Response for RetrievePlaylistContext message.
	 * 
	 *
	 */
	public class Response extends CoreResponseBase
	{
		/// <summary>
		/// Gets or sets the NonQualifiedProductIds value of the service response
		/// </summary>
		public List<Integer> NonQualifiedProductIds;
	
		public Response()
		{
			ServiceName = serviceName;
		}
	}
	
	/**
	 * Represents a Service Request for RetrievePlaylistContext message.
	 * 
	 *
	 */
	public class Request extends CoreRequestBase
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
		
		/**
		 * The playlist is identified by Id or ExternalReference, with an optional
		 * ExternalReferenceType. All three default to null.
		 */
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
			// Deserializes into this message's Response, which holds NonQualifiedProductIds.
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}
		
	}
}
