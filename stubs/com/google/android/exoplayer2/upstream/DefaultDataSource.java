// Stand-in for ExoPlayer 2.5's upstream.DefaultDataSource: reads file URIs from disk and hands other URIs to a base source.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.text.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultDataSource implements DataSource {

    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;

    private RandomAccessFile file;
    private Uri fileUri;
    private long bytesRemaining;
    private DataSource current;

    public DefaultDataSource(TransferListener<? super DataSource> listener, DataSource baseDataSource) {
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Only URIs with no scheme or the file scheme are read here, and every other URI goes to
        // the base source, unlike ExoPlayer, which also opens asset and content URIs with its own
        // sources.
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
            fileUri = dataSpec.uri;
            current = null;
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            return bytesRemaining;
        }
        current = baseDataSource;
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (current != null) {
            return current.read(buffer, offset, readLength);
        }
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        if (read > 0) {
            bytesRemaining -= read;
            if (listener != null) {
                listener.onBytesTransferred(this, read);
            }
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current != null ? current.getUri() : fileUri;
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            DataSource closing = current;
            current = null;
            closing.close();
            return;
        }
        if (file != null) {
            try {
                file.close();
            } finally {
                file = null;
                fileUri = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
