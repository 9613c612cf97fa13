/*
 * Request base whose getBaseUrl builds a slash-separated path from the request name and system id.
 * Language, DeviceType and DistributionChannel segments are added only when they are non-empty.
 */
package sdk.contentdirect.webservice.message;

public class ApplicationSettingRequestBase extends WebServicesRequestBase {

	public ApplicationSettingRequestBase(String serviceName) {
		super(serviceName);

	}

    public String getBaseUrl() {

		String requestUrl = "";
		requestUrl += RequestName;
        requestUrl += "/SystemId/" + SystemId;

	    // These fields must be non-null, because isEmpty is called on them. For example, Language
	    // "en" with the others empty gives RequestName/SystemId/N/Language/en.
	    if ( !Language.isEmpty() ){
            requestUrl += "/Language/" + Language;
		}

        if ( !DeviceType.isEmpty() )
        {
            requestUrl += "/DeviceType/" + DeviceType;
        }

        if ( !DistributionChannel.isEmpty() ){
			requestUrl += "/DistributionChannel/" + DistributionChannel;
		}
		return requestUrl;
	}
}
