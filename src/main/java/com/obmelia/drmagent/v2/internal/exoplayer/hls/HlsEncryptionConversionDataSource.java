/*
 * Serves HLS playlists and media segments to the player, passing segment bytes through a native
 * converter. open() either returns playlist text (cached, or downloaded fresh) and registers any
 * key extensions in it, or opens the upstream segment, picks the encryption type from stored key
 * information, opens a native conversion and feeds it encrypted bytes until it can report the
 * plaintext length. read() then copies playlist bytes directly, or pulls converted bytes from
 * native code and refills it from upstream whenever none are ready. close() and resetState()
 * release the upstream and the native conversion. shutdown() may run on another thread and
 * interrupts the thread that open() recorded, with lock guarding both sides.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.streaming.hls.HlsManifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance handles one open/read/close cycle at a time; resetState() clears the per-request
 * fields so the instance can be opened again.
 */
public class HlsEncryptionConversionDataSource implements DataSource, DRMContentImpl.Listener {

    /**
     * Shared by every instance. It starts false, a legacy playlist download sets it, and later
     * downloads see it set and mark the resolver's longPlaylist flag. resetConverter() and legacy
     * construction clear it again.
     */
    private static AtomicBoolean converterUsed = new AtomicBoolean(false);

    private final DataSource upstream;
    /**
     * Staging area of 262144 bytes for encrypted data read from upstream before it is handed to
     * the native converter.
     */
    private final byte[] buffer;
    private long totalBytes;
    /**
     * Encrypted bytes still to read from upstream for the current segment. A value of -1 means the
     * length is unknown, and then fillEncryptedBuffer reads a full buffer each time.
     */
    private long encryptedAvailable;
    /**
     * Plaintext bytes still to return, as reported by the native converter and reduced in read().
     * A value of -1 means unknown and turns off the end-of-data check; 0 or less means the segment
     * is used up.
     */
    private long plainAvailable;

    /**
     * Handle returned by nativeConversionOpen for the current segment and passed to every other
     * native call; resetState() sets it back to 0.
     */
    private long nativeHandle;
    private long conversionId;

    private DataSpec dataSpec;
    protected DRMContentImpl content;
    /**
     * Non-null only while a playlist is being served; read() checks it first to choose the
     * playlist path over the conversion path.
     */
    private byte[] playlistBytes;
    /**
     * Position within playlistBytes, or the count of plaintext bytes delivered when the segment
     * length is known; close() also logs it.
     */
    private int bytesRead = 0;
    /**
     * Guards shutdownRequested and readingThread between shutdown() on another thread and
     * open()/close() on the reading thread.
     */
    public Lock lock = new ReentrantLock();
    /**
     * Held weakly so that a finished reader thread can still be collected; open() sets it and
     * close() drops it.
     */
    public WeakReference<Thread> readingThread;
    /**
     * Once shutdown() sets this flag it is never cleared here, so every later open() fails with
     * IOException.
     */
    private boolean shutdownRequested;
    private boolean drmEnabled;
    private long openTimeMillis;

    /**
     * Chosen per segment in open() from the key information and sent as its int value to every
     * native call; resetState() sets it back to ENVELOPE.
     */
    private EncryptionType encryption = EncryptionType.ENVELOPE;
    boolean upstreamOpened;
    /**
     * Read once from NativePlayerConfig at construction; when true, conversionSettings is created
     * with peekEnabled off.
     */
    final boolean legacyConversion;
    HlsPlaylist2.PlaylistUrlResolver conversionSettings;

