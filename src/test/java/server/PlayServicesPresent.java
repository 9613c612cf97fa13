package server;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: Play services present (Robolectric's device has none), to the app's check and the library's own,
 * so sign-up may go on to billing and a Google API client gets past the library's check with no "won't run without Google
 * Play services" dialog; its connection then fails (no Play services service answers it here) and the app shows its own
 * Google error.
 * Used with {@code @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")}.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesPresent {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The library's own check, with its client's least version, as a GoogleApiClient starts to connect (GoogleApiAvailabilityCache). */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
