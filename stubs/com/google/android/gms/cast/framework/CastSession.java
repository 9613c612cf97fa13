// Stand-in for Google Play services' cast framework CastSession (play-services-cast-framework, not
// served here): a session with a cast receiver. No cast device is ever found here, so the
// SessionManager never starts one and the app plays locally.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connecting;
    private boolean connected;

    CastSession() {
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }
}
