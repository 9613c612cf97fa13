/*
 * Message pair for the UpdateHouseholdMembers service. The Request names a household by Id and
 * lists members to update and members to remove, and the Response returns the removed and updated
 * members. As in the sibling messages, createEmptyRequest makes the outer instance that the
 * Request keeps in owner so it can build Responses.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.HouseholdMember;

public class UpdateHouseholdMembers {
	private static String serviceName= "UpdateHouseholdMembers";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateHouseholdMembers.this;
		}
		private UpdateHouseholdMembers owner;
		/**
		 * An Integer, not an int, so it stays null until a caller sets it.
		 */
		public Integer Id;
		public List<HouseholdMember> HouseholdMembersToUpdate;
		/**
		 * Removals are given as plain integers while updates carry whole HouseholdMember objects,
		 * yet the Response reports both as HouseholdMember lists.
		 */
		public List<Integer> HouseholdMembersToRemove;
	
		
		
		
		@Override
		public UpdateHouseholdMembers.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateHouseholdMembers.Response> parser = new JsonClientResponseParser<UpdateHouseholdMembers.Response>(Response.class);
			return parser.fromJSONResponse(response);
		}
		
		
	}
	
	public class Response extends CoreResponseBase
	{
		public Response()
		{
			super();
			this.ServiceName = serviceName;
		}
		public List<HouseholdMember> RemovedHouseholdMembers;
		public List<HouseholdMember> UpdatedHouseholdMembers;
		
	}
	
	public static UpdateHouseholdMembers.Request createEmptyRequest()
	{
		return (new UpdateHouseholdMembers()).new Request();
	}

	

}