    @Override
    public final void shutdown() {
        // Holding the lock keeps the flag and the interrupt from interleaving with open()
        // recording its thread. Either open() sees the flag and throws, or its recorded thread
        // gets interrupted.
        lock.lock();
        try {
            shutdownRequested = true;
            if (readingThread != null) {
                Thread thread = readingThread.get();
                if (thread != null) {
                    DRMAgentLogger.v("HlsEncryptionConversionDataSource", "Executing thread found, interrupting");
                    thread.interrupt();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void resetConverter() {
        // Clears the flag for every instance, so the next legacy playlist download sets
        // longPlaylist to false again.
        converterUsed.set(false);
    }

    HlsEncryptionConversionDataSource(final DataSource upstream, final DRMContentImpl content) {
        this.upstream = upstream;
        this.content = content;
        this.buffer = new byte[262144];
        this.nativeHandle = 0L;
        // The conversion id comes from the session and is prepared natively before any open(); the
        // DRM flag is fixed for the life of the instance.
        this.conversionId = content.getSessionInfo().getConversionId();
        nativeConversionSetup(conversionId);
        this.drmEnabled = content.isDrmEnabled();

        content.addListener(this);
        // The config value is unboxed, so an absent (null) value would throw NullPointerException.
        legacyConversion = (Boolean) NativePlayerConfig.get(NativePlayerConfig.ConfigKey.Conversion.LEGACY_CONVERSION);
        if (legacyConversion) {
            converterUsed.set(false);
            conversionSettings = new HlsPlaylist2.PlaylistUrlResolver();
            conversionSettings.peekEnabled = false;
        }
    }


    private native void nativeConversionSetup(final long conversionId);

    /**
     * The length hint is the trimmed encrypted length, or -1 when unknown. The header and IV are
     * null and the header length is 0 unless KRYPTON key information was found.
     */
    private native long nativeConversionOpen(final long conversionId, final long lengthHint, final byte[] headerData, final int headerLen, final int encryptionType, final byte[] iv, final DRMContent content);

    private native void nativeConversionAddBytes(final long handle, final byte[] data, final int offset, final int length, final int encryptionType);

    /**
     * open() calls this after each chunk of bytes is added and loops until the result is non-zero.
     */
    private native long nativeConversionResolveLen(final long handle, final int encryptionType);

    /**
     * read() treats a negative result as "needs more encrypted input" and a non-negative one as
     * the number of bytes delivered.
     */
    private native int nativeConversionRead(final long handle, final byte[] buffer, final int offset, final int length, final int encryptionType);

    private native void nativeConversionClose(final long handle, final int encryptionType);


    /**
     * Reads the whole upstream response into playlistBytes and totalBytes and returns its length.
     * upstreamOpened is set before the open call, so close() still closes upstream if open throws.
     */
    private int downloadPlaylist(final DataSpec dataSpec) throws IOException {
        DRMAgentLogger.v("HlsEncryptionConversionDataSource", "Downloading playlist for: " + dataSpec.uri);

        upstreamOpened = true;
        upstream.open(dataSpec);
        int total = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The pooled array is requested at 16384 bytes, which covers both read sizes used below;
        // the finally block returns it to the pool even when a read throws.
        byte[] buf = ObjectPool.getByteArrayPool().obtainSized(16384);

        try {
            int read = upstream.read(buf, 0, 8192);
            while (read != -1) {
                total += read;
                baos.write(buf, 0, read);
                read = upstream.read(buf, 0, 16384);
            }

            playlistBytes = baos.toByteArray();
            totalBytes = total;
            // Checks that the count summed from the reads matches the length of the copied array.
            Preconditions.checkArgument(total == playlistBytes.length);
        } finally {
            ObjectPool.getByteArrayPool().release(buf);
        }
        return total;
    }

    /**
     * Reads at most one buffer of encrypted bytes from upstream and passes them to the native
     * converter, returning the upstream count. It returns -1 when the known remaining length is 0
     * or the thread is interrupted. Example: with encryptedAvailable at 300000, the first call
     * reads up to 262144 bytes and leaves 37856 for the next call.
     */
    private int fillEncryptedBuffer() throws IOException {
        final int amountToRead;
        if (encryptedAvailable == -1L) {
            amountToRead = buffer.length;
        } else {
            amountToRead = (int) Math.min(encryptedAvailable, buffer.length);
        }

        if (amountToRead > 0) {
            // On interrupt it resets all state, closing the native conversion, and returns -1
            // instead of throwing.
            if (Thread.currentThread().isInterrupted()) {
                DRMAgentLogger.v("HlsEncryptionConversionDataSource",
                    "Interrupted while fetching encrypted bytes, will error out");
                resetState();
                return -1;
            }
            int read = upstream.read(buffer, 0, amountToRead);
            if (read > 0) {
                // An unknown length (-1) is left unchanged, so reading goes on until upstream
                // itself returns -1.
                if (encryptedAvailable != -1L) {
                    encryptedAvailable -= read;
                }
                nativeConversionAddBytes(nativeHandle, buffer, 0, read, encryption.getValue());
            }
            return read;
        }
        return -1;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Returns the playlist length or the plaintext segment length. The calling thread is
        // recorded before the shutdown check, so a later shutdown() can interrupt it.
        this.dataSpec = dataSpec;
        this.openTimeMillis = System.currentTimeMillis();
        int playlistLength = -1;
        String url = this.dataSpec.uri.toString();
        DRMAgentLogger.v("HlsEncryptionConversionDataSource", "Downloading requested for: " + url);

        lock.lock();
        try {
            readingThread = new WeakReference<Thread>(Thread.currentThread());
            if (shutdownRequested) {
                DRMAgentLogger.w("HlsEncryptionConversionDataSource",
                    "Shutdown in background, will not open connection");
                throw new IOException("Shutdown in background, will not open connection");
            }
        } finally {
            lock.unlock();
        }
        throwIfInterrupted();

        // Any URL containing .m3u8 is served as a playlist; every other URL is treated as a media
        // segment.
        if (url.contains(".m3u8")) {
            HlsManifest manifest = (HlsManifest) this.content.getMediaManifest();
            HlsPlaylist2 playlist = manifest.getPlaylist();
            // For a playlist not flagged as variant, the child playlist matching the URL is used
            // when found; otherwise the top playlist itself is used.
            if (!playlist.isVariant) {
                HlsPlaylist2 subPlaylist = playlist.findByUrl(url);
                if (subPlaylist != null) {
                    playlist = subPlaylist;
                }
            }
            // Non-live content whose playlist is ready reuses its text without a request. Live
            // content, or a playlist not yet ready, is downloaded, and the new text replaces the
            // stored text after playlist.reset().
            if (!this.content.isLive() && playlist.isReady()) {
                this.playlistBytes = playlist.playlistText.getBytes();
                playlistLength = this.playlistBytes.length;
                this.totalBytes = playlistLength;
            } else {
                if ((Boolean) NativePlayerConfig.get(NativePlayerConfig.ConfigKey.Conversion.LEGACY_CONVERSION)) {
                    // getAndSet means only the first legacy download after a reset sees false;
                    // each later one marks longPlaylist. The request goes to the resolved URL and
                    // keeps the original positions, length, key and flags.
                    boolean hasCrossed = converterUsed.getAndSet(true);
                    conversionSettings.longPlaylist = hasCrossed;
                    URL ourputURL = conversionSettings.resolve(new URL(url));
                    this.dataSpec = new DataSpec(Uri.parse(ourputURL.toString()),
                        this.dataSpec.absoluteStreamPosition, this.dataSpec.position, this.dataSpec.length,
                        this.dataSpec.key, this.dataSpec.flags);
                }
                playlistLength = downloadPlaylist(this.dataSpec);
                byte[] bytes = this.playlistBytes;
                playlist.reset();

                // new String decodes the bytes with the platform default charset.
                playlist.playlistText = new String(bytes);
            }


            // Key extensions are parsed each time the playlist is served and registered for the
            // session against the requested URL, so later segment opens can look them up.
            if (this.drmEnabled) {
                if (playlistLength != -1) {
                    try {
                        KeyExtensionsParserCallback parser = new KeyExtensionsParserCallback();

                        playlist.accept(parser);

                        if (parser.hasKeyExtensions()) {
                            this.content.getKeyExtensionManager()
                                .registerKeyExtensions(this.content.getSessionID(), parser.getKeyExtensions(), url);
                        }
                    } catch (DRMAgentException e) {
                        // DRMAgentException passes through unchanged; any other parse failure is
                        // wrapped as UNEXPECTED_CONTENT_ERROR.
                        throw e;
                    } catch (Exception e) {
                        throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
                    }
                }
            }

            return playlistLength;
        } else {
            byte[] drmHeader = null;
            int drmHeaderLen = 0;
            byte[] iv = null;

            if (this.drmEnabled) {
                String requestUrl = url;

                // For a bounded range the lookup key gets the start position appended, so a range
                // starting at 1024 of seg.ts is looked up as seg.ts@1024.
                if (this.dataSpec.length != -1L) {
                    requestUrl = url + "@" + this.dataSpec.position;
                }

                KeyExtensionManager.KeyInformation keyInformation = this.content.getKeyExtensionManager().getKeyInformation(requestUrl);
                if (keyInformation != null) {
                    // Only KRYPTON key information changes the encryption type and supplies a
                    // header and IV, which must be non-empty and exactly 16 bytes. Other headless
                    // types keep ENVELOPE with no header.
                    if (keyInformation.headlessType == KeyExtensionManager.HeadlessType.KRYPTON) {
                        this.encryption = EncryptionType.KRYPTON;
                        drmHeader = keyInformation.drmHeader;
                        drmHeaderLen = keyInformation.drmHeader.length;
                        iv = keyInformation.iv;
                        if (drmHeaderLen <= 0) {
                            throw new DRMAgentException("Invalid length for drmheader.", DRMError.DRM_INVALID_HEADER);
                        }
                        if (iv.length != 16) {
                            throw new DRMAgentException("Invalid length for IV - it must be 16 bytes; received " + iv.length + ".", DRMError.DRM_INVALID_KEY_MATERIAL);
                        }
                    }
                } else {
                    DRMAgentLogger.e("HlsEncryptionConversionDataSource", "Could not find key information for " + requestUrl);
                    // With no key information found, the segment is converted as NONE.
                    this.encryption = EncryptionType.NONE;
                }
            }

            try {
                this.upstreamOpened = true;
                this.encryptedAvailable = this.upstream.open(this.dataSpec);
                // For DRM-enabled .ts segments the length is cut down to whole 188-byte transport
                // stream packets, e.g. 1000 becomes 940; the trailing partial packet is never read
                // from upstream.
                boolean notMultipleOf188 = this.encryptedAvailable % 188L != 0L;
                boolean isTSContent = this.dataSpec.uri.toString().contains(".ts");
                if (notMultipleOf188 && isTSContent && this.drmEnabled) {
                    DRMAgentLogger.d("HlsEncryptionConversionDataSource", "Content is not a multiple of 188, simply reducing size ...");
                    this.encryptedAvailable = this.encryptedAvailable - (this.encryptedAvailable % 188L);
                }
                this.totalBytes = this.encryptedAvailable;
            } catch (InterruptedIOException e2) {
                // Sets the thread's interrupt status again before reporting the failure as
                // DRMAgentException with INTERRUPTED.
                Thread.currentThread().interrupt();
                DRMAgentLogger.e("HlsEncryptionConversionDataSource",
                    "Interrupted while opening datasource: " + e2.getMessage(), e2);
                throw new DRMAgentException("Interrupted while opening datasource: " + e2.getMessage(),
                    DRMError.INTERRUPTED);
            } catch (IOException e3) {
                DRMAgentLogger.e("HlsEncryptionConversionDataSource", "Error while opening datasource: " + e3.getMessage(), e3);
                throw e3;
            }

            throwIfInterrupted();
            this.nativeHandle = this.nativeConversionOpen(this.conversionId, this.encryptedAvailable, drmHeader, drmHeaderLen, this.encryption.getValue(), iv, this.content);
            long segmentLength;
            // Feeds encrypted chunks until the converter can state the plaintext length; if
            // upstream ends first, open fails. A result of -1 (unknown) also ends the loop and is
            // returned as the length.
            do {
                throwIfInterrupted();
                int read = this.fillEncryptedBuffer();
                throwIfInterrupted();

                if (read >= 0) {
                    this.plainAvailable = this.nativeConversionResolveLen(this.nativeHandle, this.encryption.getValue());
                } else {
                    throw new IOException("Encrypted source ended before plaintext length was known");
                }

                segmentLength = this.plainAvailable;
            } while (segmentLength == 0L);

            return segmentLength;
        }
    }

    /**
     * isInterrupted leaves the flag set, so later checks see the interrupt too.
     */
    private static void throwIfInterrupted() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            DRMAgentLogger.v("HlsEncryptionConversionDataSource", "Interrupted during download, will bail");
            throw new IOException("Interrupted during download, will bail");
        }
    }

    @Override
    public void close() throws IOException {
        Object[] closeLogArgs = new Object[4];
        closeLogArgs[0] = this.dataSpec == null ? "Not Available" : this.dataSpec.uri.toString();
        closeLogArgs[1] = Integer.valueOf(this.bytesRead);
        closeLogArgs[2] = Long.valueOf(this.totalBytes);
        closeLogArgs[3] = Long.valueOf(System.currentTimeMillis() - this.openTimeMillis);
        DRMAgentLogger.d("HlsEncryptionConversionDataSource", "Closing %s (%d of %d bytes after %d ms)", closeLogArgs);

        try {
            IOException closeException = null;
            try {
                if (this.upstream != null && this.upstreamOpened) {
                    this.upstream.close();
                }
            } catch (IOException e) {
                closeException = e;
            } finally {
                this.resetState();
            }

            if (closeException != null) {
                throw closeException;
            }
        } finally {
            this.lock.lock();
            try {
                this.readingThread.clear();
                this.readingThread = null;
            } finally {
                this.lock.unlock();
            }

        }

    }

    /**
     * Clears per-request fields and closes the native conversion so the instance can be opened
     * again. close() calls it, and so do the interrupt paths in read() and fillEncryptedBuffer().
     */
    private void resetState() {
        this.playlistBytes = null;
        this.bytesRead = 0;
        this.dataSpec = null;
        this.totalBytes = 0L;
        this.encryptedAvailable = 0L;
        this.plainAvailable = 0L;
        if (this.conversionId != 0L) {
            this.nativeConversionClose(this.nativeHandle, this.encryption.getValue());
            this.nativeHandle = 0L;
        }

        this.encryption = EncryptionType.ENVELOPE;
        this.upstreamOpened = false;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (this.playlistBytes != null) {
            int read = Math.min(this.playlistBytes.length - this.bytesRead, readLength);
            System.arraycopy(this.playlistBytes, this.bytesRead, buffer, offset, read);
            this.bytesRead += read;
            // Returns -1 once every playlist byte has been copied; for example, a 500-byte
            // playlist read in 4096-byte requests yields 500 and then -1. A zero-length request
            // also returns -1.
            return read == 0 ? -1 : read;
        } else if (this.plainAvailable != -1L && this.plainAvailable <= 0L) {
            return -1;
        } else {
            int read;
            // A negative native read means no plaintext is ready yet, so the loop adds another
            // chunk of encrypted bytes and retries. It throws IOException when upstream has
            // nothing more to give.
            while (true) {
                // On interrupt, upstream and native state are closed and -1 is returned instead of
                // throwing.
                if (Thread.currentThread().isInterrupted()) {
                    DRMAgentLogger.v("HlsEncryptionConversionDataSource",
                        "Interrupted while reading, will return no data (read)");
                    if (this.upstream != null && this.upstreamOpened) {
                        this.upstream.close();
                    }

                    this.resetState();
                    return -1;
                }

                read = this.nativeConversionRead(this.nativeHandle, buffer, offset, readLength, this.encryption.getValue());
                if (read >= 0) {
                    break;
                }

                if (Thread.currentThread().isInterrupted()) {
                    DRMAgentLogger.v("HlsEncryptionConversionDataSource",
                        "Interrupted while reading, will return no data (read)");
                    if (this.upstream != null && this.upstreamOpened) {
                        this.upstream.close();
                    }

                    this.resetState();
                    return -1;
                }

                if (this.fillEncryptedBuffer() <= 0) {
                    DRMAgentLogger.e("HlsEncryptionConversionDataSource", "FAILED TO READ FROM ENCRYPTED SOURCE: " + this.dataSpec.uri);
                    DRMAgentLogger.e("HlsEncryptionConversionDataSource", "ENC AVAIL:   " + this.encryptedAvailable);
                    DRMAgentLogger.e("HlsEncryptionConversionDataSource", "PLAIN AVAIL: " + this.plainAvailable);
                    throw new IOException("BAD BUFFERING");
                }
            }

            // The counters are updated only when the plaintext length is known.
            if (this.plainAvailable != -1L) {
                this.plainAvailable -= (long) read;
                this.bytesRead += read;
            }

            return read;
        }
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    /**
     * Integer codes sent to every native conversion call to select how segment bytes are handled.
     */
    private enum EncryptionType {
        ENVELOPE(0),
        KRYPTON(1),
        NONE(2);

        private final int value;

        EncryptionType(final int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
