/*
 * Requests metadata for a single program by ProgramId and parses the reply into a Response
 * carrying the Program, a context id and a maintenance flag. createEmptyRequest supplies the blank
 * Request, then GetRequestUrl builds the address and parseResponse reads the JSON.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Program;

public class RetrieveProgramMetadata {

		//Request names
	private static String serviceName = "Program";

		
		public static Request createEmptyRequest()
		{
			return new RetrieveProgramMetadata().new Request();
		}
		
		public class Request extends MetadataRequestBase {
			public String ProgramId;
			
			
			public Request() {
				super(RetrieveProgramMetadata.serviceName);
			}
			
			public Response getEmptyResponse() {
				return new Response();
			}
			
			public WebServicesResponseBase parseResponse(String response)
			{				
				JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
				return responseParser.fromJSONResponse(response);			
			}
			
			public String getRequestKey() {
				// Only the request name is used, so ProgramId does not enter the key.
				return RequestName;
			}

			public String GetRequestUrl() {
				String requestUrl = getBaseUrl();
				
				// Only null is tested, so an empty ProgramId still adds "/ProgramId/"; "p7" gives
				// base + "/ProgramId/p7".
				if (ProgramId != null)
					requestUrl += "/ProgramId/" + ProgramId;

				return requestUrl;
			}
			
		}

	
		
		public class Response extends MetadataResponseBase {
			public Program Program;
			public String ContextId;
			/**
			 * A primitive boolean, so it reads false whenever nothing assigns it.
			 */
			public boolean MaintenanceMode;
		}
}
