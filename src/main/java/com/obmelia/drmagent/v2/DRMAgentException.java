package com.obmelia.drmagent.v2;

/**
 * Thrown by the agent for any failure; carries the DRMError that tells what failed.
 */
public class DRMAgentException extends RuntimeException {

    private final DRMError drmError;

    public DRMAgentException(String message, DRMError drmError) {
        super(message);
        this.drmError = drmError;
    }

    public DRMAgentException(String message, DRMError drmError, Throwable cause) {
        super(message, cause);
        this.drmError = drmError;
    }

    public DRMError getDRMError() {
        return drmError;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + drmError + "]";
    }
}
