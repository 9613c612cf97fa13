package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.common.models.PlayerPage;
import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ReferencedProduct;

/**
 * Built on the plain WebServicesRequestBase and WebServicesResponseBase rather than the metadata
 * or core bases.
 */
public class  RetrievePlayerConfiguration {
	private static String serviceName = "RetrievePlayerConfiguration";

	/**
	 * Creates a new RetrievePlayerConfiguration.Request instance.
	 *
	 * @return A new RetrievePlayerConfiguration.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, hence the enclosing instance.
		return new RetrievePlayerConfiguration().new Request();
	}
	
	
	/**
	 * Represents an Service Response for GetPlayerConfiguration message.
	 * 
	 *
	 */
	public class Response extends WebServicesResponseBase
	{
		/// <summary>
		/// Gets or sets the InitialPlayerPage property value of the service response
		/// </summary>
		public PlayerPage InitialPlayerPage;
	
		/// <summary>
		/// Gets or sets the list of Player Pages.
		/// </summary>
		public List<PlayerPage> PlayerPages;
		
		/// <summary>
		/// Gets or sets the list of ReferencedProduct instances that represent the ReferencedProducts property value of the service response
		/// </summary>
		public List<ReferencedProduct> ReferencedProducts;
		
		public Response()
		{
			ServiceName = serviceName;
		}
	}
	
	/**
	 * Represents a Service Request for GetPlayerConfiguration message.
	 * 
	 *
	 */
	public class Request extends WebServicesRequestBase
	{
		/// <summary>
		/// The Id of the player page to retrieve data for.
		/// </summary>
		
		public Integer PlayerPageId;
		
		/**
		 * PlayerPageId stays null until the caller sets it.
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
			// Deserializes into this message's Response, which carries the initial page, the page
			// list and the referenced products.
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}
		
	}
}
