/*
 * Carries either a service fault or a local failure as one checked exception. Callers fill in its
 * public fields after construction; the constructors set only message and exceptionType.
 */
package sdk.contentdirect.webservice.util;

/**
 * An error from a web service call: a service fault (code, type, severity, subcode) or a failure of
 * the transport, told apart by exceptionType.
 */
public class WebServiceException extends Exception {

    private static final long serialVersionUID = 5128421769215236548L;

    public enum CDWebServiceExceptionType {
        GeneralException,
        JSONException,
        MaintenanceException,
        NetworkNotAvailableException,
        ResourceNotFound,
        TechnicalDifficultiesException
    }

    public Integer faultCode;
    public Fault.ErrorTypeEnum errorType;
    public String message;
    public Integer severityCode;
    public String faultType;
    public Integer subcode;
    public Fault.SubCodeTypeEnum subcodeType;
    public CDWebServiceExceptionType exceptionType;
    public Exception originalException;
    public String RequestKey;

    public WebServiceException(String message) {
        // With no kind given, the exception is a GeneralException.
        this(message, CDWebServiceExceptionType.GeneralException);
    }

    public WebServiceException(String message, CDWebServiceExceptionType exceptionType) {
        super(message);
        // Stored in a field as well as passed to super, because getMessage returns the field.
        // Reassigning message later therefore changes what getMessage reports.
        this.message = message;
        this.exceptionType = exceptionType;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public synchronized Throwable getCause() {
        // Returns originalException instead of the cause Throwable keeps, so printed stack traces
        // chain to whatever originalException holds.
        return originalException;
    }

    @Override
    public String toString() {
        // Example: a GeneralException with message "timeout" and no RequestKey prints as
        // "WebServiceException GeneralException (null): timeout". With faultCode 617 and no
        // errorType, it ends in " [fault 617]".
        return "WebServiceException " + exceptionType + " (" + RequestKey + "): " + message
                + (faultCode != null ? " [fault " + faultCode + (errorType != null ? " " + errorType : "") + "]" : "");
    }
}
