/*
 * Downloads one URL to a local file over a single HTTP connection, and resumes a partial file with
 * a Range request when the expected total size is known. downloadFileSync chooses between
 * resuming, restarting and skipping. writeResponseToFile streams the body to disk, polls the
 * listener for cancellation and reports throttled progress. getFileLength checks the result
 * afterwards. The request carries the URL, path, listener, throttle and expected size, and the
 * response returns the request with the final file length.
 */
package sdk.contentdirect.common.file;

import android.database.sqlite.SQLiteFullException;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.logging.Level;

import javax.net.ssl.SSLException;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.throttle.MethodCallThrottle;
import sdk.contentdirect.common.utilities.HTTPResponseHelper;

public class SingleConnectionFileDownloader {

    /**
     * Exceptions reach the caller unchanged. A cancelled download returns normally, with whatever
     * length is on disk.
     */
    public SingleConnectionFileDownloaderResponse downloadFileSync(SingleConnectionFileDownloaderRequest request) throws SQLiteFullException, IOException, DRMDownloadException {
        SingleConnectionFileDownloaderResponse response = new SingleConnectionFileDownloaderResponse();
        HttpURLConnection connection = null;

        try {
            response.Request = request;

            URL url = new URL(request.Url);
            boolean supportResume = true;

            // Check that the file size was supplied.  Resume will not work without this.
            if (request.FileSizeFromHttpHeader < 1) {
                supportResume = false;
                SdkLog.getLogger().log(Level.WARNING, "No file size found on download, unexpected results could occur.");
            }

            connection = (HttpURLConnection) url.openConnection();
            File outputFile = new File(request.LocalPath);

            long fileSize = 0L;

            // Check if the file already exists
            if (outputFile.exists()) {

                if (supportResume) {
                    fileSize = outputFile.length();
                    // Resume starts from the bytes already on disk; a 400-byte file with a total
                    // of 1000 gives bytes=400-1000.
                    String rangeString = "bytes=" + outputFile.length() + "-" + request.FileSizeFromHttpHeader;
                    connection.setRequestProperty("Range", rangeString);
                    SdkLog.getLogger().log(Level.INFO, "Requesting range: " + rangeString);

                } else {
                    SdkLog.getLogger().log(Level.INFO, "Deleting file and restarting since resume is not supported");

                    // Without a known total size the download starts over, so the partial file is
                    // removed and the listener is told progress is back to zero.
                    outputFile.delete();

                    if (request.Listener != null) {
                        request.Listener.onDownloadedBytesUpdated(fileSize);
                    }
                }

            } else {
                SdkLog.getLogger().log(Level.INFO, "Creating folders to save the download in");
                // New downloads need the parent directories to exist before FileOutputStream can
                // create the file.
                new File(outputFile.getParent()).mkdirs();
            }

            // A file already at or beyond the expected size is not fetched again. With an unknown
            // size the download always runs.
            if (request.FileSizeFromHttpHeader < 1 || fileSize < request.FileSizeFromHttpHeader) {
                HTTPResponseHelper.validateHttpResponseCode( connection.getResponseCode());

                // Write the byte stream to disk.
                writeResponseToFile(outputFile, fileSize, connection, request);

                // Verify the file exists.
                long len = getFileLength(request.LocalPath);

                // A length of -1 always fails. An empty file fails only when the download was not
                // cancelled, because a cancel before the first write can leave zero bytes.
                if (((request.Listener == null || request.Listener.isCancelled() != true) && len == 0) || len == -1)
                    throw new DRMDownloadException("File does not exist", Enums.CDDRMDownloadExceptionType.FileDeleteException);
                else {
                    SdkLog.getLogger().log(Level.INFO, "Done downloading item. ");
                }
            }

            // Set the file size for the response
            response.FileSize = new File(request.LocalPath).length();

        } catch (FileNotFoundException fnfe) {
            throw fnfe;

        } catch (SocketTimeoutException ste) {
            throw ste;

        } catch (java.net.ConnectException ce) {
            throw ce;

        } catch (UnknownHostException uhe) {
            throw uhe;

        } catch (SSLException ssle) {
            throw ssle;

        } catch (SocketException se) {
            throw se;

        } catch (IOException ioe) {
            throw ioe;

        } catch (DRMDownloadException cde) {
            throw cde;

        } catch (Exception e) {
            throw e;

        } finally {
            // Runs on success, on every exception and after a cancellation return.
            HTTPResponseHelper.closeHTTPConnection(connection);
        }

        return response;
    }

