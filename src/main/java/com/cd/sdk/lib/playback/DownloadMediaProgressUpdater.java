/*
 * Persists playback progress for one downloaded item. The constructor loads its record by database
 * id once, and each callback changes that in-memory record and writes it back through the shared
 * DownloadDataProvider.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.DownloadDataProvider;

public class DownloadMediaProgressUpdater implements IMediaProgressUpdater {
    static {
        DownloadMediaProgressUpdater.class.getSimpleName();
    }

    private DownloadDataProvider downloadDataProvider;
    private DownloadedInfo downloadedInfo;

    public DownloadMediaProgressUpdater(Context context, int dbId){
        // Uses the application context to get the shared provider instance.
        this.downloadDataProvider = DownloadDataProvider.getInstance(context.getApplicationContext());
        this.downloadedInfo = downloadDataProvider.getDownloadByDbId(dbId);
    }

    @Override
    public void updateContentProgress(long progressSeconds) {
        SdkLog.getLogger().log(Level.FINE, "Updated downloaded content progress for product: " + this.downloadedInfo.ProductName + " progress seconds: " + progressSeconds);
        downloadedInfo.ViewingComplete = false;
        // Saving progress also clears ViewingComplete, and the seconds are narrowed to int.
        downloadedInfo.PlaybackProgress = (int) progressSeconds;
        downloadDataProvider.updateDownload(this.downloadedInfo);
    }

    @Override
    public void contentStopped(Integer progressSeconds) {
        // Null or zero progress is not saved, so the last stored position stays.
        if(progressSeconds != null && progressSeconds > 0){
            updateContentProgress(progressSeconds);
        }

    }

    @Override
    public void contentViewingComplete() {
        SdkLog.getLogger().log(Level.FINE, "Updated to viewing completed");
        // Completion stores position 0 together with the complete flag.
        downloadedInfo.PlaybackProgress = 0;
        downloadedInfo.ViewingComplete = true;
        downloadDataProvider.updateDownload(this.downloadedInfo);
    }
}
