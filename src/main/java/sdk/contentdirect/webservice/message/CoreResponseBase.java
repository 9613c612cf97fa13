package sdk.contentdirect.webservice.message;

/**
 * Common base for core service responses. It adds nothing to WebServicesResponseBase.
 */
public class CoreResponseBase extends WebServicesResponseBase {
}
