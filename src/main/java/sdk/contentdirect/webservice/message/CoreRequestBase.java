/*
 * Thin layer over WebServicesRequestBase that only forwards the service name.
 */
package sdk.contentdirect.webservice.message;

public class CoreRequestBase extends WebServicesRequestBase {
    
    public CoreRequestBase(String serviceName){
        super(serviceName);
    }
}
