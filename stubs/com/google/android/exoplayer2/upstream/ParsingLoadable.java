// Stand-in for ExoPlayer 2.5's upstream.ParsingLoadable: loads a URI through a DataSource and parses it.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable<T> {

    public interface Parser<T> {

        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final Parser<? extends T> parser;
    private long bytesLoaded;

    public ParsingLoadable(DataSource dataSource, Uri uri, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.dataSpec = new DataSpec(uri);
        this.parser = parser;
    }

    public DataSpec getDataSpec() {
        return dataSpec;
    }

    public long bytesLoaded() {
        return bytesLoaded;
    }

    /**
     * Opens the source, parses what it reads and closes it; the parsed value is returned.
     */
    public T load() throws IOException {
        InputStream in = new InputStream() {
            private final byte[] single = new byte[1];

            @Override
            public int read() throws IOException {
                return read(single, 0, 1) == -1 ? -1 : (single[0] & 0xFF);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int read = dataSource.read(buffer, offset, length);
                if (read > 0) {
                    bytesLoaded += read;
                }
                return read;
            }
        };
        // This stub returns the parsed value and has no cancellation, unlike ExoPlayer, where load
        // returns nothing and the value comes from getResult.
        try {
            dataSource.open(dataSpec);
            Uri uri = dataSource.getUri() != null ? dataSource.getUri() : dataSpec.uri;
            return parser.parse(uri, in);
        } finally {
            dataSource.close();
        }
    }
}
