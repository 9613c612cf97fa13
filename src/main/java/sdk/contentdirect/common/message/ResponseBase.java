package sdk.contentdirect.common.message;

/**
 * Base of every response the content SDK receives. A response that carries an error gives it as
 * an exception.
 */
public abstract class ResponseBase {

    public abstract Exception getException();
}
