package com.evtetec.disneylife.managers.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.BackendServer;
import server.RunningBackend;

/**
 * The app's analytics against the backend stand-in, started as the app starts: the backend setting
 * made before the Application is created, the start screen fetching the configs the reports read.
 */
@RunWith(AnalyticsManagerTest.Host.class)
public class AnalyticsManagerTest {

    /** Sets the backend setting before the Application is created; the test starts the stand-in there. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
            // Port 0 makes the OS pick a free port; the socket closes on leaving the try, so the
            // server can bind that port later.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
            } catch (IOException e) {
                // A failure to open the socket is wrapped so the runner fails to initialize
                // instead of the tests running without an address.
                throw new InitializationError(e);
            }
        }
    }

    /**
     * Static because JUnit makes a new instance per test while the runner's property names a
     * single port, so one server is started lazily and shared by the class's tests.
     */
    private static BackendServer server;
    private Application app;

    @Before
    public void startTheApp() throws Exception {
        if (server == null) {
            server = BackendServer.start(URI.create(System.getProperty(BackendSelectorConstants.BACKEND_PROPERTY)).getPort());
        }
        app = RunningBackend.startApp();
    }

    @Test
    public void aPageViewGoesThroughCtoToTheCollector() throws Exception {
        AnalyticsManager.getInstance().trackPageNav("home", "home-id", CTOPageIdSource.Storefront, "Home page", "page");
        CTOAnalytics.sharedAnalyticsManager().flushQueue();

        // Polls until the collector holds a page_view for "home-id", then looks it up again to
        // read its properties.
        assertTrue(runUntil(20, () -> find("page_view", "home-id") != null));
        JsonObject page = find("page_view", "home-id");
        JsonObject props = page.getAsJsonObject("event").getAsJsonObject("event_prop");
        // pid carries the page name given as the fourth argument, and pids the enum constant's
        // name, Storefront.
        assertEquals("Home page", props.get("pid").getAsString());
        assertEquals("Storefront", props.get("pids").getAsString());
    }

    @Test
    public void aDownloadPlayedOfflineIsPostedToTheHeartbeatServiceWhenBackOnline() throws Exception {
        // The main screen, whose header passes the network's return to the app.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Going offline before playback keeps the reports local: the count of 1 below shows one
        // playback stored as one report, and the server has received no heartbeat yet.
        setNetwork(false);
        MovieItemModel movie = new MovieItemModel();
        movie.setId("movie-1");
        movie.setName("A Movie");
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // false is the streamed flag; the heartbeat below carries it as viewmethod "offline".
        analytics.trackPlaybackStarted(movie, false); // Omniture reads false as not streamed: a download
        analytics.trackPlaybackPaused();
        analytics.trackPlaybackEnded();
        idle();
        assertEquals(1, HorizonAppBase.getInstance().getPreferences().getDownloadReportingCount());
        assertEquals(0, server.getHeartbeats().size());

        setNetwork(true);
        // The connectivity broadcast reaches the main screen's header; four heartbeats are
        // expected: session start, play, pause and session end, in that order.
        assertTrue(runUntil(20, () -> server.getHeartbeats().size() >= 4));
        List<JsonElement> beats = server.getHeartbeats();
        assertEquals(4, beats.size());
        JsonObject start = beats.get(0).getAsJsonObject();
        assertEquals("sessionStart", start.get("eventType").getAsString());
        assertEquals("movie-1", start.getAsJsonObject("params").get("media.id").getAsString());
        assertEquals("offline", start.getAsJsonObject("customMetadata").get("viewmethod").getAsString());
        assertEquals("play", beats.get(1).getAsJsonObject().get("eventType").getAsString());
        assertEquals("pause", beats.get(2).getAsJsonObject().get("eventType").getAsString());
        assertEquals("sessionEnd", beats.get(3).getAsJsonObject().get("eventType").getAsString());
        // Sent, the queue is emptied.
        assertTrue(runUntil(20, () -> HorizonAppBase.getInstance().getPreferences().getDownloadReportingCount() == 0));
    }

    /** The network changes as the system tells the app: the connectivity broadcast. */
    private void setNetwork(boolean connected) {
        // Connected installs a connected Wi-Fi NetworkInfo, disconnected a null active network;
        // the broadcast then tells receivers, and idle runs them on the main looper.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event of that name (and page, if given) that the collector received. */
    private JsonObject find(String name, String page) {
        // Every match overwrites found, so the last matching event wins; a null page matches any
        // page, and "l" holds the page id such as "home-id".
        JsonObject found = null;
        for (JsonElement e : server.getCollectedEvents()) {
            JsonObject event = e.getAsJsonObject().getAsJsonObject("event");
            if (event.get("n").getAsString().equals(name) && (page == null
                    || page.equals(event.getAsJsonObject("event_prop").get("l").getAsString()))) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }
}
