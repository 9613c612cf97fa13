/*
 * Maps a remote DASH manifest URL to the local manifest path of its stored download, looking the
 * record up by content URL.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;

import com.cd.sdk.lib.interfaces.ITranslator;

import sdk.contentdirect.common.Strings;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.tables.DashDownloadTable;

public class DashManifestUrlToLocalPathTranslator
        implements ITranslator<String, String> {

    private final Context appContext;

    public DashManifestUrlToLocalPathTranslator(final Context context) {
        // Keeps the application context instead of the one passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public String translate(final String manifestUrl) {
        if (Strings.isNullOrEmpty(manifestUrl)) {
            throw new IllegalArgumentException("Manifest url to translate cannot be empty or null");
        }
        if (!manifestUrl.startsWith("http://") && !manifestUrl.startsWith("https://")) {
            return manifestUrl;
        }
        PersistentDashDownload persistentDashDownload = DashDownloadTable.retrieveByContentUrl(
                this.appContext.getApplicationContext(),
                manifestUrl
        );
        // Returns null when no download record matches the URL.
        return persistentDashDownload != null ? persistentDashDownload.getManifestLocalPath() : null;
    }

}
