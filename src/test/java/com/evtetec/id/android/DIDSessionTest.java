/*
 * Drives the identity SDK's session end to end against a local backend that is started once per
 * class, with its base URL handed to the SDK through a system property. Each test records the
 * delegate callbacks in calls. Some tests open the sign-in page the session launched and post a
 * result through its JavaScript bridge. Others store a guest and start the session service to
 * exercise token refresh, logout and trust timing. Assertions read the guest singleton and the
 * guest storage, and setUp clears static singletons by reflection so state does not carry from one
 * test to the next.
 */
package com.evtetec.id.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtetec.id.android.activities.DIDLightBoxActivity;
import com.evtetec.id.android.activities.DIDLightBoxInteraction;
import com.evtetec.id.android.activities.DIDLightBoxInteractionLifecycle;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;
import server.IdentityService;

@RunWith(RobolectricTestRunner.class)
public class DIDSessionTest {

    /**
     * Shared by all tests: started in startService and stopped in stopService, while service
     * issues the guest JSON that tests post or store.
     */
    private static BackendServer server;
    private static IdentityService service;

    private Application app;
    private Activity activity;
    /**
     * Names of delegate callbacks in the order they fire; comparing its toString checks both which
     * callbacks fired and their order.
     */
    private final List<String> calls = new ArrayList<>();
    private DIDSession session;
    /**
     * Set by openLaunchedPage to the most recently opened sign-in page, so tests can change its
     * configuration, destroy it or check that it is finishing.
     */
    private ActivityController<DIDLightBoxActivity> pageController;
    private DIDLightBoxActivity page;

