package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.file.SingleConnectionFileDownloader;
import sdk.contentdirect.common.throttle.MethodCallThrottle;
import sdk.contentdirect.common.utilities.BaseDownloadableListCoordinator;

/**
 * Downloads the items of a DASH download. Before the downloads, the size of each item that has
 * none yet is asked of the server, so that an interrupted file can be resumed.
 */
public class DownloadableItemListCoordinator extends BaseDownloadableListCoordinator {

    private final boolean fetchFileSizes;

    public DownloadableItemListCoordinator(Context context, List<IDownloadable> downloadableList, boolean fetchFileSizes) {
        super(context, downloadableList);
        this.fetchFileSizes = fetchFileSizes;
    }

    @Override
    protected void getFileSizes() {
        List<Exception> exceptions = new ArrayList<>();
        if (fetchFileSizes) {
            for (IDownloadable item : mDownloadableList) {
                if (getIsCancelled()) {
                    return;
                }
                if (item.getSizeInBytes() > 0) {
                    continue;
                }
                try {
                    item.setSizeInBytes(requestFileSize(item.getUrl()));
                } catch (IOException e) {
                    SdkLog.getLogger().log(Level.WARNING, "Unable to get the size of " + item.getUrl(), e);
                    exceptions.add(e);
                    mListener.onFileSizeErrored(item, e);
                }
            }
        }
        mListener.onFileSizeUpdateComplete(mDownloadableList, exceptions);
    }

    /**
     * Asks for the first byte only: the total size is in the Content-Range of a partial answer, or
     * is the length of a whole one.
     */
    private static long requestFileSize(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("Range", "bytes=0-0");
            int responseCode = connection.getResponseCode();
            String contentRange = connection.getHeaderField("Content-Range");
            if (responseCode == HttpURLConnection.HTTP_PARTIAL && contentRange != null && contentRange.contains("/")) {
                return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return Math.max(0, connection.getContentLengthLong());
            }
            throw new IOException("Response code " + responseCode + " for " + url);
        } catch (NumberFormatException e) {
            throw new IOException("Unexpected Content-Range for " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Keeps the item's downloaded bytes as the file grows, and stops the file's download once this
     * coordinator is cancelled.
     */
    @Override
    protected SingleConnectionFileDownloader.Listener getListener(final IDownloadable item) {
        return new SingleConnectionFileDownloader.Listener() {
            @Override
            public boolean isCancelled() {
                return getIsCancelled();
            }

            @Override
            public void onCancelled() {
                SdkLog.getLogger().log(Level.INFO, "Download of " + item.getUrl() + " cancelled");
            }

            @Override
            public void onDownloadedBytesUpdated(Long downloadedBytes) {
                item.setDownloadedBytes(downloadedBytes);
                onDownloadUpdate(item);
            }
        };
    }

    @Override
    protected MethodCallThrottle getMethodThrottle(int interval) {
        return new MethodCallThrottle(interval);
    }
}
