/*
 * Retrieves the UV user with a Request that carries no fields; parseResponse reads the reply into
 * a Response holding the UvAccount and the User. The @Override markers show that getEmptyResponse
 * and parseResponse replace methods from a supertype.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.UvAccount;
import sdk.contentdirect.webservice.models.UvUser;

public class RetrieveUvUser
{
    //Request names
    private static String serviceName = "RetrieveUvUser";


    public static Request createEmptyRequest()
    {
        return new RetrieveUvUser().new Request();
    }

    public class Request extends CoreRequestBase {

        public Request()
        {
            super(RetrieveUvUser.serviceName);
        }

        @Override
        public Response getEmptyResponse() {
            return new Response();
        }


        @Override
        public WebServicesResponseBase parseResponse(String response)
        {
            // Response.class fixes the target type, but the result is returned as
            // WebServicesResponseBase, so reading UvAccount and User needs a cast to Response.
            JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);
            return responseParser.fromJSONResponse(response);
        }
    }

    public class Response extends CoreResponseBase {

        public UvAccount UvAccount;
        public UvUser User;

        public Response() {
            ServiceName = RetrieveUvUser.serviceName;
        }
    }

}
