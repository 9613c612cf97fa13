/*
 * Starts the analytics collector library the way the app does, logs events, and waits for them to
 * arrive at the RunningBackend rule's server, which keeps every event it receives. start() resets
 * the singletons, the lifecycle flag and the stored records, sets the simulated connectivity and
 * re-creates AnalyticsManager. awaitQueue waits until the library's work thread has run what was
 * posted before it, and awaitEvents polls the server's list for up to 20 seconds. The tests cover
 * batching at the flush threshold, sending when the app goes to the background or the network
 * returns, dropping an event the collector refuses as too large, and a collector that closes every
 * connection.
 */
package com.evtetec.data.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evtetec.data.analytics.builders.events.PageViewActionBuilder;
import com.evtetec.data.analytics.util.CTODatabaseUtil;
import com.evtetec.data.analytics.util.CTOUtils;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.RunningBackend;

/**
 * The collector library against the backend stand-in: the app's events, with CTO started as the
 * app starts it (AnalyticsManager, CTOManager.initializeCTO: the shipped plist, the collector
 * address from the backend setting), arrive there in batch POSTs.
 */
@RunWith(RobolectricTestRunner.class)
public class CTOAnalyticsTest {

    /**
     * JUnit builds a new rule for each test; its server collects the events that the tests count
     * and search.
     */
    @Rule
    public RunningBackend backend = new RunningBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPageViewAndAMediaEventReachTheCollectorInABatchPost() throws Exception {
        start(true);
        // The app's start and foreground go out at once.
        awaitEvents(2);
        assertNotNull(find("start"));
        assertNotNull(find("foreground"));

        CTOManager.getInstance().trackPageNav("home", CTOPageIdSource.Storefront, "Home page", "page");
        CTOManager.getInstance().trackContentStateForCoreId("movie-1", ModuleContentType.Movie, CTOManager.MediaPlayType.STREAM, 12500f, CTOManager.TrackingType.PLAY);
        // The two new events stay below the batch size, so without this flush they would stay
        // queued.
        CTOAnalytics.sharedAnalyticsManager().flushQueue();

        awaitEvents(4);
        JsonObject page = find("page_view").getAsJsonObject("event");
        // The page view's properties sit under event_prop: pid holds the third argument, pids the
        // source enum's name, and l the first argument.
        assertEquals("Home page", page.getAsJsonObject("event_prop").get("pid").getAsString());
        assertEquals("Storefront", page.getAsJsonObject("event_prop").get("pids").getAsString());
        assertEquals("home", page.getAsJsonObject("event_prop").get("l").getAsString());
        JsonObject play = find("media_action").getAsJsonObject("event");
        assertEquals("play", play.getAsJsonObject("event_prop").get("mat").getAsString());
        assertEquals("movie-1", play.getAsJsonObject("event_prop").get("id").getAsString());
        // The 12500 passed as the position arrives as 12.5, a thousandth of the value.
        assertEquals(12.5, play.getAsJsonObject("event_prop").get("ppos").getAsDouble(), 0);
        assertNotNull(play.getAsJsonObject("event_prop").get("ssid"));
        // One session, numbered in the order logged.
        assertEquals(find("start").getAsJsonObject("session").get("id"), find("media_action").getAsJsonObject("session").get("id"));
        // The two events were logged one after the other, so the media event's sn is the page
        // view's plus one.
        assertEquals(page.get("sn").getAsLong() + 1, play.get("sn").getAsLong());
    }

