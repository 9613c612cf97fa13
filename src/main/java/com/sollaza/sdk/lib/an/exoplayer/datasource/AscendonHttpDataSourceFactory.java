package com.sollaza.sdk.lib.an.exoplayer.datasource;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes the HTTP data sources that streams, manifests and captions are fetched with. A source
 * reports its transfers to the listener (the bandwidth meter), or to nothing when it is null.
 */
public class AscendonHttpDataSourceFactory implements HttpDataSource.Factory
{
    protected final String userAgent;
    protected final TransferListener<Object> listener;

    public AscendonHttpDataSourceFactory(String userAgent, TransferListener<Object> listener)
    {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource()
    {
        return new DefaultHttpDataSource(userAgent, null, listener);
    }
}
