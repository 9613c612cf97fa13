package com.evtetec.id.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtetec.id.android.DIDLogger;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log events waiting to be sent, kept in private preferences so they survive a restart. When full,
 * the oldest event gives way to the newest.
 */
class DIDCircularLoggingRequestQueue {

    private static final String TAG = DIDCircularLoggingRequestQueue.class.getSimpleName();
    private static final int CAPACITY = 100;
    private static final String QUEUE_KEY = "queue";

    private final SharedPreferences preferences;
    private final LinkedList<JSONObject> events = new LinkedList<>();

    DIDCircularLoggingRequestQueue(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        try {
            JSONArray stored = new JSONArray(preferences.getString(QUEUE_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                events.add(stored.getJSONObject(i));
            }
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
    }

    synchronized void add(JSONObject event) {
        if (events.size() >= CAPACITY) {
            events.removeFirst();
        }
        events.addLast(event);
        persist();
    }

    synchronized JSONObject peek() {
        return events.peekFirst();
    }

    synchronized int size() {
        return events.size();
    }

    /**
     * The head was sent: it leaves the queue.
     */
    synchronized void loggingAttemptSuccessful() {
        events.pollFirst();
        persist();
    }

    /**
     * The head cannot be sent at all: it is dropped.
     */
    synchronized void loggingAttemptUnexpectedFailure() {
        events.pollFirst();
        persist();
    }

    private void persist() {
        preferences.edit().putString(QUEUE_KEY, new JSONArray(events).toString()).apply();
    }
}
