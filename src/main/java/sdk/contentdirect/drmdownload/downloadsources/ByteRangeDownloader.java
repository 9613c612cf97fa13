package sdk.contentdirect.drmdownload.downloadsources;

import android.os.Looper;
import android.os.StatFs;
import android.webkit.URLUtil;

import com.cd.sdk.lib.models.download.BaseDownloaderRequest;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderDeleteRequest;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.CommonUtils;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.StopWatch;
import sdk.contentdirect.common.base.DownloaderBase;
import sdk.contentdirect.common.models.DownloaderRequest;

/**
 * This class is responsible for downloading content over HTTP.  In this class
 * resuming, pausing, deleting, and downloading of content is all handled.
 */
public class ByteRangeDownloader extends DownloaderBase {
    /**
     * Tag returned by getLOG_TAG so base-class logging is labelled with this class's simple name.
     */
    private final String logTag = CDLog.makeLogTag(ByteRangeDownloader.class.getSimpleName());

    /**
     * Set only when run() executes off the main looper. pauseDownload and deleteDownload interrupt
     * it, and the read loop in downloadBytes polls its interrupt flag.
     */
    private Thread workerThread = null;
    /**
     * Kept until downloadBytes finishes with a paused status, which passes it to onPostExecute and
     * then clears it.
     */
    private BaseDownloaderRequest pauseRequest = null;

    public ByteRangeDownloader(DownloaderRequest downloaderRequest) {
        super(downloaderRequest);
    }

    //region DownloaderBase implementation
    @Override
    protected String getLOG_TAG() {
        return logTag;
    }
    //endregion

    // region Download Thread

