package com.sollaza.sdk.lib.an.exoplayer.datasource;

import com.cd.sdk.lib.interfaces.ITranslator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Makes the data sources that downloaded content is played from: each one reads the file the
 * translator gives for the requested URL.
 */
public class LocalDataSourceFactory implements HttpDataSource.Factory
{
    private final String userAgent;
    private final TransferListener<Object> listener;
    private final ITranslator<String, String> urlTranslator;

    public LocalDataSourceFactory(String userAgent, TransferListener<Object> listener, ITranslator<String, String> urlTranslator)
    {
        this.userAgent = userAgent;
        this.listener = listener;
        this.urlTranslator = urlTranslator;
    }

    @Override
    public HttpDataSource createDataSource()
    {
        return new UrlTranslatingDataSource(userAgent, null, listener, urlTranslator);
    }
}
