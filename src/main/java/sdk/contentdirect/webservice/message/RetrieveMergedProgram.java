package sdk.contentdirect.webservice.message;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedProgram;

/**
 * A Message that is associated with the RetrieveProgramMetadata and RetrieveProgramContext Webservice Requests. The 
 * response data of the Metadata and Context request are merged into a MergedProgram object within the Response of this
 * Message. 
 * 
 *
 */
public class RetrieveMergedProgram
{
	private static String serviceName = "ProgramMerged";
	
	/**
	 * Creates a new RetrieveMergedProgram.Request instance with Metadata and Context properties initialized but
	 * no values set.
	 *
	 * @return A new RetrieveMergedProgram.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, so a RetrieveMergedProgram instance is created just to host
		// it.
		return new RetrieveMergedProgram().new Request();
	}
	
	
	/**
	 * Represents the Service Response for GetMerged message.
	 * 
	 *
	 */
	public class Response extends MergedResponseBase<RetrieveProgramMetadata.Response, RetrieveProgramContext.Response>
	{
		/// <summary>
		/// A MergedProgram instance represents the Metadata and Context message response values all in one. 
		/// </summary>
		private MergedProgram mergedProgram;
		
		public Response()
		{
			ServiceName = serviceName;
			shouldMerge = true;
		}
		
		@Override
		public void mergeResponses()
		{
			// Combines the metadata and context responses into mergedProgram. Until this runs,
			// getMergedProgram returns null.
			mergedProgram = new MergedProgram(metaResponse, coreResponse);
		}

		
		
		public MergedProgram getMergedProgram() {
			return mergedProgram;
		}
	}
	
	public class Request extends MergedRequestBase<RetrieveProgramMetadata.Request, RetrieveProgramMetadata.Response, RetrieveProgramContext.Request, RetrieveProgramContext.Response>
	{
		public Request()
		{
			super(serviceName);
			
			metaRequest = RetrieveProgramMetadata.createEmptyRequest(); 
			coreRequest = RetrieveProgramContext.createEmptyRequest(); 
			
			metaRequestClazz = RetrieveProgramMetadata.Request.class;
			metaResponseClazz = RetrieveProgramMetadata.Response.class;
			coreRequestClazz = RetrieveProgramContext.Request.class;
			coreResponseClazz = RetrieveProgramContext.Response.class;			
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
		 * The metadata request takes a single ProgramId, but the context request takes a list of
		 * Ids, so the id is wrapped in a new one-element list. Each call replaces the previous
		 * list, and a null id gives a list holding one null. No local copy is kept.
		 */
		public void setProgramId(String programId) {
			
			metaRequest.ProgramId = programId;
			
			List<String> list = new ArrayList<String>();
			list.add(programId);
			
			coreRequest.Ids = list;
		}
	}	
}
