/*
 * Builds the shared URL prefix that metadata requests extend with their own segments.
 */
package sdk.contentdirect.webservice.message;

public class MetadataRequestBase extends WebServicesRequestBase{

    public MetadataRequestBase(String requestName) {
        super(requestName);
    }

    public String getBaseUrl(){
        // Example: name Codes, SystemId 5, Language en and the other two empty give
        // Codes/SystemId/5/Language/en. Language, DeviceType and DistributionChannel must be
        // non-null, since isEmpty is called on them directly.
        String baseUrl = RequestName + "/" + "SystemId" + "/" + SystemId;

        if(!Language.isEmpty())
            baseUrl +="/Language/"+Language;
        if(!DeviceType.isEmpty())
            baseUrl +="/DeviceType/"+DeviceType;
        if(!DistributionChannel.isEmpty())
            baseUrl +="/DistributionChannel/"+DistributionChannel;
        return baseUrl;
    }
}
