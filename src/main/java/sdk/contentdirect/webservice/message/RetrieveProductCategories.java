package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

/**
 * A Message associated with the RetrieveProductCategories Web service Request. 
 * 
 *
 */
public class RetrieveProductCategories 
{
	/**
	 * Sent as the service name and stamped on every Response.
	 */
	private static String serviceName = "RetrieveProductCategories";
	
	/**
	 * Creates a new RetrieveProductCategories.Request instance with none of its properties initialized.
	 *
	 * @return RetrieveProductCategories.Request instance
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, hence the enclosing instance.
		return new RetrieveProductCategories().new Request();
	}
	
	/**
	 * Represents an Service Response for RetrieveProductCategories message.
	 * 
	 *
	 */
	public class Response extends WebServicesResponseBase
	{
		/**
		 * Gets or sets a list of ProductCategory instances that represent the Categories property value of the service response
		 */
		public List<ProductCategory> Categories;
		
		public Response()
		{
			ServiceName = serviceName;
		}
	}
	
	/**
	 * Built on the plain request base. Options default to false and null, and ParentCategoryId
	 * narrows the result to children of that category.
	 */
	public class Request extends WebServicesRequestBase
	{
		/**
		 * Optional. Default is false. If true, child categories within the categories will also be loaded.
		 */
		public boolean IncludeChildren;

		/**
		 * Optional. If specified, only child categories of this ParentCategory will be loaded.
		 */
		public Integer ParentCategoryId;

		/**
		 * Optional. Default is false. If true, the list of categories will be returned in a tree structure with all parent
		 * child relationships already established.
		 */
		public boolean ReturnAsHierarchy;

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
		public WebServicesResponseBase parseResponse(String responseJson) 
		{
			// Deserializes into this message's Response, whose Categories field holds the result.
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}
	}
}
