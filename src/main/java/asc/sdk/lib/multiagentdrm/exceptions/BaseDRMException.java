package asc.sdk.lib.multiagentdrm.exceptions;

import asc.sdk.lib.multiagentdrm.enums.ASCErrorCodes;
import asc.sdk.lib.multiagentdrm.enums.DRMAPIErrorCodes;

/**
 * Exception object to handle exception occurred within Agent blocks.
 */
public class BaseDRMException extends Exception {
    /* Default Serial Version ID */
    private static final long serialVersionUID = 6389277332226028692L;

    /* Message associated with the exception */
    private String message;

    /* ASC error code associated with the exception */
    private ASCErrorCodes mASCErrorCode;

    /* The exception from the internal sdk error if occurred */
    private Exception mOriginalException;

    /* Error code wrapping DRM API error code */
    private DRMAPIErrorCodes mDRMAPIErrorCode;

    /**
     * Constructor to construct an exception object with Message and a OriginalException raised from internal sdk and the DRMAPIErrorCode
     * from the DRM API
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown somewhere from the Internal SDK flow
     */
    public BaseDRMException(String error, Exception e, DRMAPIErrorCodes errorCode) {
        // The ASC error code is left null here, so callers need to read getDRMAPIErrorCode for
        // this kind of failure.
        this.message = error;
        this.mDRMAPIErrorCode = errorCode;
        this.mOriginalException = e;
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException raised from internal sdk and the ASCErrorCode
     * from the Application Codes
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown somewhere from the Internal SDK flow
     */
    public BaseDRMException(String error, Exception e, ASCErrorCodes errorCode) {
        // The DRM API error code is left null here, so only getASCErrorCode carries a value.
        this.message = error;
        this.mASCErrorCode = errorCode;
        this.mOriginalException = e;
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException raised from internal sdk and the ASCErrorCode
     * and the DRMAPIErrorCode
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown somewhere from the Internal SDK flow
     */
    public BaseDRMException(String error, Exception e, ASCErrorCodes errorCode, DRMAPIErrorCodes apiErrorCode) {
        this.message = error;
        this.mASCErrorCode = errorCode;
        this.mDRMAPIErrorCode = apiErrorCode;
        this.mOriginalException = e;
    }

    /**
     * Constructor to construct an exception object with Message alone.
     *
     * @param error Error message to be set
     */
    public BaseDRMException(String error) {
        // Both error codes and the original exception stay null, so every getter except getMessage
        // returns null.
        this.message = error;
    }

    /**
     * Returns the message associated to the Exception.
     *
     * @return Message associated to the exception object.
     */
    @Override
    public String getMessage() {
        // No constructor passes the message to Throwable, so this override is the only source of
        // it. Throwable's toString and getLocalizedMessage go through this method, so they still
        // show it.
        return message;
    }

    /**
     * Returns the DRMAPIErrorCode associated with the Exception.
     *
     * @return DRMAPIErrorCode associated to the exception object.
     */
    public DRMAPIErrorCodes getDRMAPIErrorCode() {
        return mDRMAPIErrorCode;
    }

    /**
     * Returns the ASCErrorCode associated with the Exception.
     *
     * @return ASCErrorCode associated to the exception object.
     */
    public ASCErrorCodes getASCErrorCode() {
        return mASCErrorCode;
    }

    /**
     * Returns the actual {@link Exception} thrown during some internal sdk operations.
     *
     * @return Actual exception associated to the identified as OriginalException.
     */
    public Exception getOriginalException() {
        // The wrapped exception is never handed to Throwable, so getCause returns null and stack
        // traces show no "Caused by" section. This getter is the only way to reach it.
        return mOriginalException;
    }

}
