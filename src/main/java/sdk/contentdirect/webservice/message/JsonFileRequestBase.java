package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

/** Base class used for all calls to generic JSON files. */
public class JsonFileRequestBase extends WebServicesRequestBase {

    /**
     * Constructor for JsonFileRequestBase
     *
     * @param serviceName
     */
    public JsonFileRequestBase(String serviceName)
    {
        super(serviceName);
        // Session-expired handling is off for every file request. A subclass must set it back to
        // enable it.
        this.handleSessionExpired = false;
    }

    @Override
    public WebServicesResponseBase getEmptyResponse() {
        // Always the plain base response, with no service-specific fields.
        return new WebServicesResponseBase();
    }

    /**
     * 
     * @param responseString
     * @return parsed JSON
     */
    @Override
    public WebServicesResponseBase parseResponse(String responseString)
    {
        // Parses into the base response type, so only the common fields are filled.
        JsonClientResponseParser<WebServicesResponseBase> parser =
                new JsonClientResponseParser<WebServicesResponseBase>( WebServicesResponseBase.class );
        return parser.fromJSONResponse( responseString );
    }

}
