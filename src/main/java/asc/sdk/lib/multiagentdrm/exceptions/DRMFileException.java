package asc.sdk.lib.multiagentdrm.exceptions;

import asc.sdk.lib.multiagentdrm.enums.ASCErrorCodes;
import asc.sdk.lib.multiagentdrm.enums.DRMAPIErrorCodes;

/**
 * Exception object to handle exception occurred within Agent blocks.
 */
public class DRMFileException extends BaseDRMException {
    /* Serial Version ID */
    private static final long serialVersionUID = -377637419580624713L;

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the Internal SDK and the DRMAPIErrorCode
     * from the DRM API
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown from the Agent Implementation
     */
    public DRMFileException(String error, Exception e, DRMAPIErrorCodes errorCode) {
        // getASCErrorCode returns null for exceptions built this way.
        super(error, e, errorCode);
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the Internal SDK and the ASCErrorCode
     * and the DRMAPIErrorCode
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown from the Agent Implementation
     */
    public DRMFileException(String error, Exception e, ASCErrorCodes errorCode, DRMAPIErrorCodes apiErrorCode) {
        // Both the ASC code and the DRM API code are kept.
        super(error, e, errorCode, apiErrorCode);
    }

    /**
     * Constructor to construct an exception object with Message and a OriginalException from the Internal SDK and the ASCErrorCode
     * from the Application
     *
     * @param error Error message to be set
     * @param e     Actual exception thrown from the Agent Implementation
     */
    public DRMFileException(String error, Exception e, ASCErrorCodes errorCode) {
        // getDRMAPIErrorCode returns null for exceptions built this way.
        super(error, e, errorCode);
    }

    /**
     * Constructor to construct an exception object with Message alone.
     *
     * @param error Error message to be set
     */
    public DRMFileException(String error) {
        // Both codes and the original exception remain null.
        super(error);
    }

}