    @Test
    public void onlyWholeBatchesGoOutUntilAFlush() throws Exception {
        CTOAnalytics cto = start(true);
        awaitEvents(2);

        // flushAtEventCount is 20: nineteen events wait, the twentieth sends them all.
        logPageViews(cto, 19);
        // Waiting on the queue ensures the 19 events were processed and held, and not merely not
        // yet sent.
        awaitQueue();
        assertEquals(2, backend.server.getCollectedEvents().size());
        // Six more bring the total to 25. The twentieth completes a batch of 20, which brings the
        // collected count to 22, and the remaining 5 stay stored.
        logPageViews(cto, 25 - 19);
        awaitEvents(22);
        awaitQueue();
        assertEquals(22, backend.server.getCollectedEvents().size());
        assertEquals(5, CTODatabaseUtil.getAnalyticsRecordCount());

        // The flush sends the five held events, 27 in all, and empties the store.
        cto.flushQueue();
        awaitEvents(27);
        awaitQueue();
        assertEquals(0, CTODatabaseUtil.getAnalyticsRecordCount());
    }

    @Test
    public void theAppGoingToTheBackgroundSendsWhatIsPending() throws Exception {
        CTOAnalytics cto = start(true);
        awaitEvents(2);
        logPageViews(cto, 3);
        awaitQueue();
        assertEquals(2, backend.server.getCollectedEvents().size());

        // After UI_HIDDEN the three held page views arrive, followed by a background event, six
        // events in all.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        List<JsonObject> arrived = awaitEvents(6);
        // Indices 2 to 4 are the three page views, so index 4 is the last of them and index 5 is
        // the background event.
        assertEquals("page_view", name(arrived.get(4)));
        assertEquals("background", name(arrived.get(5)));
    }

