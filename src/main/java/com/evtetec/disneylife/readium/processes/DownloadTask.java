/*
 * Downloads a book file from the book's URL into the app's book folder on a background thread and
 * reports percentage progress. A partial wake lock is held from onPreExecute until onPostExecute
 * or onCancelled. doInBackground returns null on success or an error string on failure.
 * onPostExecute uses that result either to open the reader through BookManager or to show a toast.
 * Progress is coordinated through public flags on the BookManager singleton, which the failure and
 * cancel paths reset.
 */
package com.evtetec.disneylife.readium.processes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<ContentData, Integer, String> {

    private static final String TAG = "DownloadTask";
    private Context context;
    /**
     * Acquired in onPreExecute and released in whichever of onPostExecute or onCancelled AsyncTask
     * calls, so it is released once per run.
     */
    private PowerManager.WakeLock mWakeLock;
    BookItemModel book;
    ContentData contentData;
    BookManager bookManager;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public DownloadTask(Context context) {
        this.context = context;
        this.bookManager = BookManager.getInstance();
    }

    @Override
    protected String doInBackground(ContentData... params) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String path = null;

        // Only the first ContentData is used; any further arguments are ignored.
        contentData = params[0];
        book = contentData.getBook();

        if (book == null) {
            return null;
        }

        try {
            URL url = new URL(book.getFileUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-null result is what makes onPostExecute show the not-finished toast; the
                // finally block still runs and disconnects.
                return "Server returned HTTP " + connection.getResponseCode() + " "
                        + connection.getResponseMessage();
            }

            // Set only after a 200 response, and cleared when the task finishes or is cancelled.
            bookManager.bookLangDownloadInProgress = true;

            // getContentLength gives -1 when the server sends no length, which is why progress is
            // only published for positive lengths below.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();

            File bookFolder = new File(horizonApp.getCsgBookPath());
            // The file name comes from the server's book model, so the joined path is checked
            // before anything is written.
            String target = bookFolder.getPath() + "/" + book.getFilename();
            if (!isInsideFolder(bookFolder, target)) {
                throw new IOException("Invalid file name: " + book.getFilename());
            }
            // path stays null until the check passes, so the cleanup in the catch block never
            // deletes a file outside the book folder.
            path = target;

            output = new FileOutputStream(path);
            Log.d("BOOKDOWNLOAD", "path: " + path);

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {

                // allow canceling
                if (isCancelled()) {

                    input.close();

                    bookManager.openBookAfterDownload = false;
                    bookManager.stopOpenBook = false;
                    bookManager.bookOpenInProgress = false;

                    // The partial file is removed and the loop exits; because the task is
                    // cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // reader is not opened.
                    File currBook = new File(path);
                    if (currBook.exists()) {
                        currBook.delete();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    break;
                }

                total += count;
                // publishing the progress....
                if (fileLength > 0) {// only if total length is known
                    // total is a long, so total * 100 cannot overflow for large files; e.g.
                    // 1,048,576 of 4,194,304 bytes gives 25.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

        } catch (Exception e) {

            try {
                // input is still null if the failure came before getInputStream; the resulting
                // exception is caught and only logged.
                input.close();
            } catch (Exception inputException) {
                Log.e(TAG, "doInBackground error", inputException);
            }

            bookManager.openBookAfterDownload = false;
            bookManager.stopOpenBook = false;
            bookManager.bookOpenInProgress = false;

            ProgressOverlay.stop(context);

            if (!StringUtils.isEmpty(path)) {
                File currBook = new File(path);
                if (currBook.exists()) {
                    currBook.delete();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }

            // The exception text becomes the failure result shown by onPostExecute.
            return e.toString();
        } finally {
            // Runs after the returns in both try and catch, so streams are closed on every exit; a
            // close failure also clears the open flags and removes the partial file.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception i) {
                bookManager.openBookAfterDownload = false;
                bookManager.stopOpenBook = false;
                bookManager.bookOpenInProgress = false;

                ProgressOverlay.stop(context);

                if (!StringUtils.isEmpty(path)) {
                    File currBook = new File(path);
                    if (currBook.exists()) {
                        currBook.delete();
                    }
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    private static boolean isInsideFolder(File folder, String filePath) throws IOException {
        // The trailing separator stops a sibling such as "/books2/x" from matching base "/books/";
        // canonical paths turn "/books/../x.epub" into "/x.epub", which is rejected.
        String base = folder.getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ProgressOverlay.start(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running if the screen turns off mid-download; it is
        // released in onPostExecute or onCancelled.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        ProgressOverlay.setProgressText("Switching Language\n" + progress[0] + "% Complete");
    }

    @Override
    protected void onPostExecute(String result) {

        mWakeLock.release();

        if (result != null) {
            // result here is either the HTTP status line or an exception's text.
            Toast.makeText(context, MessageHelper.getLocalizedString(context.getString(R.string.downloadsNotFinished)), Toast.LENGTH_LONG).show();
            bookManager.openBookAfterDownload = false;
            bookManager.bookLangDownloadInProgress = false;

            ProgressOverlay.stop(context);
        } else {
            bookManager.bookLangDownloadInProgress = false;
            // The downloaded file is opened with the same ContentData the task was started with.
            bookManager.openBookReader(contentData);
        }
    }

    @Override
    protected void onCancelled(String result) {

        mWakeLock.release();

        // Called instead of onPostExecute after cancel, so the wake lock is released here as well.
        Toast.makeText(context, "Cancelling download", Toast.LENGTH_LONG).show();
        bookManager.bookLangDownloadInProgress = false;

        ProgressOverlay.stop(context);
    }

}
