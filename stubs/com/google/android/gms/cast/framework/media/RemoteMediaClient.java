// Stand-in for Google Play services' cast RemoteMediaClient (play-services-cast-framework, not
// served here): the media channel of a cast session. No cast device is ever found here, so no
// session hands one out; a client keeps its listeners and the item it was last asked to load.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean autoplay;
    private long position;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.position = playPosition;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
