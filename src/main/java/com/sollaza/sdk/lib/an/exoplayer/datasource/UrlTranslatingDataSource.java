/*
 * Serves ExoPlayer reads from a local file while presenting the HttpDataSource interface. open
 * passes the requested URI string through the injected translator and opens the resulting path as
 * a FileInputStream. It also records the requested position and length from the DataSpec. Each
 * read first discards bytes up to that position through skipToRequestedPosition, then readInternal
 * copies data, capping it at the declared length and counting bytesRead. close shuts the stream,
 * clears the per-open state and reports the end of the transfer, so open, read and close run in
 * that order on one instance. The skip buffer is shared across instances through a static atomic
 * reference.
 */
package com.sollaza.sdk.lib.an.exoplayer.datasource;

import android.net.Uri;
import android.util.Log;

import com.cd.sdk.lib.interfaces.ITranslator;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Predicate;
import com.google.android.exoplayer2.util.Util;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.regex.Pattern;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

public class UrlTranslatingDataSource implements HttpDataSource {
    
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;
    
    private static final Pattern contentRangePattern = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");
    /**
     * Holds one reusable 4096-byte skip buffer for all instances; getAndSet(null) hands it to one
     * caller at a time, and a caller that finds the slot empty allocates its own.
     */
    private static final AtomicReference<byte[]> recycledBuffer = new AtomicReference<>();
    private final Predicate<String> contentTypePredicate;
    private final TransferListener<? super UrlTranslatingDataSource> transferListener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final String userAgent;
    /**
     * Every access to this map in this class locks on the map itself.
     */
    private final HashMap<String, String> requestProperties;
    private final boolean allowCrossProtocolRedirects;
    private final ITranslator<String, String> urlTranslator;
    
    private DataSpec dataSpec;
    private HttpURLConnection connection;
    private InputStream inputStream;
    /**
     * Set only once a stream exists, so close reports onTransferEnd exactly once per successful
     * open and never after a failed one.
     */
    private boolean opened;
    /**
     * Counts bytes discarded toward requestedPosition; the skip loop runs until the two are equal.
     */
    private long bytesSkipped;
    private long requestedPosition;
    /**
     * Counts bytes handed back to callers of read, measured from requestedPosition rather than
     * from the start of the file.
     */
    private long bytesRead;
    /**
     * Taken from the DataSpec; -1 means the length is unknown and reads run until the file ends.
     */
    private long contentLength;

    public UrlTranslatingDataSource(String userAgent, Predicate<String> contentTypePredicate, ITranslator<String, String> urlTranslator) {
        this(userAgent, contentTypePredicate, (TransferListener<? super UrlTranslatingDataSource>)null, urlTranslator);
    }

