package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.activities.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.webservice.CDClientBaseRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in through each test, the app's backend and identity settings and its analytics collector pointed at it. */
public class RunningBackend extends ExternalResource {

    public BackendServer server;

    @Override
    public void before() throws ReflectiveOperationException, IOException {
        server = BackendServer.start();
        // The content SDK keeps its base request (the services domain of the first test's backend) for the process.
        Field request = CDClientBaseRequest.class.getDeclaredField("instance");
        request.setAccessible(true);
        request.set(null, null);
        // So do the image loader and the image URLs' app.
        newImageLoader();
        Field imagesApp = ImageAPIHelper.class.getDeclaredField("horizonApp");
        imagesApp.setAccessible(true);
        imagesApp.set(null, HorizonAppBase.getInstance());
        System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, server.getBaseUrl());
        System.setProperty(BackendServer.IDENTITY_PROPERTY, server.getBaseUrl());
        // The app, and with it the collector library, started before the backend setting was made.
        CTOAnalytics.sharedAnalyticsManager().setApiHost(BackendSelectorConstants.getAnalyticsCollectorUrl());
    }

    /**
     * The app's image loader lives for the process, but Robolectric drops the main looper's messages after each test:
     * a batch of pictures left waiting there would hold back every later picture. Each test starts with a new one.
     */
    public static void newImageLoader() throws ReflectiveOperationException {
        Field images = VolleySingleton.class.getDeclaredField("_instance");
        images.setAccessible(true);
        images.set(null, null);
    }

    @Override
    public void after() {
        server.stop();
    }

    /**
     * Runs the main looper (the answers come on other threads) until the condition holds, at most the given seconds. Its
     * clock goes on with the time waited, as a device's does: left alone, it moves only with the frames drawn.
     */
    public static boolean runUntil(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(15, condition);
    }

    /** The start from the launcher activity (the connectivity broadcast is sticky, as the system's), up to the app's configs. */
    public static HorizonAppBase startApp() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildActivity(SplashActivity.class).setup();
        HorizonAppBase app = HorizonAppBase.getInstance();
        assertTrue(runUntil(20, () -> app.getConfig() != null && app.getOldConfig() != null));
        return app;
    }
}