    private static long getFileLength(String localPath) {
        // File.length returns 0 for a missing file, so -1 survives only when building the File
        // throws, as with a null path.
        long length = -1L;

        try {
            File file = new File(localPath);

            SdkLog.getLogger().log(Level.FINE, "File exist " + file.exists());

            length = file.length();

        } catch (NullPointerException e) {
            SdkLog.getLogger().log(Level.FINE, "File does not exist is given local path : " + localPath);

        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.FINE, "File does not exist is given local path : " + localPath);
        }

        return length;
    }

    private void writeResponseToFile(File outputFile, long updatedFileSize, HttpURLConnection connection, SingleConnectionFileDownloaderRequest request) throws IOException {
        // Starts at the bytes already on disk, so progress is the running total and not just the
        // bytes from this response.
        long currentFileSize = updatedFileSize;
        BufferedOutputStream fileBufferedWriter = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());

            // Create the file, or append to it when the server honoured the requested range.
            if (currentFileSize == 0 || connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                currentFileSize = 0;
                fileOutputStream = new FileOutputStream(outputFile);

            } else {
                fileOutputStream = new FileOutputStream(outputFile, true);
            }

            // buffered writer.
            fileBufferedWriter = new BufferedOutputStream(fileOutputStream, 4096);

            // throttle.
            MethodCallThrottle mtThrottle = request.MethodCallThrottle;

            byte buffer[];
            int count = 0;
            buffer = new byte[4096];

            // read returns -1 at end of stream, which ends the loop.
            while ((count = bufferedInputStream.read(buffer, 0, 4096)) >= 0) {
                // Check if listener is cancelled or not
                if ((request.Listener != null && request.Listener.isCancelled())) {
                    if (request.Listener != null) {
                        request.Listener.onCancelled();
                    }
                    SdkLog.getLogger().log(Level.INFO, "Cancelled is called while retrieving content: " + currentFileSize);
                    return;
                }

                fileBufferedWriter.write(buffer, 0, count);
                currentFileSize += count;

                if (request.Listener != null) {
                    // If our event throttle allows it, report progress back to listener.
                    if (mtThrottle == null || mtThrottle.isTimeDiffOverThreshold(new Date())) {
                        request.Listener.onDownloadedBytesUpdated(currentFileSize);
                    }
                }
            }

        } finally {
            // Only the output stream is closed here; downloadFileSync closes the connection.
            closeStreamSilently(fileBufferedWriter);
        }
    }

    private static void closeStreamSilently(BufferedOutputStream fileBufferedWriter) throws IOException {
        SdkLog.getLogger().log(Level.FINE, "closeStreamSilently called");

        if(fileBufferedWriter != null) {
            // A failed flush surfaces as IOException once the stream is closed; only a
            // failing close is logged and ignored.
            try {
                fileBufferedWriter.flush();
            } finally {
                try {
                    fileBufferedWriter.close();

                } catch (Exception e) {
                    SdkLog.getLogger().log(Level.FINE, "Error while closing streams ", e);
                }
            }
        }
    }


    /************************************************** PUBLIC CLASSES **************************************************/

    public static class SingleConnectionFileDownloaderRequest {
        public String Url;
        public String LocalPath;
        public Listener Listener;
        public MethodCallThrottle MethodCallThrottle;
        /**
         * Expected total size in bytes; any value below 1 disables resume.
         */
        public long FileSizeFromHttpHeader;

        public SingleConnectionFileDownloaderRequest(String sourceUrl, String localPath, MethodCallThrottle mtThrottle) {
            // A zero size disables resume, so an existing file at this path is deleted and
            // downloaded again, and no listener receives progress or cancellation.
            this(sourceUrl, localPath, null, 0, mtThrottle);
        }

        public SingleConnectionFileDownloaderRequest(String sourceUrl, String localPath, Listener listener, long fileSize, MethodCallThrottle mtThrottle) {
            this.Listener = listener;
            this.Url = sourceUrl;
            this.LocalPath = localPath;
            this.FileSizeFromHttpHeader = fileSize;
            this.MethodCallThrottle = mtThrottle;
        }
    }

    public static class SingleConnectionFileDownloaderResponse {
        public SingleConnectionFileDownloaderRequest Request;
        /**
         * Length of the local file after the call, or 0 if it was never set.
         */
        public long FileSize;

        public SingleConnectionFileDownloaderResponse() {
            this.FileSize = 0;
        }
    }

    public interface Listener {
        public boolean isCancelled();
        public void onCancelled();
        /**
         * Receives the cumulative byte count on disk, including bytes kept from an earlier partial
         * download, and 0 after a restart deletes the file.
         */
        public void onDownloadedBytesUpdated(Long downloadedBytes);
    }
}
