package sdk.contentdirect.webservice.message;

/**
 * Common base for metadata service responses. It adds nothing to WebServicesResponseBase.
 */
public class MetadataResponseBase extends WebServicesResponseBase {
}
