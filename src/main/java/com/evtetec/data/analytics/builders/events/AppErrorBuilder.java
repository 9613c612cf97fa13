package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder class for App Error events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppErrorBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create builder object using Analytics
     * Manager API.
     */
    private AppErrorBuilder() {
        super();
        eventType = EventType.ERROR;
    }

    /**
     * Creates App Error event builder.
     *
     * @param appErrorReason the reason for the error
     * @param appErrorAction the action that triggered the error
     * @return AppErrorBuilder object that was created
     */
    public static AppErrorBuilder createAppErrorBuilder(String appErrorReason, String appErrorAction) {
        AppErrorBuilder builder = new AppErrorBuilder();
        try {
            // The reason is stored first. If it fails, the action is never checked, but the log
            // still shows both values.
            builder.putVal("r", appErrorReason);
            builder.putVal("a", appErrorAction);
            return builder;
        } catch (CTOException e) {
            // TODO: Consider sending more specific error messages if a single value fails to meet criteria? Should we tweak main put methods to pass in more info?
            builder.logInvalidParameters(Arrays.asList("appErrorReason", "appErrorAction"),
                Arrays.asList(appErrorReason, appErrorAction));
        }
        // Only reached after a rejected value, so callers must handle null.
        return null;
    }

    /**
     * Optional details of app error message.
     *
     * @param appErrorMessage message details of error
     */
    public void setAppErrorMessage(String appErrorMessage) {
        // Keys m and cntxt also appear in other builders, but each builder is its own map, so keys
        // only need to be unique within this class.
        putOptionalVal("m", appErrorMessage);
    }

    /**
     * Additional use-specific context information.
     *
     * @param appErrorContext Additional use-specific context information.
     */
    public void setAppErrorContext(String appErrorContext) {
        putOptionalVal("cntxt", appErrorContext);
    }
}
