package com.sollaza.sdk.lib.an.exoplayer.datasource;

import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import sdk.contentdirect.common.CustomSSLSocketFactory;
import sdk.contentdirect.common.SdkLog;

/**
 * The HTTP data sources that licences and download manifests are fetched with. Those servers take
 * TLS 1.1 or 1.2 only, which the platform enables by default from API 20 on; below that, HTTPS
 * connections are made through CustomSSLSocketFactory, which enables them.
 */
public class TlsAscendonHttpDataSourceFactory extends AscendonHttpDataSourceFactory
{
    private static final int FIRST_SDK_WITH_TLS_1_2 = 20;
    private static boolean tlsEnabled;

    public TlsAscendonHttpDataSourceFactory(String userAgent, TransferListener<Object> listener)
    {
        super(userAgent, listener);
        enableTls();
    }

    private static synchronized void enableTls()
    {
        if (tlsEnabled || Util.SDK_INT >= FIRST_SDK_WITH_TLS_1_2)
        {
            return;
        }
        try
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSSLSocketFactory());
            tlsEnabled = true;
        }
        catch (Exception e)
        {
            SdkLog.getLogger().log(Level.SEVERE, "Unable to enable TLS 1.1/1.2", e);
        }
    }
}
