/*
 * Keeps per-target invocation counts and sends them to DIDTracker about once a day. Before load
 * supplies a Context, logInvocation counts into an in-memory map. load then opens the
 * SharedPreferences store, folds that map into it and starts a daily Timer. After that, counts go
 * straight to SharedPreferences, where a last-send time is stored beside them and is filtered out
 * when the counts are read. The timer task takes a snapshot of the counts, wipes them and records
 * the send time under the instance lock, then logs the snapshot after releasing the lock.
 */
package com.evtetec.id.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtetec.id.android.processor.DIDInternalElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@DIDInternalElement
public class DIDInvocationCountTracker {

    private static DIDInvocationCountTracker instance = new DIDInvocationCountTracker();
    private SharedPreferences preferences;
    private Timer sendToLoggerTimer;
    private DIDTracker tracker;

    private Map<String, Long> cache = new ConcurrentHashMap<>();
    private static final long EVENT_SEND_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
    private static final String EVENT_SEND_TIME_KEY = "invocationCountEventSendTime";

    /**
     * Holding the instance lock while reading, clearing and re-stamping means no logInvocation or
     * mergeCache increment can land between the read and the clear.
     */
    private TimerTask sendToLoggerTask = new TimerTask() {
        @Override
        public void run() {
            Map<String, Object> counts;
            synchronized (instance) {
                counts = getInvocationCount();
                clearInvocationCount();
                preferences.edit().putLong(EVENT_SEND_TIME_KEY, System.currentTimeMillis()).apply();
            }
            tracker.logInternalInvocationCount(counts);
        }
    };

    private DIDInvocationCountTracker() {}

    public static void load(Context context) {
        instance.preferences = context.getSharedPreferences(DIDInvocationCountTracker.class.getSimpleName(), Context.MODE_PRIVATE);
        instance.tracker = DIDTracker.getInstance(context);
        instance.mergeCache();
        instance.scheduleSend();
    }

    private void scheduleSend() {
        // Scheduling happens at most once, because a later load finds the timer already set and
        // returns.
        if (preferences == null || sendToLoggerTimer != null) {
            return;
        }
        long lastSendTimeMs = preferences.getLong(EVENT_SEND_TIME_KEY, 0);
        if (lastSendTimeMs == 0) {
            // This is the first time scheduling events
            lastSendTimeMs = System.currentTimeMillis();
            preferences.edit().putLong(EVENT_SEND_TIME_KEY, lastSendTimeMs).apply();
        }
        // For example, a last send 20 hours ago gives a first run in 4 hours and then one every 24
        // hours, while a gap of more than 24 hours starts a run at once.
        long timeSinceLastSendMs = System.currentTimeMillis() - lastSendTimeMs;

        Timer timer = new Timer();
        // If time since last send is too long, just start as soon as possible
        if (timeSinceLastSendMs > EVENT_SEND_INTERVAL_MS) {
            timer.schedule(sendToLoggerTask, 0, EVENT_SEND_INTERVAL_MS);
        } else {
            long delayMs = EVENT_SEND_INTERVAL_MS - timeSinceLastSendMs;
            timer.schedule(sendToLoggerTask, delayMs, EVENT_SEND_INTERVAL_MS);
        }
        sendToLoggerTimer = timer;
    }

    /**
     * If data exists in the cache merge it with the data in shared preferences and clear the cache.
     */
    private void mergeCache() {
        if (cache.isEmpty() || preferences == null) {
            return;
        }
        synchronized (instance) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, Long> cacheEntry: cache.entrySet()) {
                String key = cacheEntry.getKey();
                // Adds the cached count to any stored one, so a stored 3 plus a cached 2 is
                // written as 5.
                Long savedCount = preferences.getLong(key, 0L);
                editor.putLong(key, savedCount + cacheEntry.getValue());
            }
            editor.apply();
            cache.clear();
        }
    }

    public static void logInvocation(String target) {
        SharedPreferences preferences = instance.preferences;
        synchronized (instance) {
            if (preferences != null) {
                // Read and write both happen under the instance lock, so concurrent calls don't
                // overwrite each other's increments.
                long newValue = preferences.getLong(target, 0);
                preferences.edit().putLong(target, newValue + 1).apply();
            } else {
                Map<String, Long> cache = instance.cache;
                long currentValue = cache.containsKey(target) ? cache.get(target) : 0L;
                cache.put(target, currentValue + 1);
            }
        }
    }

    public static Map<String, Object> getInvocationCount() {
        Map<String, Object> ret = new HashMap<>();
        SharedPreferences preferences = instance.preferences;
        if (preferences != null) {
            Object value;
            // Copy all Long counts from SharedPreferences into the return map
            for (Map.Entry<String, ?> entry: preferences.getAll().entrySet()) {
                value = entry.getValue();
                // Only Long values count as invocation counts, and entries of any other type are
                // skipped.
                if (value instanceof Long) {
                    ret.put(entry.getKey(), value);
                }
            }
        } else {
            ret.putAll(instance.cache);
        }
        // The last-send time is also stored as a Long in the same file, so it is dropped here.
        ret.remove(EVENT_SEND_TIME_KEY);
        return ret;
    }

    public static void clearInvocationCount() {
        SharedPreferences preferences = instance.preferences;
        if (preferences != null) {
            // Clears the whole file, including the last-send time, which the timer task writes
            // back right after this call.
            preferences.edit().clear().apply();
        }
    }
}
