// Stand-in for Adobe Primetime's MediaHeartbeat (not served here). The heartbeat service is not
// rebuilt: it keeps whether a session is open and whether it is playing, and with debug logging on
// logs each call with the playhead that its delegate reports.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

public class MediaHeartbeat {

    private static final String TAG = "MediaHeartbeat";

    public enum Event {
        ChapterStart, ChapterComplete, ChapterSkip, SeekStart, SeekComplete, BufferStart, BufferComplete
    }

    public interface MediaHeartbeatDelegate {
        /**
         * This stub never asks the delegate for quality data. Only getCurrentPlaybackTime is read,
         * when logging.
         */
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;
    private boolean sessionOpen;
    private boolean playing;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType) {
        return new MediaObject().put("name", name).put("id", mediaId).put("length", length)
                .put("streamType", streamType);
    }

    public static MediaObject createChapterObject(String name, Long position, Double length, Double startTime) {
        return new MediaObject().put("name", name).put("position", position).put("length", length)
                .put("startTime", startTime);
    }

    public static MediaObject createQoSObject(Long bitrate, Double startupTime, Double fps, Long droppedFrames) {
        return new MediaObject().put("bitrate", bitrate).put("startupTime", startupTime).put("fps", fps)
                .put("droppedFrames", droppedFrames);
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        sessionOpen = true;
        playing = false;
        log("sessionStart " + mediaInfo + " " + contextData);
    }

    public void trackPlay() {
        if (sessionOpen) {
            playing = true;
            log("play");
        }
    }

    public void trackPause() {
        if (sessionOpen) {
            playing = false;
            log("pause");
        }
    }

    public void trackComplete() {
        if (sessionOpen) {
            playing = false;
            log("complete");
        }
    }

    public void trackSessionEnd() {
        if (sessionOpen) {
            sessionOpen = false;
            playing = false;
            log("sessionEnd");
        }
    }

    public void trackEvent(Event event, MediaObject info, Map<String, String> contextData) {
        if (sessionOpen) {
            log(event + (info != null ? " " + info : ""));
        }
    }

    private void log(String message) {
        if (Boolean.TRUE.equals(config.debugLogging)) {
            Log.d(TAG, message + " at " + delegate.getCurrentPlaybackTime() + (playing ? " (playing)" : ""));
        }
    }
}