    @BeforeClass
    public static void startService() throws Exception {
        // The property is set here, before setUp loads the config for any test.
        server = BackendServer.start();
        service = server.getIdentityService();
        System.setProperty(DIDSessionConfig.SERVICE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopService() {
        server.stop();
        // Cleared so the local URL does not outlive this class.
        System.clearProperty(DIDSessionConfig.SERVICE_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        // A new application per test: the SDK's process-wide singletons start over, as in a new process.
        for (String name : new String[] {"com.evtetec.id.android.DIDGuest:instance",
                "com.evtetec.id.android.DIDSessionManager:instance",
                "com.evtetec.id.android.DIDForeground:instance",
                "com.evtetec.id.android.log.DIDTracker:instance",
                "com.evtetec.id.android.guestcontroller.GuestController:queue",
                "com.evtetec.id.android.localdata.DIDDefaultGuestDataStorageStrategy:instance"}) {
            // Each entry is a class name and a static field name joined by a colon.
            String[] parts = name.split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            // setAccessible lets reflection write the field whatever its access modifier.
            field.setAccessible(true);
            // Passing null as the target is how reflection sets a static field.
            field.set(null, null);
        }
        // The lightbox interaction lifecycle is not among the reflected fields and is reset
        // through its own method instead.
        DIDLightBoxInteractionLifecycle.getInstance().resetCache();
        app = RuntimeEnvironment.getApplication();
        // The config is loaded for this application only after the singletons are cleared.
        DIDSessionConfig.loadConfig(app);
        // The session is built on a plain resumed activity, whose shadow later reports what the
        // session started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new DIDSession(activity, new RecordingDelegate());
    }

    /**
     * Reads the guest storage for the configured SSO namespace, the same strategy the assertions
     * compare against what the SDK stored.
     */
    private DIDGuestDataStorageStrategy storage() {
        return DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(app, DIDSessionConfig.getSSONamespace());
    }

    /** Opens the sign-in page the session launched and returns its web view. */
    private WebView openLaunchedPage() {
        // Takes the activity the session started for a result, checks that it is the lightbox
        // page, and then builds that page from the same intent so the page sees the session's
        // extras.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DIDLightBoxActivity.class.getName(), intent.getComponent().getClassName());
        pageController = Robolectric.buildActivity(DIDLightBoxActivity.class, intent).setup();
        page = pageController.get();
        ViewGroup group = page.findViewById(R.id.did_webview_group);
        // The web view is expected to be the first child of the page's web view group.
        return (WebView) group.getChildAt(0);
    }

    /** What the page's script does: posts a result through the bridge. */
    private void post(WebView webView, int resultCode, String data) {
        ((DIDLightBoxInteraction) shadowOf(webView).getJavascriptInterface(DIDLightBoxInteraction.BRIDGE_NAME))
                .sendResponse(resultCode, data);
        // Bridge calls may post work to the main thread, and idling runs that work so callbacks
        // and finishing happen before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits through runUntil for background work, such as the service's refresh, to record the
     * call; if the wait runs out, the assertion after it fails with the recorded list in its
     * message.
     */
    private void awaitCall(String call) {
        runUntil(10, () -> calls.contains(call));
        assertTrue(calls + " holds " + call, calls.contains(call));
    }

    @Test
    public void signInOnThePageReachesOnLoginWithTheGuestStored() throws Exception {
        // The reporting value should reach the page URL, which is checked below by its key
        // "source".
        session.setDefaultOptionalConfigs(new DIDOptionalConfigs.DIDOptionalConfigsBuilder().addReportingValue("source", "GB").build());
        session.start();
        session.launchLogin();

        WebView webView = openLaunchedPage();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page must load from the local backend, in the login flow.
        assertTrue(url, url.startsWith(server.getBaseUrl()) && url.contains("flow=login") && url.contains("source"));

        JSONObject guest = service.login("ann@example.com", "any password");
        // Posting code 3 with the guest JSON, as the page script would, should store the guest,
        // call onLogin and finish the page.
        post(webView, 3, guest.toString());

        assertTrue(calls.contains("onLogin"));
        assertTrue(page.isFinishing());
        DIDGuest didGuest = DIDGuest.getInstance();
        assertEquals("ann@example.com", didGuest.getProfile().getEmail());
        String accessToken = guest.getJSONObject("token").getString("access_token");
        assertEquals(accessToken, didGuest.getToken().getAccessToken());
        // More than 3000 seconds (50 minutes) must remain on the fresh token.
        assertTrue(didGuest.secondsUntilTokenExpiration() > 3000);
        // The same token must also be persisted, not only held in memory.
        assertEquals(accessToken, storage().getGuestData().getJSONObject("token").getString("access_token"));
    }

    @Test
    public void registrationOpensTheSignUpFlowAndReportsTheCreatedGuest() throws Exception {
        session.launchRegistration();

        WebView webView = openLaunchedPage();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("flow=register"));

        post(webView, 16, service.login("new.guest@example.com", "secret").toString());

        // Code 16 must report onCreate alone, with no onLogin beside it.
        assertEquals("[onCreate]", calls.toString());
        assertEquals("new.guest@example.com", storage().getGuestData().getJSONObject("profile").getString("username"));
    }

    @Test
    public void aTurnedPageStaysLoadedAndStillSignsIn() throws Exception {
        session.launchLogin();
        WebView webView = openLaunchedPage();

        Configuration turned = new Configuration(page.getResources().getConfiguration());
        // Flips whichever orientation the page has, so the change is real from either starting
        // state.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Delivers the change to the running page through its controller.
        pageController.configurationChange(turned);

        // Handled in place: the page is not rebuilt, which would load it again and lose what was typed on it.
        assertSame(page, pageController.get());
        // The web view from before the turn must still carry the bridge that signs in.
        post(webView, 3, service.login("dora@example.com", "any password").toString());
        assertTrue(calls.contains("onLogin"));
    }

    @Test
    public void aClosedPageDestroyedAfterTheNextOneOpensLeavesThatOneSigningIn() throws Exception {
        session.launchLogin();
        openLaunchedPage();
        // Keeps the first page's controller so that page can be destroyed only after the second
        // page is open.
        ActivityController<DIDLightBoxActivity> closed = pageController;
        // Pressing back on the first page closes it, and the expected calls show that this reports
        // onClose.
        page.onBackPressed();

        session.launchLogin();
        WebView webView = openLaunchedPage();
        // Destroying the old page late must not cut off the newer page, which then signs in.
        closed.destroy();
        post(webView, 3, service.login("gil@example.com", "any password").toString());

        // Order matters here: onClose comes from the first page, then onLogin from the second.
        assertEquals("[onClose, onLogin]", calls.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutClearsTheStoredGuest() throws Exception {
        // The guest is written straight into storage, and the guest singleton is expected to read
        // it, so the guest counts as logged in without any page.
        storage().setGuestData(service.login("bob", "pw").toString());
        assertTrue(DIDGuest.getInstance().isLoggedIn());

        session.logout();
        // Idles the main looper so that logout work posted there runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.contains("onLogout"));
        assertFalse(DIDGuest.getInstance().isLoggedIn());
        // Logout must remove the stored data, not only the in-memory guest.
        assertNull(storage().getGuestData());
    }

    /** Stores a signed-in guest whose access token expired an hour ago. */
    private String storeGuestWithExpiredToken(long refreshExpiresIn) throws Exception {
        JSONObject guest = service.login("carol", "pw");
        long now = System.currentTimeMillis();
        guest.getJSONObject("token")
                .put("created", DIDUtils.toISO8601Time(now - 7200000))
                .put("expires", DIDUtils.toISO8601Time(now - 3600000))
                .put("high_trust", DIDUtils.toISO8601Time(now - 3600000))
                .put("refresh_expires", DIDUtils.toISO8601Time(now + refreshExpiresIn));
        storage().setGuestData(guest.toString());
        return guest.getJSONObject("token").getString("access_token");
    }

    /** Lets the system create the service that the session started. */
    private void startSessionService() {
        // session.start only asks the system for the service: Robolectric records the request, and
        // create runs the service's onCreate from that intent.
        session.start();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DIDService.class, started).create();
    }

    @Test
    public void anExpiredTokenIsRefreshedWhenTheSessionStarts() throws Exception {
        // A day of refresh validity remains, so the session should refresh rather than log out.
        String expiredToken = storeGuestWithExpiredToken(86400000);

        startSessionService();
        awaitCall("onRefresh");

        DIDToken token = DIDGuest.getInstance().getToken();
        // The refreshed access token must differ from the expired one, and it must also be the one
        // stored.
        assertNotEquals(expiredToken, token.getAccessToken());
        assertTrue(DIDGuest.getInstance().secondsUntilTokenExpiration() > 3000);
        assertEquals(token.getAccessToken(), storage().getGuestData().getJSONObject("token").getString("access_token"));
    }

    @Test
    public void anExpiredRefreshTokenEndsTheSessionWithoutRefresh() throws Exception {
        // The refresh token expired a second ago, so the expected outcome is a logout with no
        // refresh.
        storeGuestWithExpiredToken(-1000);

        startSessionService();
        awaitCall("onLogout");

        assertFalse(calls.contains("onRefresh"));
        assertNull(storage().getGuestData());
    }

    @Test
    public void aRefreshTheServiceRefusesEndsTheSession() throws Exception {
        storeGuestWithExpiredToken(86400000);
        // Read back through the guest singleton, which sees the stored data, then written again
        // with a refresh token the backend is expected to refuse.
        JSONObject guest = DIDGuest.getInstance().getGuestJSON();
        guest.getJSONObject("token").put("refresh_token", "revoked");
        storage().setGuestData(guest.toString());

        startSessionService();
        awaitCall("onLogout");

        assertFalse(calls.contains("onRefresh"));
        assertFalse(DIDGuest.getInstance().isLoggedIn());
    }

    @Test
    public void aSignedInGuestGetsFreshGuestDataWhenTheSessionStarts() throws Exception {
        // With a current token, starting the session should fetch guest data instead of
        // refreshing, so the access token stays the same.
        JSONObject guest = service.login("dan", "pw");
        storage().setGuestData(guest.toString());

        startSessionService();
        awaitCall("onRefreshGuestDataSuccess");

        assertEquals("dan", DIDGuest.getInstance().getProfile().getUsername());
        assertEquals(guest.getJSONObject("token").getString("access_token"), DIDGuest.getInstance().getToken().getAccessToken());
    }

    @Test
    public void theGuestIsToldWhenHighTrustRunsOut() throws Exception {
        JSONObject guest = service.login("fay", "pw");
        long now = System.currentTimeMillis();
        // The token is valid for an hour, but high trust ends 1000 ms from now, so low trust is
        // still unset when checked below and should become set once that second passes after the
        // service starts.
        guest.getJSONObject("token")
                .put("created", DIDUtils.toISO8601Time(now))
                .put("expires", DIDUtils.toISO8601Time(now + 3600000))
                .put("refresh_expires", DIDUtils.toISO8601Time(now + 86400000))
                .put("high_trust", DIDUtils.toISO8601Time(now + 1000));
        storage().setGuestData(guest.toString());
        assertFalse(DIDGuest.getInstance().getToken().getLowTrust());

        startSessionService();
        awaitCall("onLowTrust");

        assertTrue(DIDGuest.getInstance().getToken().getLowTrust());
    }

    @Test
    public void anErrorOnThePageEndsItAndReachesOnError() throws Exception {
        session.launchLogin();
        WebView webView = openLaunchedPage();
        // A negative code with an error name must reach onError alone, finish the page and leave
        // no guest.
        post(webView, -3, "SERVICE_UNAVAILABLE");

        assertEquals("[onError]", calls.toString());
        assertTrue(page.isFinishing());
        assertFalse(DIDGuest.getInstance().isLoggedIn());
    }

    @Test
    public void invocationsAreNotCountedPastTheInstrumentationCutOff() throws Exception {
        // Loads the invocation count tracker for this application before the service starts.
        com.evtetec.id.android.log.DIDInvocationCountTracker.load(app);
        storage().setGuestData(service.login("erin", "pw").toString());

        startSessionService();
        // A fixed 200 ms wait gives the service's background work time to run, and nothing should
        // be counted during it.
        Thread.sleep(200);

        assertTrue(com.evtetec.id.android.log.DIDInvocationCountTracker.getInvocationCount().isEmpty());
    }

    /**
     * Records each callback's name into calls in arrival order, so tests can assert both which
     * callbacks fired and in what sequence.
     */
    private class RecordingDelegate implements DIDSessionDelegate {
        @Override public void onLogin() { calls.add("onLogin"); }
        @Override public void onError(DIDException error) { calls.add("onError"); }
        @Override public void onCreate() { calls.add("onCreate"); }
        @Override public void onLogout() { calls.add("onLogout"); }
        @Override public void onLowTrust() { calls.add("onLowTrust"); }
        @Override public void onOptIn(String body) { calls.add("onOptIn"); }
        @Override public void onReauth() { calls.add("onReauth"); }
        @Override public void onRefresh() { calls.add("onRefresh"); }
        @Override public void onUpdate(String body) { calls.add("onUpdate"); }
        @Override public void onForceTokenRefreshSuccess() { calls.add("onForceTokenRefreshSuccess"); }
        @Override public void onForceTokenRefreshFailure(DIDException error) { calls.add("onForceTokenRefreshFailure"); }
        @Override public void onRefreshGuestDataSuccess() { calls.add("onRefreshGuestDataSuccess"); }
        @Override public void onRefreshGuestDataFailure(DIDException error) { calls.add("onRefreshGuestDataFailure"); }
        @Override public void onLoginBlueSuccess() { calls.add("onLoginBlueSuccess"); }
        @Override public void onLoginBlueFailure(DIDException error) { calls.add("onLoginBlueFailure"); }
        @Override public void onClose() { calls.add("onClose"); }
    }
}
