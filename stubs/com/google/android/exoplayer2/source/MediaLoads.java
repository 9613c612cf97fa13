// Part of the ExoPlayer 2.5 stand-in (no counterpart in ExoPlayer): the loads its sources make, with the
// listener calls for them posted to the listener's handler.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MediaLoads {

    /** The most a source reads of one piece of media before it counts as buffered. */
    public static final int MAX_INITIAL_BYTES = 1024 * 1024;

    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener listener;

    public MediaLoads(Handler eventHandler, AdaptiveMediaSourceEventListener listener) {
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    public <T> T loadManifest(ParsingLoadable<T> loadable) throws IOException {
        try {
            T result = loadable.load();
            completed(loadable.getDataSpec(), loadable.bytesLoaded());
            return result;
        } catch (IOException e) {
            error(loadable.getDataSpec(), e);
            throw e;
        }
    }

    /**
     * Reads the given media (at most maxBytes of it) and returns what was read.
     */
    public byte[] loadMedia(DataSource dataSource, DataSpec dataSpec, int maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[8192];
            int read;
            while (out.size() < maxBytes
                    && (read = dataSource.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()))) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            error(dataSpec, e);
            throw e;
        } finally {
            dataSource.close();
        }
        completed(dataSpec, out.size());
        return out.toByteArray();
    }

    private void completed(final DataSpec dataSpec, final long bytes) {
        if (eventHandler != null && listener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadCompleted(dataSpec, bytes);
                }
            });
        }
    }

    private void error(final DataSpec dataSpec, final IOException e) {
        if (eventHandler != null && listener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadError(dataSpec, e);
                }
            });
        }
    }
}