    public UrlTranslatingDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener<? super UrlTranslatingDataSource> listener, ITranslator<String, String> urlTranslator) {
        this(userAgent, contentTypePredicate, listener, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS, urlTranslator);
    }

    public UrlTranslatingDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener<? super UrlTranslatingDataSource> listener, int connectTimeoutMillis,
                                    int readTimeoutMillis, ITranslator<String, String> urlTranslator) {
        this(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, false, urlTranslator);
    }

    public UrlTranslatingDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener<? super UrlTranslatingDataSource> listener, int connectTimeoutMillis,
                                    int readTimeoutMillis, boolean allowCrossProtocolRedirects, ITranslator<String, String> urlTranslator) {
        // checkNotEmpty rejects a null or empty user agent at construction.
        this.userAgent = Assertions.checkNotEmpty(userAgent);
        this.contentTypePredicate = contentTypePredicate;
        this.transferListener = listener;
        this.requestProperties = new HashMap<>();
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.urlTranslator = urlTranslator;
    }

    public Uri getUri() {
        return this.dataSpec != null ? this.dataSpec.uri : null;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return this.connection == null ? null : this.connection.getHeaderFields();
    }

    public void setRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (this.requestProperties) {
            this.requestProperties.put(name, value);
        }
    }

    public void clearRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (this.requestProperties) {
            this.requestProperties.remove(name);
        }
    }

    public void clearAllRequestProperties() {
        synchronized (this.requestProperties) {
            this.requestProperties.clear();
        }
    }

    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // Counters are reset before the translation so a new open never inherits progress from a
        // previous one, even if it fails.
        this.dataSpec = dataSpec;
        this.bytesRead = 0L;
        this.bytesSkipped = 0L;
        
        // The file is not seeked here; the first read reaches this position by reading and
        // discarding bytes.
        requestedPosition = dataSpec.position;
        Uri uri = dataSpec.uri;      
        
        // A missing translation is logged and the open fails with a TYPE_OPEN exception.
        String filePath = this.urlTranslator.translate( uri.toString());
        
        // A null or empty translation fails the open before any file is touched, leaving opened
        // false.
        if(Strings.isNullOrEmpty(filePath))
		{
			SdkLog.getLogger().log(Level.SEVERE, "Unable to find translation for uri: " + uri.toString());
			throw new HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN);

		}
        
        // The returned length is the DataSpec's length as given, -1 included, not the size of the
        // file.
        contentLength = dataSpec.length;
        
        try
        {
        	this.inputStream = new FileInputStream(filePath);
        }
        catch (IOException ex)
        {
        	SdkLog.getLogger().log(Level.SEVERE, "error creating file stream", ex); 
        	throw new HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        
        
        // Marked open only after the stream is created, so a FileInputStream failure never leads
        // to onTransferEnd.
        this.opened = true;
        if (this.transferListener != null) {
            this.transferListener.onTransferStart(this, dataSpec);
        }

        return contentLength;
    }

    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // Once bytesSkipped equals requestedPosition, this call does nothing, so only the
            // first read pays the skip cost. An EOF or interruption during the skip surfaces as a
            // TYPE_READ exception.
            this.skipToRequestedPosition();
            return this.readInternal(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, this.dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    public void close() throws HttpDataSourceException {
        try {
            if (this.inputStream != null) {
                maybeTerminateInputStream(this.connection, this.bytesRemaining());

                try {
                    this.inputStream.close();
                } catch (IOException e) {
                    throw new HttpDataSourceException(e, this.dataSpec, HttpDataSourceException.TYPE_CLOSE);
                }
            }
        } finally {
            // Done in finally so a failing stream close still leaves the instance clean for the
            // next open and the listener still hears the end.
            this.inputStream = null;
            this.closeConnection();
            if (this.opened) {
                this.opened = false;
                if (this.transferListener != null) {
                    this.transferListener.onTransferEnd(this);
                }
            }

        }

    }

    protected final long bytesRemaining() {
        // An unknown length (-1) passes through unchanged; otherwise, for example, a length of
        // 10000 with 2500 bytes read gives 7500.
        return this.contentLength == -1L ? this.contentLength : this.contentLength - this.bytesRead;
    }

    private void skipToRequestedPosition() throws IOException {
        if (this.bytesSkipped != this.requestedPosition) {
            byte[] skipBuffer = recycledBuffer.getAndSet((byte[])null);
            if (skipBuffer == null) {
                skipBuffer = new byte[4096];
            }

            while(this.bytesSkipped != this.requestedPosition) {
                // Each pass asks for at most the buffer size: requestedPosition 10000 is reached
                // in chunks of 4096, 4096 and 1808 when the file returns full chunks.
                int readLength = (int) Math.min(this.requestedPosition - this.bytesSkipped, skipBuffer.length);
                int read = this.inputStream.read(skipBuffer, 0, readLength);
                // Checked after every blocking read so an interrupted loading thread stops
                // skipping instead of running to the target position.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }

                // A file shorter than the requested position ends the skip with EOFException.
                if (read == -1) {
                    throw new EOFException();
                }

                this.bytesSkipped += (long)read;
                // Discarded bytes are reported to the listener as transferred, just like bytes
                // returned by read.
                if (this.transferListener != null) {
                    this.transferListener.onBytesTransferred(this, read);
                }
            }

            // The buffer is put back only after a complete skip; if an exception escapes, the
            // shared slot stays empty and the next caller allocates a new one.
            recycledBuffer.set(skipBuffer);
        }
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 without consulting the length or the stream.
        if (readLength == 0) {
            return 0;
        } else {
            if (this.contentLength != -1L) {
                // With a known length, for example 1000 bytes left and readLength 4096, the
                // request shrinks to 1000; when nothing is left, -1 ends the stream without
                // reading the file.
                long bytesRemaining = this.contentLength - this.bytesRead;
                if (bytesRemaining == 0L) {
                    return -1;
                }

                readLength = (int)Math.min((long)readLength, bytesRemaining);
            }

            int read = this.inputStream.read(buffer, offset, readLength);
            if (read == -1) {
                // Running out of file before the declared length is an error only when a length
                // was given; with an unknown length, -1 is the normal end.
                if (this.contentLength != -1L) {
                    throw new EOFException();
                } else {
                    return -1;
                }
            } else {
                this.bytesRead += (long)read;
                if (this.transferListener != null) {
                    this.transferListener.onBytesTransferred(this, read);
                }

                return read;
            }
        }
    }

    // On API 19 and 20, signals an unexpected end of input on the platform okhttp stream when unread data remains.
    private static void maybeTerminateInputStream(HttpURLConnection connection, long bytesRemaining) {
        if (Util.SDK_INT == 19 || Util.SDK_INT == 20) {
            try {
                InputStream inputStream = connection.getInputStream();
                // With an unknown remainder, one byte is probed; if the stream is already at its
                // end there is nothing to terminate.
                if (bytesRemaining == -1L) {
                    if (inputStream.read() == -1) {
                        return;
                    }
                } else if (bytesRemaining <= 2048L) {
                    return;
                }

                String className = inputStream.getClass().getName();
                // Only these two platform stream classes are handled; their superclass's
                // unexpectedEndOfInput is invoked through reflection.
                if (className.equals("com.android.okhttp.internal.http.HttpTransport$ChunkedInputStream")
                        || className.equals("com.android.okhttp.internal.http.HttpTransport$FixedLengthInputStream")) {
                    Class<?> superclass = inputStream.getClass().getSuperclass();
                    Method unexpectedEndOfInput = superclass.getDeclaredMethod("unexpectedEndOfInput");
                    unexpectedEndOfInput.setAccessible(true);
                    unexpectedEndOfInput.invoke(inputStream);
                }
            } catch (Exception e) {
                ;
            }
        }

    }

    private void closeConnection() {
        if (this.connection != null) {
            try {
                // A failure to disconnect is only logged, and the field is cleared either way.
                this.connection.disconnect();
            } catch (Exception e) {
                Log.e("DefaultHttpDataSource", "Unexpected error while disconnecting", e);
            }

            this.connection = null;
        }

    }
}