    /******************************************************************************************************
     *
     * Methods and properties that are used for the download thread
     *
     ******************************************************************************************************/
    /**
     * This method downloads the remote content of the current request to disk,
     * resuming a partial download if a file already exists
     */
    @Override
    public void run() {
        // Must happen before the read loop, which checks workerThread for interruption on every
        // chunk.
        SaveWorkerThreadReference();
        HttpURLConnection connection = null;
        downInfo = mDownloaderRequest.downloadInfo;
        downInfo.DownloadErrorOccured = false;
        downInfo.ErrorDescription = null;
        String fileName = null;
        long fileSizeInBytes = 0;
        long freeSpaceInBytes;
        File file;
        URL url;

        // This is a static setting, so it affects every HttpURLConnection in the process, not only
        // this one.
        HttpURLConnection.setFollowRedirects(true);

        try {
            SdkLog.getLogger().log(Level.FINE, "Download thread started for:" + downInfo.ContentURL);
            url = new URL(downInfo.ContentURL);

            //Start file download
            connection = (HttpURLConnection) url.openConnection();
            file = new File(downInfo.LocalVideoFilePath);
            // An existing file means a resume: its length on disk is the offset requested from the
            // server.
            if (file.isFile()){
                //Get the total file size over http if it is unknown
                long currentDownloadedFileSize = file.length();
                // A zero total means it is unknown. It is fetched on a separate connection because
                // the main connection will carry a Range header and report only the remainder.
                if (downInfo.FileSizeTotalBytes == 0) {
                    HttpURLConnection tempConnection = (HttpURLConnection)url.openConnection();

                    tempConnection.connect();
                    String totalLength = tempConnection.getHeaderField("content-length");
                    downInfo.FileSizeTotalBytes = (totalLength != null) ? Long.parseLong(totalLength.trim()) : -1;
                    tempConnection.disconnect();
                    SdkLog.getLogger().log(Level.INFO, "Found full size of file: " + downInfo.FileSizeTotalBytes);
                }

                downInfo.FileSizeDownloadedBytes = currentDownloadedFileSize;

                SdkLog.getLogger().log(Level.INFO, "Updating bytesDownloaded to reflect file size on disk.  status.bytesDownloaded = " + downInfo.FileSizeDownloadedBytes + " file.length() = " + downInfo.FileSizeDownloadedBytes);

                // If the file is already whole, completion is reported without opening a transfer.
                if (downInfo.FileSizeDownloadedBytes == downInfo.FileSizeTotalBytes){
                    SdkLog.getLogger().log(Level.INFO, "File already completely downloaded.  Setting status to DonwloadCompleted...");
                    downInfo.FileSizeDownloadedBytes = downInfo.FileSizeTotalBytes;
                    updateDownloadProgress();
                    downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
                }
                else {
                    SdkLog.getLogger().log(Level.INFO, "resuming download at " + downInfo.FileSizeDownloadedBytes + " bytes");
                    //Resume a download
                    connection.setRequestProperty("Range", "bytes=" + downInfo.FileSizeDownloadedBytes + "-");
                }

                if (downInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete){
                    onPostExecute((BaseDownloaderRequest) null);
                    return;
                }

                // Keep the existing name and switch file to its directory, so the new File(file,
                // fileName) below rebuilds the same path.
                fileName = file.getName();
                file = new File(file.getParent());

            }

            // Only a fresh download derives a name. In that case LocalVideoFilePath is used as the
            // directory that mkdirs creates.
            if (CommonUtils.isNullOrEmpty(fileName)) {
                //Get the final URL in case of a redirect
                URL redirectedUrl = connection.getURL();

                //Get the filename
                String redirectedUrlString = connection.getURL().toString();

                //
                // NOTE: Format specific logic to follow...
                //

                // Handle case of ISMV redirect
                if (redirectedUrlString.contains("ismvredirect.dmlib.com"))
                {
                    // The query must contain a '/'. Otherwise substring throws, and the generic
                    // handler reports a download error. Appending "v" turns, for example,
                    // "movie.ism" into "movie.ismv".
                    String query = redirectedUrl.getQuery();
                    String parent_url = query.substring(0, query.lastIndexOf("/"));
                    fileName = URLUtil.guessFileName(parent_url,null, null);
                    fileName = fileName.concat("v");

                    SdkLog.getLogger().log(Level.FINE, "File name from redirect ISMV contentUrl: " + fileName);
                }
                else
                    fileName = redirectedUrl.getPath().substring(redirectedUrl.getPath().lastIndexOf('/') + 1);
            }

            file.mkdirs();

            //Create the file object using the video file
            vidFile = new File(file, fileName);

            // Update local file path
            downInfo.LocalVideoFilePath = vidFile.getPath();

            SdkLog.getLogger().log(Level.INFO, "file.exists() = " + vidFile.exists() + " file.length() = " + vidFile.length() + " status.fileSizeInBytes = " + downInfo.FileSizeTotalBytes);

            // A server that ignores the Range header sends the whole body, so the partial file is
            // discarded and the transfer starts from the beginning.
            if (downInfo.FileSizeDownloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downInfo.FileSizeDownloadedBytes = 0;
                vidFile.delete();
            }

            try {
                // Reading a header sends the request, so the Range header must already be set. A
                // missing header makes parseLong throw, which is treated as zero bytes to fetch.
                fileSizeInBytes = Long.parseLong(connection.getHeaderField("content-length"));
            }
            catch (NumberFormatException nfe) {
                SdkLog.getLogger().log(Level.WARNING, "Failed to get content-length from connection header: ", nfe);
                SdkLog.getLogger().log(Level.WARNING, "Setting downInfo.FileSizeTotalBytes to 1");
                downInfo.FileSizeTotalBytes = 1;
                fileSizeInBytes = 0;
            }

            //Add in the size of the already downloaded part of the file
            fileSizeInBytes += downInfo.FileSizeDownloadedBytes;
            downInfo.FileSizeTotalBytes = fileSizeInBytes;

            SdkLog.getLogger().log(Level.INFO, "FileSizeTotalBytes = " + fileSizeInBytes);

            StatFs statFs = new StatFs(file.getPath());
            // The cast comes before the multiply so that large volumes do not overflow int.
            freeSpaceInBytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            long remainingBytesToDL = fileSizeInBytes - downInfo.FileSizeDownloadedBytes;

            SdkLog.getLogger().log(Level.INFO, "freeSpaceInBytes = " + freeSpaceInBytes + " remainingBytesToDL = " + remainingBytesToDL);

            //Check available space on disk
            if (freeSpaceInBytes > remainingBytesToDL) {
                SdkLog.getLogger().log(Level.INFO, "Begin file download for " + downInfo);

                downloadBytes(downInfo, connection);
            } else {
                //Log error and raise event
                SdkLog.getLogger().log(Level.SEVERE, "Not Enough Disk Space. Available space: " + CommonUtils.readableFileSize(freeSpaceInBytes) + " Needed space: " + CommonUtils.readableFileSize(remainingBytesToDL));
                DRMDownloadException drmDownloadException = new DRMDownloadException("Not Enough Disk Space.\r\nAvailable space: " + CommonUtils.readableFileSize(freeSpaceInBytes) + "\r\nNeeded space: " + CommonUtils.readableFileSize(remainingBytesToDL), Enums.CDDRMDownloadExceptionType.DiskSpaceException);
                raiseDownloadError(downInfo, drmDownloadException);
            }
        }
        catch (IOException ioException) {
            SdkLog.getLogger().log(Level.SEVERE, "Error downloding video file: " + ioException.getMessage() + " : " + ioException.toString());
            downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
            mDownloaderRequest.delegate.OnDownloadSuspended(mDownloaderRequest.downloadInfo);
        }
        catch (Exception e){

            SdkLog.getLogger().log(Level.SEVERE, "Error downloding video file: ", e);
            DRMDownloadException downloadException = new DRMDownloadException("Unknown exception occurred during file download.", Enums.CDDRMDownloadExceptionType.DownloadException);
            downloadException.originalException = e;
            raiseDownloadError(downInfo, downloadException);

        }
        finally {
            // This runs on every exit, including the early return for an already complete file.
            cleanUp();

            //This needs to be set, so that subsequent calls find it null and
            //try to start another download
            mDownloaderRequest.Downloader = null;

            if (connection != null)
                connection.disconnect();
            SdkLog.getLogger().log(Level.FINE, "exiting the download thread for: " + mDownloaderRequest.downloadInfo.dbId);
        }
    }

