package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;
import android.net.Uri;

import com.sollaza.sdk.lib.an.exoplayer.datasource.AscendonHttpDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.datasource.LocalDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.datasource.TlsAscendonHttpDataSourceFactory;
import com.sollaza.sdk.lib.an.exoplayer.manifest.AscendonDashManifest;
import com.sollaza.sdk.lib.an.exoplayer.parser.AscendonDashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import sdk.contentdirect.common.utilities.PackageHelper;

/**
 * The data sources and the manifest loader that DASH playback and downloads are built on.
 */
public class DashDependencyProvider
{
    /**
     * Reads a downloaded manifest: the manifest URL is mapped to its file in the download's folder.
     */
    public DataSource.Factory getManifestLocalStoreSourceFactory(Context context)
    {
        return new LocalDataSourceFactory(getUserAgent(context), null, new DashManifestUrlToLocalPathTranslator(context));
    }

    public HttpDataSource.Factory getHttpDataSourceFactory(Context context)
    {
        return new AscendonHttpDataSourceFactory(getUserAgent(context), null);
    }

    public HttpDataSource.Factory getTlsHttpDataSourceFactory(Context context)
    {
        return new TlsAscendonHttpDataSourceFactory(getUserAgent(context), null);
    }

    public DashManifestDownloader getManifestDownloader(Context context)
    {
        return new DashManifestDownloader();
    }

    private static String getUserAgent(Context context)
    {
        return Util.getUserAgent(context, PackageHelper.getApplicationName(context));
    }

    /**
     * Loads a DASH manifest and parses it, with its DASH profile.
     */
    public static class DashManifestDownloader
    {
        public AscendonDashManifest downloadAndParseManifest(DataSource.Factory dataSourceFactory, String manifestUrl) throws IOException
        {
            // The parser builds an AscendonDashManifest for every manifest it parses.
            return (AscendonDashManifest) new ParsingLoadable<DashManifest>(dataSourceFactory.createDataSource(), Uri.parse(manifestUrl),
                    new AscendonDashManifestParser()).load();
        }
    }
}
