package com.evtetec.disneylife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.id.android.DIDSessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import server.BackendServer;
import server.DeviceStart;
import server.PlayServicesPresent;

/**
 * The start (README): does what Android does on a tap of the launcher icon, on Robolectric. Its
 * runner starts the backend stand-in, which serves the identity service too, and points the app's
 * backend setting and the identity SDK's setting at it before the manifest's Application is
 * created; the device reports Play services present (PlayServicesPresent), as a phone with the
 * Play Store does, and grants the app's permissions and creates its providers (DeviceStart); the test then launches the manifest's launcher activity, runs the main looper
 * (its clock moving on with the time, starting each activity the app asks for), and saves the screen to target/screen.png. Not
 * named *Test: `mvn test` does not run it.
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dhorizon.start.seconds=20]
 */
@RunWith(AppStart.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class AppStart {

    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError, IOException {
            super(testClass);
            BackendServer server = BackendServer.start();
            System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, server.getBaseUrl());
            System.setProperty(DIDSessionConfig.SERVICE_URL_PROPERTY, server.getBaseUrl());
            System.out.println("Backend and identity stand-ins at " + server.getBaseUrl());
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system's connectivity broadcast is sticky: receivers hear the state on registering.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DeviceStart.run();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("horizon.start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("Starting " + next.getComponent().getClassName());
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + top.getClass().getName() + " saved to " + png.getAbsolutePath());
    }
}
