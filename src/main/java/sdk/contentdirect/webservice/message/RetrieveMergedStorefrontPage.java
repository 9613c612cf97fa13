package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedStorefrontPage;

/**
 * A Message associated with the RetrieveStorefrontPageMetadata and RetrieveStorefrontPageContext Web service 
 * Requests. The Retrieve Metadata and Retrieve Context response values are merged into the MergedStorefrontPage object
 * within the Response of this Message.
 * 
 *
 */
public class RetrieveMergedStorefrontPage 
{
	private static String serviceName = "StorefrontPageMerged";
	
	/**
	 * Creates a new RetrieveMergedStorefrontPage.Request instance with Metadata and Context properties initialized but
	 * no values set for them.
	 *
	 * @return A new RetrieveMergedStorefrontPage.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, so an enclosing RetrieveMergedStorefrontPage is created for
		// each call.
		return new RetrieveMergedStorefrontPage().new Request();
	}
	
	
	/**
	 * Represents an Service Response for GetMerged message.
	 * 
	 *
	 */
	public class Response extends MergedResponseBase<RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Response>
	{
		/**
		 * A MergedStorefrontPage instance represents the Metadata and Context message response values all in one.
		 */
		public MergedStorefrontPage MergedStorefrontPage;
		
		public Response()
		{
			ServiceName = serviceName;
			shouldMerge = true;
		}
		
		@Override
		public void mergeResponses()
		{
			// Combines both halves into MergedStorefrontPage, replacing any earlier value.
			// metaResponse and coreResponse should both be filled first.
			MergedStorefrontPage = new MergedStorefrontPage(metaResponse, coreResponse);
		}	
	}
	
	/**
	 * Facade over the storefront page metadata and context requests. Setters push values into the
	 * sub-requests and keep a local copy, which the getters return.
	 */
	public class Request extends MergedRequestBase<RetrieveStorefrontPageMetadata.Request, RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Request, RetrieveStorefrontPageContext.Response>
	{
		/**
		 * The sub-requests are created here so that the setters can cast and write into them.
		 */
		public Request()
		{
			super(serviceName);
			
			metaRequest = RetrieveStorefrontPageMetadata.createEmptyRequest(); 
			coreRequest = RetrieveStorefrontPageContext.createEmptyRequest(); 
			
			metaRequestClazz = RetrieveStorefrontPageMetadata.Request.class;
			metaResponseClazz = RetrieveStorefrontPageMetadata.Response.class;
			coreRequestClazz = RetrieveStorefrontPageContext.Request.class;
			coreResponseClazz = RetrieveStorefrontPageContext.Response.class;			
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

		/**
		 * Optional. Defaults to null. ExternalReference used to look up the requested page.  
		 */
		private String externalReference;

		/**
		 * Optional. Default is false. If true, this will return the list of all pages that this user can access.
		 */		
		private boolean returnAvailablePages;
		
		/**
		 * Optional. Default is null. The Id of the requested page.
		 */
		private Integer id;

		/**
		 * Optional. Defaults to null. ExternalReference used to look up the requested page.  
		 */
		public void setExternalReference(String externalReference) {
			((RetrieveStorefrontPageMetadata.Request)metaRequest).ExternalReference = externalReference;
			((RetrieveStorefrontPageContext.Request)coreRequest).ExternalReference = externalReference;
			// Both sub-requests receive the external reference, so they look up the same page.
			this.externalReference = externalReference;
		}

		/**
		 * Optional. Defaults to null. ExternalReference used to look up the requested page.  
		 */
		public String getExternalReference() {
			return externalReference;
		}

		/**
		 * Optional. Default is false. If true, this will return the list of all pages that this user can access.
		 */
		public void setReturnAvailablePages(boolean returnAvailablePages) {
			((RetrieveStorefrontPageContext.Request)coreRequest).ReturnAvailablePages = returnAvailablePages;
			// Only the context request takes ReturnAvailablePages, and the metadata request is
			// unaffected.
			this.returnAvailablePages = returnAvailablePages;
		}

		/**
		 * Optional. Default is false. If true, this will return the list of all pages that this user can access.
		 */
		public boolean getReturnAvailablePages() {
			return returnAvailablePages;
		}

		/**
		 * Optional. Default is null. The Id of the requested page.
		 */
		public void setId(Integer id) {
			((RetrieveStorefrontPageMetadata.Request)metaRequest).Id = id;
			((RetrieveStorefrontPageContext.Request)coreRequest).Id = id;
			// The Id goes to both sub-requests, and null clears it on both.
			this.id = id;
		}

		/**
		 * Optional. Default is null. The Id of the requested page.
		 */
		public Integer getId() {
			return id;
		}		
	}
}
