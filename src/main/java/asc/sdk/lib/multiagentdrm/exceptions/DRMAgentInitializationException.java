package asc.sdk.lib.multiagentdrm.exceptions;

import asc.sdk.lib.multiagentdrm.enums.ASCErrorCodes;
import asc.sdk.lib.multiagentdrm.enums.DRMAPIErrorCodes;

/**
 * Exception object to handle exception occurred within Agent blocks.
 */
public class DRMAgentInitializationException extends BaseDRMException {
    /* Default Serial Version ID */
    private static final long serialVersionUID = -3950467280792582492L;

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the DRM Agent implementation and the DRMAPIErrorCode
     * from the DRM API
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown from the Agent Implementation
     */
    public DRMAgentInitializationException(String error, Exception e, DRMAPIErrorCodes errorCode) {
        // Only the DRM API code is set; getASCErrorCode returns null for exceptions built this
        // way.
        super(error, e, errorCode);
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the DRM Agent implementation and the ASCErrorCode
     * and the DRMAPIErrorCode
     *
     * @param error     Error message to be set
     * @param exception Actual exception thrown from the Agent Implementation
     */
    public DRMAgentInitializationException(String error, Exception exception, ASCErrorCodes errorCode, DRMAPIErrorCodes apiErrorCode) {
        // Both codes are kept, so handlers can branch on either one.
        super(error, exception, errorCode, apiErrorCode);
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the DRM Agent implementation and the ASCErrorCode
     * from the Application
     *
     * @param error     Error message to be set
     * @param exception Actual exception thrown from the Agent Implementation
     */
    public DRMAgentInitializationException(String error, Exception exception, ASCErrorCodes errorCode) {
        // Only the ASC code is set; getDRMAPIErrorCode returns null here.
        super(error, exception, errorCode);
    }

    /**
     * Constructor to construct an exception object with Message alone.
     *
     * @param error Error message to be set
     */
    public DRMAgentInitializationException(String error) {
        // The codes and the original exception stay null. Nothing is chained through getCause.
        super(error);
    }

}
