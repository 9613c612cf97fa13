// Stand-in for Google Play services' cast framework OptionsProvider (play-services-cast-framework,
// not served here): the app class, named in the manifest, that CastContext asks for its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
