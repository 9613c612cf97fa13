/*
 * Request base for the Stacked service name, which groups other requests by string key in
 * bundledRequests and answers with a StackedResponseBase.
 */
package sdk.contentdirect.webservice.message;

import java.util.HashMap;
import java.util.Map;

public class StackedRequestBase extends WebServicesRequestBase {
				
	public Map<String, WebServicesRequestBase> bundledRequests = new HashMap<String, WebServicesRequestBase>();
		
	public StackedRequestBase() {
		super("Stacked");
	} // constructor

	
	@Override
	public StackedResponseBase getEmptyResponse() {
		return new StackedResponseBase();
	} // getEmptyResponse

}
