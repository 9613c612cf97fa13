/*
 * Serves one MP4 fragment at a time from memory, using a buffer that the native bridge fills for
 * the requested URI path. open fetches the fragment into a pooled ByteBuffer paired with its valid
 * byte count. read then copies bytes out sequentially, advancing readOffset, and close returns the
 * buffer to the pool. Calls must come in the order open, read, close: read uses the fragment that
 * open stored. Requests whose path ends in "manifest" fetch nothing.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.playback;

import android.net.Uri;
import android.util.Pair;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Data source that serves MP4 fragments retrieved through the native bridge.
 */
public final class Mp4DataSource implements DataSource {

    private String logTag = "MP4DataSource";
    private MP4Manifest mp4Manifest;
    /**
     * first is the pooled buffer, second is how many of its bytes are valid fragment data; null
     * until a fragment has been retrieved.
     */
    private Pair<ByteBuffer, Integer> fragmentData = null;
    /**
     * Count of bytes of the current fragment already returned by read.
     */
    private int readOffset = 0;
    private Uri uri;
    private DRMContentImpl content;

    public Mp4DataSource(DRMContentImpl contentImp) {
        this.content = contentImp;
        // The cast requires the content's manifest handler to wrap an MP4Manifest.
        mp4Manifest = (MP4Manifest) ((ManifestHandler) content.getMediaManifest()).getSelf();
    }

    // DataSource implementation

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Cleared first so that an earlier fragment's buffer and position never carry into this
        // request.
        fragmentData = null;
        readOffset = 0;
        uri = dataSpec.uri;
        // The check ignores case, so "/Manifest" also matches, and the spec's own length is
        // returned unchanged.
        if (uri.getPath().toLowerCase().endsWith("manifest")) {
            // Manifest requests load nothing from the native bridge
            return dataSpec.length;
        }
        long bytesToRead = -1;
        // HTTP caching is switched on only for the calling thread; the finally block switches it
        // off whether retrieval returns or throws.
        if (content.isDownloadAndPlay()) {
            DRMAgentNativeBridge.enableHTTPCachingForThread();
        }
        try {
            fragmentData = MP4NativeBridge.retrieveFragment(mp4Manifest, uri.getPath(), true);
            ((Buffer) fragmentData.first).rewind();
            // The length reported to the caller is the fragment's size, not the length in the
            // DataSpec.
            bytesToRead = fragmentData.second;
        } catch (DRMAgentException e) {
            // Agent errors are logged with their DRMError code and rethrown as IOException with
            // the original as cause.
            DRMAgentLogger.e(logTag, "Error while retrieving fragment: " + e.getMessage() + " (" + e.getDRMError() + ")", e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);
        } catch (InterruptedIOException e) {
            // The thread's interrupt flag is restored before a DRMAgentException carrying
            // DRMError.INTERRUPTED is thrown.
            Thread.currentThread().interrupt();
            throw new DRMAgentException("Interrupted while retrieving fragment: " + e.getMessage(), DRMError.INTERRUPTED);
        } catch (IOException e) {
            // This catch must come after the InterruptedIOException one, since that is a subclass;
            // other IOExceptions pass through unchanged.
            throw e;
        } catch (Exception e) {
            DRMAgentLogger.e(logTag, "Error while retrieving fragment: " + e.getMessage(), e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);
        } finally {
            if (content.isDownloadAndPlay()) {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }
        return bytesToRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (fragmentData != null && fragmentData.first != null) {
            ObjectPool.getByteBufferPool().release(fragmentData.first);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Example: with 1000 valid bytes, readOffset 800 and readLength 4096, 200 bytes are
        // copied, readOffset becomes 1000 and the next call returns -1.
        if (readOffset >= fragmentData.second) {
            return -1;
        }
        int bytesToRead = Math.min(readLength, fragmentData.second - readOffset);
        fragmentData.first.get(buffer, offset, bytesToRead);
        readOffset += bytesToRead;
        return bytesToRead;
    }
}