    @Test
    public void eventsLoggedOfflineAreSentWhenTheNetworkReturns() throws Exception {
        // Started offline: the start and foreground events are stored along with the 25 page
        // views, 27 records, and even a flush sends none of them.
        CTOAnalytics cto = start(false);
        logPageViews(cto, 25);
        cto.flushQueue();
        awaitQueue();
        assertEquals(0, backend.server.getCollectedEvents().size());
        assertEquals(27, CTODatabaseUtil.getAnalyticsRecordCount());

        // The shadow is switched to connected first. The broadcast is then sent and the main
        // looper idled so that receivers on the main thread handle it before the wait.
        setConnected(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Whole batches go out as soon as the network is back; the rest waits for the next flush.
        awaitEvents(20);
        // The start event, stored while offline, still arrives with of equal to 0.
        assertEquals(0, find("start").getAsJsonObject("event").get("of").getAsInt());
    }

    @Test
    public void anEventTheCollectorRefusesAsTooLargeIsDroppedAndTheRestGoOut() throws Exception {
        CTOAnalytics cto = start(true);
        awaitEvents(2);

        // About 1.1 million characters of x, so the collector refuses this one event as too large.
        char[] big = new char[1100 * 1024];
        java.util.Arrays.fill(big, 'x');
        cto.logCTO(PageViewActionBuilder.createPageViewActionBuilder("before", "page", "Before", 1));
        cto.logCTO(PageViewActionBuilder.createPageViewActionBuilder("big", "page", new String(big), 1));
        cto.logCTO(PageViewActionBuilder.createPageViewActionBuilder("after", "page", "After", 1));
        cto.flushQueue();
        awaitQueue();

        // Four events arrive: the two from start, then "before" and "after". The large one between
        // them is missing, and nothing stays stored.
        List<JsonObject> arrived = awaitEvents(4);
        assertEquals(4, arrived.size());
        assertEquals("before", arrived.get(2).getAsJsonObject("event").getAsJsonObject("event_prop").get("pid").getAsString());
        assertEquals("after", arrived.get(3).getAsJsonObject("event").getAsJsonObject("event_prop").get("pid").getAsString());
        assertEquals(0, CTODatabaseUtil.getAnalyticsRecordCount());
    }

    @Test
    public void aBatchTheCollectorCannotBeReachedForIsTriedOnceAndKept() throws Exception {
        CTOAnalytics cto = start(true);
        awaitEvents(2);
        // A collector that takes each connection and closes it unanswered.
        try (ServerSocket collector = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            AtomicInteger connections = new AtomicInteger();
            new Thread(() -> {
                while (true) {
                    // Each accepted socket is closed at once without a response and counted as one
                    // connection.
                    try (Socket s = collector.accept()) {
                        connections.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // Points the library at the silent collector; the events from start have already
            // reached the backend.
            cto.setApiHost("http://127.0.0.1:" + collector.getLocalPort() + "/collector");

            logPageViews(cto, 20);
            awaitQueue();
            // The batch that failed is kept in the database; none of its 20 records is deleted.
            assertEquals(20, CTODatabaseUtil.getAnalyticsRecordCount());
            // One send pass: a request and the HTTP client's three retries; a failed send taken as
            // accepted would start pass after pass until the stack overflows.
            assertTrue(connections.get() + " connections", connections.get() <= 4);
        }
    }

    /**
     * A new process: once what the app's own start queued has run, the analytics instances and
     * the lifecycle callbacks are dropped, and so are the events of an earlier test. Then the
     * app's start of its analytics (HorizonAppBase.onCreate), now with the backend setting made.
     */
    private CTOAnalytics start(boolean connected) throws Exception {
        // Lets tasks queued by the app's own start, or by the previous test, finish before their
        // singletons are cleared.
        awaitQueue();
        // Each pair names a class and its private static singleton field, which reflection sets to
        // null.
        for (Object[] f : new Object[][]{{AnalyticsManager.class, "_instance"}, {CTOAnalytics.class, "_instance"},
                {CTOAppLifecycleCallbacks.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset along with the instances, so the next start does not find the flag already set.
        CTOAppLifecycleCallbacks.ctoInitialized = false;
        List<Long> old = new ArrayList<>();
        // Collects the keys of every stored record so that deleteRecords removes them all and the
        // record counts start from zero.
        for (Map.Entry<Long, ?> e : CTODatabaseUtil.getAllAnalyticsRecords()) {
            old.add(e.getKey());
        }
        CTODatabaseUtil.deleteRecords(old, app);
        // Connectivity is set and passed to CTOUtils before the manager is created, so the library
        // starts in the chosen state.
        setConnected(connected);
        CTOUtils.updateConnectivityStatus(app);

        // Creating AnalyticsManager runs the app's analytics start, and the shared CTOAnalytics is
        // returned afterwards.
        AnalyticsManager.getInstance();
        return CTOAnalytics.sharedAnalyticsManager();
    }

    private void setConnected(boolean connected) {
        // Robolectric's shadow sets the active network to a Wi-Fi network. Connected and
        // disconnected differ in both the detailed state and the coarse state.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void logPageViews(CTOAnalytics cto, int n) {
        for (int i = 0; i < n; i++) {
            // The first argument, which the large-event test reads back as pid, is numbered for
            // each call, for example "page-0" then "page-1".
            cto.logCTO(PageViewActionBuilder.createPageViewActionBuilder("page-" + i, "page", "Page " + i, 1));
        }
    }

    /** Waits until the library's work queue has run what was posted to it before. */
    private static void awaitQueue() throws InterruptedException {
        // Posts a task that counts down the latch, so its running means earlier tasks have run.
        // The test fails if that takes more than 20 seconds.
        CountDownLatch done = new CountDownLatch(1);
        CTOWorkThread.executeTaskInThreadQueue(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private List<JsonObject> awaitEvents(int n) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, then copies what has arrived. The assertion
        // fails only if fewer than n events came, so extra events are accepted.
        long end = System.currentTimeMillis() + 20000;
        while (backend.server.getCollectedEvents().size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : backend.server.getCollectedEvents()) {
            events.add(e.getAsJsonObject());
        }
        assertTrue(events.size() + " of " + n + " events arrived", events.size() >= n);
        return events;
    }

    /**
     * Returns the first recorded event with that name, or null if none has arrived.
     */
    private JsonObject find(String name) {
        for (JsonElement e : backend.server.getCollectedEvents()) {
            if (name(e.getAsJsonObject()).equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String name(JsonObject record) {
        return record.getAsJsonObject("event").get("n").getAsString();
    }
}
