/*
 * Three callbacks for one call: the response when done, the response on success, and the
 * WebServiceException on failure.
 */
package sdk.contentdirect.webservice.json;

import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Callbacks of an asynchronous web service call.
 */
public interface IJsonClientDelegate<T extends WebServicesResponseBase> {

    void OnRequestCompleted(T response);

    void OnRequestSuccessful(T response);

    void OnRequestError(WebServiceException ex);
}
