/*
 * Delivers analytics events to a Countly server on a single background thread, dropping an event
 * once shared preferences show it was already sent: first launch once, playback once per calendar
 * month. Record calls build an event, check it with shouldSend and queue it unless an event of the
 * same type is already queued or in flight; the first queued event starts the worker thread. The
 * worker takes events from a bounded queue, publishes the one in flight in currentEvent, sends it
 * through SessionSender and, on success, marks it sent in EventPreferences. Failed sends are
 * re-queued after a delay; stop clears running, then interrupts and joins the worker.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.content.Context;
import android.provider.Settings;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class CountlyImpl implements AnalyticsTracker {
    private static final String LOGTAG = "DRMCountlyImpl";
    /**
     * Pause after a failed send before the worker takes the next event: 300000 ms, which is five
     * minutes.
     */
    int retryDelayMs = 300000;
    Context context;
    String serverUrl;
    String appKey;
    String deviceId;
    /**
     * Cleared only by stop; once false, shouldSend rejects every event and the worker loop
     * returns.
     */
    boolean running = true;
    private Thread eventThread;
    /**
     * Holds at most five events; add throws IllegalStateException when it is full.
     */
    BlockingQueue<CountlyEvent> eventQueue = new ArrayBlockingQueue(5);
    /**
     * The event the worker is sending right now, or null; queueEvent checks it so an in-flight
     * event of the same type is not queued again.
     */
    AtomicReference<CountlyEvent> currentEvent = new AtomicReference<CountlyEvent>();

    /**
     * A null context fails checkNotNull, an unparseable URL or empty key throws
     * CountlyRuntimeException, and a null key throws NullPointerException at length().
     */
    public CountlyImpl(final Context context, final String serverURL, final String APPLICATION_KEY) {
        DRMUtilities.checkNotNull("context", context);
        if (!CountlyUtils.isValidUrl(serverURL)) {
            throw new CountlyRuntimeException("serverURL is not valid");
        }
        if (APPLICATION_KEY.length() == 0) {
            throw new CountlyRuntimeException("APP_KEY is empty");
        }
        this.context           = context;
        this.serverUrl         = serverURL;
        this.appKey = APPLICATION_KEY;
        // Joins the package name and the ANDROID_ID secure setting with an underscore, so for
        // package a.b the id is a.b_ followed by that setting.
        deviceId = context.getPackageName() + "_" + Settings.Secure.getString(context.getContentResolver(), "android_id");
    }
    @Override
    public final void recordFirstLaunch(final Map<String, String> map) {
        // Key is the package name plus a fixed suffix, so package a.b gives a.b-FirstLaunchEvent.
        queueEvent(CountlyEvent.create(CountlyEvent.EventType2.FIRST_LAUNCH, context.getPackageName() + "-FirstLaunchEvent", map));
    }
    @Override
    public final void recordMonthlyPlayback(final Map<String, String> map) {
        queueEvent(CountlyEvent.create(CountlyEvent.EventType2.FIRST_PLAYBACK, context.getPackageName() + "-MonthlyPlaybackEvent", map));
    }

    @Override
    public final void stop() {
        // Cleared before the interrupt so the worker, once woken, returns instead of taking
        // another event.
        running = false;
        if (eventThread != null) {
            DRMAgentLogger.d(LOGTAG, "Shutting down event processing thread");
            eventThread.interrupt();
            try {
                // Blocks until the worker has left its loop, so context is cleared only after the
                // worker can no longer use it.
                eventThread.join();
            } catch (InterruptedException e) {
                DRMAgentLogger.e(LOGTAG, "Interrupted while joining thread!");
            }
            DRMAgentLogger.d(LOGTAG, "Event processing thread shutdown");
            eventThread = null;
            context = null;
        }
    }

    private void queueEvent(final CountlyEvent m) {
        // Checked here on the caller thread and again by the worker just before sending, since the
        // preference may be marked while the event waits.
        if (shouldSend(m)) {
            // skip the event if one of the same type is already queued or being sent
            boolean alreadyPending = false;
            final CountlyEvent.EventType2 type = m.type;
            final Iterator<CountlyEvent> iterator = eventQueue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().type == type) {
                    alreadyPending = true;
                    break;
                }
            }
            if (!alreadyPending) {
                // The in-flight event has already been taken off the queue, so the iterator above
                // cannot see it.
                final CountlyEvent first = currentEvent.get();
                alreadyPending = (first != null && first.type == type);
            }
            if (!alreadyPending) {
                DRMAgentLogger.d(LOGTAG, "Queueing event: " + m);
                eventQueue.add(m);
                if (!running) {
                    DRMAgentLogger.w(LOGTAG, "Shutdown, will not start anything");
                }
                // The worker is created once, for the first event that passes these checks; later
                // events land in the queue it blocks on.
                if (eventThread == null) {
                    DRMAgentLogger.d(LOGTAG, "Starting event processing thread");
                    eventThread = new Thread(new Runnable() {
                        public final void run() {
                            while (true) {
                                if (running) {
                                    try {
                                        // Blocks until an event arrives; an interrupt from stop
                                        // ends the wait with InterruptedException, which leaves
                                        // the loop.
                                        final CountlyEvent sendableEvent = eventQueue.take();
                                        try {
                                            DRMAgentLogger.d(LOGTAG, "Sending event to Countly: " + sendableEvent);
                                            // Published before sending so queueEvent treats this
                                            // event as pending; the finally block clears it
                                            // whatever the outcome.
                                            currentEvent.set(sendableEvent);
                                            if (sendableEvent != null) {
                                                // Rechecked because an event of this type may have
                                                // been marked sent while this one waited in the
                                                // queue.
                                                if (shouldSend(sendableEvent)) {
                                                    // Preferences are marked only when the server reply
                                                    // reports success; a false result drops the event
                                                    // without a retry.
                                                    if (SessionSender.sendEvent(deviceId, serverUrl, appKey, sendableEvent)) {
                                                        switch (sendableEvent.type) {
                                                            case FIRST_LAUNCH:// mark first launch sent
                                                                EventPreferences.markFirstLaunchSent(context);
                                                                break;
                                                            case FIRST_PLAYBACK:// mark first playback sent
                                                                EventPreferences.markMonthlyEventSent(context);
                                                                break;
                                                            default:
                                                                // Any new event type must be handled here and in
                                                                // shouldSend, or this throws and the generic catch
                                                                // below re-queues the event.
                                                                throw new DRMAgentException("Unhandled countly event type:" + sendableEvent.type, DRMError.NOT_SUPPORTED);
                                                        }
                                                    }
                                                }
                                                else {
                                                    DRMAgentLogger.d(LOGTAG, "Event should no longer be sent, will drop");
                                                }
                                            }
                                        }
                                        catch (SocketTimeoutException ste) {
                                            DRMAgentLogger.v(LOGTAG, "Timeout during IO operation, will re-queue it");
                                            eventQueue.add(sendableEvent);
                                            Thread.sleep(retryDelayMs);
                                        }
                                        catch (InterruptedIOException ioe) {
                                            DRMAgentLogger.v(LOGTAG, "Interrupted during IO operation, will bail");
                                            // Restores the interrupt flag and converts to
                                            // InterruptedException so the outer catch ends the
                                            // worker.
                                            Thread.currentThread().interrupt();
                                            throw new InterruptedException("Interrupted IO exception");
                                        }
                                        catch (Exception e) {
                                            // Any other failure, including an unchecked
                                            // DRMAgentException from the send, re-queues the event
                                            // and waits the same delay; an interrupt during that
                                            // sleep leaves through the outer catch.
                                            DRMAgentLogger.e(LOGTAG, "Error while sending event, will re-queue it: " + e.getMessage(), e);
                                            eventQueue.add(sendableEvent);
                                            Thread.sleep(retryDelayMs);
                                        }
                                        finally {
                                            currentEvent.set(null);
                                        }
                                        // Loops back for the next event; reaching the return below
                                        // means running was false or the thread was interrupted.
                                        continue;
                                    }
                                    catch (InterruptedException ie) {
                                        DRMAgentLogger.d(LOGTAG, "Interrupted while processing events, will now bail");
                                    }
                                }
                                return;
                            }
                        }
                    });
                    eventThread.start();
                }
            }
        }
    }
    
    final boolean shouldSend(final CountlyEvent m) {
        if (!running) {
            return false;
        }
        boolean shouldSend = false;
        switch (m.type) {
            case FIRST_LAUNCH: {
                // Reads the same preference file and key that EventPreferences.markFirstLaunchSent
                // writes; mode 0 is Context.MODE_PRIVATE.
                shouldSend = !context.getSharedPreferences("drm_countly_private_preferences", 0).getBoolean("was_first_launch_event_sent", false);
                break;
            }
            case FIRST_PLAYBACK:{
                shouldSend = !EventPreferences.wasMonthlyEventSent(context);
                break;
            }
            default:
                throw new DRMAgentException("Unhandled countly event type:" + m.type, DRMError.NOT_SUPPORTED);
        }
        return shouldSend;
    }
}