    @Override
    public void pauseDownload(DownloaderPauseRequest pauseRequest) {
        // The request is stored before the interrupt so it is in place when the read loop exits.
        this.pauseRequest = pauseRequest;
        pauseDownloadComplete();
        // The flag is checked only between reads, so a read already blocked completes first.
        InterruptIfWorkerThread();
    }

    @Override
    public void deleteDownload(DownloaderDeleteRequest deleteRequest) {
        // While downloading, or before a path is known, the stream may still be open. Deletion is
        // then left to cleanUp through deleteFileOnExit.
        if (mDownloaderRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading ||
                mDownloaderRequest.downloadInfo.LocalVideoFilePath == null) {
            //file still being written...delete on exit
            deleteFileOnExit = true;
            SdkLog.getLogger().log(Level.FINE, "Starting delete download process for currently downloading file...");
        }
        else {
            File f = new File(mDownloaderRequest.downloadInfo.LocalVideoFilePath);
            SdkLog.getLogger().log(Level.FINE, "Attempting to delete video file " + f.getAbsolutePath());

            f.delete();
        }

        // This is set before the interrupt. downloadBytes marks completion only from Downloading
        // or Started, so a deleted download is never reported complete.
        mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;
        SdkLog.getLogger().log(Level.INFO, "ByteRangeDownloader::deleteDownload: " + mDownloaderRequest.downloadInfo.DownloadStatus.toString());
        mDownloaderRequest.Downloader = null;

        InterruptIfWorkerThread();

        // Silent deletes change state without notifying.
        if (!deleteRequest.isSilent())
            onPostExecute(deleteRequest);

    }

