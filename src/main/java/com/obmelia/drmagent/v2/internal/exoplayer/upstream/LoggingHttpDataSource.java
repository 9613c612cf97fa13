/*
 * Wraps the library's HTTP data source to log each connection's URL, byte range and bytes read
 * against the reported length when verbose logging is on; opening and reading are otherwise
 * delegated unchanged. open() sets the counters, read() adds to them and close() clears them.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.upstream;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.DefaultHttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

public class LoggingHttpDataSource extends DefaultHttpDataSource {
    /**
     * Sum of the positive read results since the last close.
     */
    private int bytesRead;
    private DataSpec dataSpec;

    private long contentLength;
    private String tag = "InsideDefaultHttpDataSource";

    public LoggingHttpDataSource(String userAgent, TransferListener listener, int connectTimeoutMillis,
        int readTimeoutMillis) {
        super(userAgent, null, listener, connectTimeoutMillis, readTimeoutMillis);
    }

    @Override
    public void close() throws HttpDataSourceException {
        if (DRMAgentLogger.isLoggableV()) {
            DRMAgentLogger.v(tag, "Closing connection");
            if (dataSpec != null) {
                DRMAgentLogger.v(tag, "   URL:   " + dataSpec.uri);
            }

            DRMAgentLogger.v(tag, "   Bytes: " + bytesRead + "/" + contentLength);
        }

        super.close();
        DRMAgentLogger.v(tag, "Closed connection");
        // The counters are cleared only after super.close() returns, so a failing close leaves
        // them in place.
        bytesRead = 0;
        contentLength = 0;
        dataSpec = null;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;

        // the value is not used
        ConnectionOpener.ProxyDetails callback = DRMUtilities.customHttpRequestProviderCallback;
        contentLength = super.open(dataSpec);
        if (DRMAgentLogger.isLoggableV()) {
            DRMAgentLogger.v(tag, "Opened connection");
            DRMAgentLogger.v(tag, "   URL:        " + dataSpec.uri);
            if (dataSpec.length != -1L) {
                // The logged end is position plus length, so position 1000 with length 500 logs
                // 1000 -> 1500.
                DRMAgentLogger.v(tag, "   Byte Range: " + dataSpec.position + " -> " + (dataSpec.position + dataSpec.length));
            }

        }

        return contentLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        int read = super.read(buffer, offset, readLength);

        // End of input (-1) and zero-length reads are not counted.
        if (read > 0) {
            bytesRead += read;
        }

        return read;
    }
}
