/*
 * Keeps the timed events of the process in a map keyed by the id handed back when each starts, and
 * turns each into one remote log event when it ends. A caller starts an event with
 * correlationIdForNewTimedEvent, may add codes with trackError under the returned key, and ends it
 * with logTimedEvent, which takes it out of the map. A child event started under a parent key
 * shares the parent's correlation id but has its own key. Every event carries the one conversation
 * id of this tracker.
 */
package com.evtetec.id.android.log;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times the SDK's calls and events and hands each finished one to the remote log.
 */
public class DIDTracker implements DIDEventParams {

    /**
     * Created lazily under the class lock; the context of the first caller is the one kept, and
     * later arguments to getInstance are ignored.
     */
    private static DIDTracker instance;

    private final Context context;
    /**
     * Fixed for the life of the singleton, so every event sent from this tracker shares it.
     */
    private final String conversationId = UUID.randomUUID().toString();
    /**
     * Top-level events are stored under their own correlation id; child events are stored under a
     * fresh random key, so they never overwrite their parent's entry.
     */
    private final Map<String, DIDTrackerContext> contexts = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole, never changed in place, so a context started earlier keeps the map it
     * was given.
     */
    private volatile Map<String, String> reportingValues = new HashMap<>();

    private DIDTracker(Context context) {
        this.context = context;
    }

    public static synchronized DIDTracker getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the context passed in.
            instance = new DIDTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reporting values (from the session's optional configs) sent with every later event.
     */
    public void setReportingValues(Map<String, String> values) {
        // A null map becomes an empty one, so the copy made in getCurrentSessionIdsAndReporting
        // has a map to copy. Copying also keeps later changes to the caller's map out of the
        // tracker.
        reportingValues = values == null ? new HashMap<String, String>() : new HashMap<>(values);
    }

    public String correlationIdForNewTimedEvent(String eventName, boolean isInternal) {
        return correlationIdForNewTimedEvent(eventName, null, isInternal);
    }

    /**
     * Starts a timed event and returns the key that tracks and logs it.
     *
     * @param parentCorrelationId the event this one belongs to, if any; its id is reused.
     */
    public String correlationIdForNewTimedEvent(String eventName, String parentCorrelationId, boolean isInternal) {
        String correlationId = parentCorrelationId != null ? parentCorrelationId : UUID.randomUUID().toString();
        // If the parent key is known, its stored correlation id wins over the key itself. Example:
        // parent key A (id A) starts child key B with id A; a grandchild started under B also gets
        // id A, not B. An unknown parent key is used as the id as it stands.
        DIDTrackerContext parentContext = getTrackerContext(parentCorrelationId);
        if (parentContext != null) {
            correlationId = parentContext.correlationId;
        }
        String key = parentCorrelationId != null ? UUID.randomUUID().toString() : correlationId;
        DIDTrackerContext trackerContext = new DIDTrackerContext(eventName, correlationId, conversationId, reportingValues);
        if (isInternal) {
            // Internal events are marked by an "internal" info code, sent in the info field.
            trackerContext.appendCodes(null, null, "internal");
        }
        contexts.put(key, trackerContext);
        return key;
    }

    public DIDTrackerContext getTrackerContext(String correlationId) {
        return correlationId == null ? null : contexts.get(correlationId);
    }

    public void trackError(String correlationId, String errorCode, String errorCategory, String info) {
        DIDTrackerContext trackerContext = getTrackerContext(correlationId);
        if (trackerContext != null) {
            trackerContext.appendCodes(errorCode, errorCategory, info);
        }
    }

    /**
     * Ends the timed event and sends it to the remote log.
     */
    public void logTimedEvent(String correlationId, boolean success) {
        // Removing the entry means a second call with the same key, or any trackError after it,
        // does nothing.
        DIDTrackerContext trackerContext = correlationId == null ? null : contexts.remove(correlationId);
        if (trackerContext == null) {
            return;
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put(EVENT_NAME, trackerContext.eventName);
        event.put(CORRELATION_ID, trackerContext.correlationId);
        event.put(CONVERSATION_ID, trackerContext.conversationId);
        event.put(DURATION_MS, System.currentTimeMillis() - trackerContext.startTime);
        event.put(SUCCESS, success);
        // Locks the same object that the synchronized appendCodes locks, so no code is added to a
        // list while it is being joined.
        synchronized (trackerContext) {
            event.put(ERROR_CODE, join(trackerContext.errorCodes));
            event.put(ERROR_CATEGORY, join(trackerContext.errorCategories));
            event.put(INFO, join(trackerContext.infoCodes));
        }
        DIDRemoteLogger.getInstance(context).logTheEvent(event);
    }

    public void logInternalInvocationCount(Map<String, Object> counts) {
        // Copies the counts so the caller's map is left unchanged; the event name and conversation
        // id overwrite any keys of the same name.
        Map<String, Object> event = new LinkedHashMap<>(counts);
        event.put(EVENT_NAME, "internal:invocationcount");
        event.put(CONVERSATION_ID, conversationId);
        DIDRemoteLogger.getInstance(context).logTheEvent(event);
    }

    /**
     * Comma-joins the values with no spaces: ["E1", "E2"] gives "E1,E2", and an empty list gives
     * "".
     */
    private static String join(Iterable<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
