package sdk.contentdirect.common.message;

/**
 * Base of every request the content SDK sends.
 */
public class RequestBase {
}
