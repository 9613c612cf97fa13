// Stand-in for ExoPlayer 2.5's upstream.DataSource: a readable source of bytes, opened per DataSpec.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /**
     * Opens the source and returns the number of bytes that can be read, or -1 if unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes, returning the number read or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
