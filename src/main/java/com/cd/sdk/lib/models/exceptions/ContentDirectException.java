/*
 * Keeps its own message field, which getMessage returns in place of Throwable's, so setMessage
 * changes what getMessage and toString report after construction. originalException is tracked
 * beside the standard cause.
 */
package com.cd.sdk.lib.models.exceptions;

/**
 * Base of the content SDK's exceptions: a message that subclasses may set after construction and
 * the exception that caused it, if any.
 */
public class ContentDirectException extends Exception {
    private static final long serialVersionUID = 1L;
    public String message;
    public Exception originalException;

    public ContentDirectException() {
        super();
    }

    public ContentDirectException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Passes the exception to super as the cause and copies its message; given null, both fields
     * stay null.
     */
    public ContentDirectException(Exception originalException) {
        super(originalException);
        this.originalException = originalException;
        if (originalException != null) {
            this.message = originalException.getMessage();
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginalException(Exception originalException) {
        this.originalException = originalException;
        if (getCause() == null && originalException != null) {
            initCause(originalException);
        }
    }

    @Override
    public String toString() {
        // Example: message "x" with originalException e gives the class name, ": x", a newline and
        // "originalException: " followed by e. Without one, only the name and message appear, and
        // a null message prints as "null".
        return getClass().getName() + ": " + message
                + (originalException != null ? "\noriginalException: " + originalException : "");
    }
}
