// Stand-in for ExoPlayer 2.5's upstream.DataSpec: what a data source is asked to read (uri, byte range, POST body).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    /** The body to POST, or null for a GET. */
    public final byte[] postBody;
    public final long position;
    /** The number of bytes to read, or -1 to read to the end. */
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, null, 0, -1);
    }

    public DataSpec(Uri uri, byte[] postBody, long position, long length) {
        this.uri = uri;
        this.postBody = postBody;
        this.position = position;
        this.length = length;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + "]";
    }
}