    /**
     * This method downloads the bytes for a connection to the specified download path
     * @param downloadedInfo
     * @param connection
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void downloadBytes(DownloadedInfo downloadedInfo, URLConnection connection) throws IOException, FileNotFoundException{
        // With a Range header, this stream carries only the bytes after the existing file length.
        InputStream input = connection.getInputStream();

        //Create the file object using the video file
        output = new FileOutputStream(vidFile, true);

        byte data[] = new byte[1024];

        int count = 0;

        //if the download was previously started, update from previous progress
        long downloadProgressTotal = (downloadedInfo.FileSizeDownloadedBytes > 0) ? downloadedInfo.FileSizeDownloadedBytes : 0;

        //This time is used to determine bytes/sec
        StopWatch progressStopWatch = new StopWatch();
        StopWatch downloadStopWatch = new StopWatch();
        downloadStopWatch.start();

        long downloadProgressCount = 0;

        progressStopWatch.start();

        //Notify download started
        updateDownloadProgress();

        // The read comes before the interrupt check, so a chunk read after an interrupt is dropped
        // unwritten. isInterrupted leaves the flag set for the check after the loop.
        while ((count = input.read(data)) != -1 && !workerThread.isInterrupted()) {
            downloadProgressTotal += count;

            // The count is updated before the write, so it can lead the disk by one chunk.
            downloadedInfo.FileSizeDownloadedBytes = downloadProgressTotal;

            //Notify progress every specified duration
            if (progressStopWatch.getElapsedTime() >= 1500) {
                progressStopWatch.stop();
                SdkLog.getLogger().log(Level.FINEST, "Publishing progress... chunks downloaded: " + downloadProgressCount + " in " + progressStopWatch.getElapsedTime());
                downloadProgressCount = 0;
                updateDownloadProgress();
                progressStopWatch.start();
            }
            downloadProgressCount++;
            //writing data to file
            output.write(data, 0, count);

        }

        progressStopWatch.stop();

        output.flush();
        output.close();
        output = null;

        input.close();

        //Log total time
        downloadStopWatch.stop();
        long downloadTotalTime = downloadStopWatch.getElapsedTime();

        // Prevents division by zero on a transfer that takes no measurable time.
        if (downloadTotalTime == 0)
            downloadTotalTime++;

        // Integer division happens first. For example, 10096 bytes over 3000 gives 3 * 1000 = 3000
        // B/s.
        long downloadSpeedBytesPerSec = (downloadProgressTotal / downloadTotalTime) * 1000;
        //Convert to kbit
        final double downloadKbps = (double)downloadSpeedBytesPerSec * 0.0078125;
        SdkLog.getLogger().log(Level.INFO, "Finished writing file...Total bytes download: " + downloadProgressTotal + " in " + downloadStopWatch.getElapsedTimeSecs() + " secs at a speed of: " + downloadKbps + " kbit/sec");

        //Log if the thread was interrupted
        if (workerThread.isInterrupted()) {
            SdkLog.getLogger().log(Level.FINE, "This download thread has been interrupted: " + downloadedInfo.dbId);
        }

        //Set the status of the download once it finishes writing contents
        //If the thread is interrupted, then the lifecycle will denote another
        //status, e.g., Paused
        //If set to 'Downloading' or 'DownloadStarted', and the thread is complete, then download status should
        //be set to 'Downloaded'
        if ((downloadedInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading ||
                downloadedInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted) &&
                downloadedInfo.FileSizeDownloadedBytes >= downloadedInfo.FileSizeTotalBytes) {
            SdkLog.getLogger().log(Level.FINE, "Setting download to complete status...");
            downloadedInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
        }

        //If pausing, fire pause notification
        if (downloadedInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused){
            onPostExecute(pauseRequest);
            // Cleared so a later, unpaused finish does not report this request.
            pauseRequest = null;
            return;
        }

        onPostExecute((BaseDownloaderRequest) null);
    }

    /**
     * This method closes the output stream and deletes the video and CC files
     * if they are to be deleted on exit
     */
    private void cleanUp() {
        // Closes a stream left open when downloadBytes threw. Files are deleted only when
        // deleteFileOnExit is set.
        try {

            //Close the output stream if it's not already been closed
            if (output != null) {
                output.flush();

                output.close();
                output = null;
            }

            //If the video file exists and is to be deleted on exit, then delete the file
            if (vidFile != null) {
                if (vidFile.exists()) {

                    if (deleteFileOnExit) {

                        boolean fileDeleted = vidFile.delete();

                        if (!fileDeleted)
                            SdkLog.getLogger().log(Level.FINE, "Could not delete video file!");
                    }
                }
            }

            // ccFile is replaced only when a caption path is present. Otherwise any earlier value
            // stays.
            if (downInfo.ClosedCaptionFilePath != null)
                ccFile = new File(downInfo.ClosedCaptionFilePath);

            if (ccFile != null){
                if (ccFile.exists()) {

                    if (deleteFileOnExit) {
                        boolean fileDeleted = ccFile.delete();
                        if (!fileDeleted)
                            SdkLog.getLogger().log(Level.FINE, "Could not delete CC file!");
                    }
                }
            }

        } catch (IOException ioException) {
            SdkLog.getLogger().log(Level.SEVERE, "Could not close output stream!");
        }
    }

    /// <summary>
    /// This method stores the current thread as the download worker thread,
    /// unless it is the main thread
    /// </summary>
    protected void SaveWorkerThreadReference()
    {
        // On the main thread, workerThread keeps its previous value, so interrupts may do nothing.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            this.workerThread = Thread.currentThread();
        }
    }

    /// <summary>
    /// This method will interrupt a download going on on the worker thread,
    /// if that thread exists, for e.g., download is paused, then the worker
    /// thread will be interrupted to stop the HTTP file transfer
    /// </summary>
    protected void InterruptIfWorkerThread()
    {
        //If the download worker thread is not null, then interrupt and 'Cancel'
        //the active download thread
        if (this.workerThread != null)
        {
            SdkLog.getLogger().log(Level.FINE, "Attempting to interrupt DownloadWorkerTread");
            this.workerThread.interrupt();

        }
    }

    // endregion
}
