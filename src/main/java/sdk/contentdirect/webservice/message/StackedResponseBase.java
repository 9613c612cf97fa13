package sdk.contentdirect.webservice.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Response of a stacked call: each partial call's response or fault under the key of its request.
 * The partial calls finish on different threads, so the maps are concurrent.
 */
public class StackedResponseBase extends WebServicesResponseBase {

    public Map<String, WebServicesResponseBase> bundledResponses = new ConcurrentHashMap<String, WebServicesResponseBase>();

    public Map<String, WebServiceException> bundledFaults = new ConcurrentHashMap<String, WebServiceException>();

    public StackedResponseBase() {
        this.ServiceName = "Stacked";
    }
}
