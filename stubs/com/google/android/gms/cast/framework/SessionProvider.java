// Stand-in for Google Play services' cast framework SessionProvider (play-services-cast-framework,
// not served here): a provider of sessions other than cast ones, listed by an OptionsProvider.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
