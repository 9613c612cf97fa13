/*
 * Repacks a downloaded, possibly password-protected book archive into a new "dl_"-prefixed archive
 * in the same folder, then launches ContainerList with the content data. A stored DRM key is
 * looked up first and used as the source password. The mimetype entry is copied uncompressed as
 * the first entry, and the full archive is extracted to Temp2 so that META-INF and OEBPS can be
 * added back deflated. A Timer publishes the source archive's percent done every 3 seconds; when
 * BookManager.stopOpenBook is set, it deletes temporary and output files instead. A ZipException
 * runs the same cleanup, and the task then cancels itself so that no reader is launched.
 */
package com.evtetec.disneylife.readium.processes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonDataManager;
import com.evtetec.disneylife.readium.ContainerList;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.koushikdutta.async.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class HorizonBookBuilder extends AsyncTask<ContentData, String, Context> {

    private static final String TAG = "HorizonBookBuilder";

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    Timer myTimer;
    Context context = null;
    BookManager bookManager;
    ContentData contentData;

    public HorizonBookBuilder(Context context) {
        this.context = context;
        this.bookManager = BookManager.getInstance();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Runs on the UI thread for each update; an empty string clears the text. Both cancel paths
        // stop the overlay from the background thread, so an update that arrives after the empty
        // string or the cancel stops it again rather than restarting it.
        ProgressOverlay.setProgressText(progress[0]);
        if (progress[0].isEmpty() || isCancelled()) {
            ProgressOverlay.stop(context);
        } else {
            ProgressOverlay.start(context);
        }
    }

    @Override
    protected Context doInBackground(ContentData... params) {

        contentData = params[0];
        final BookItemModel book = contentData.getBook();

        // Stores the current ContentData on the shared BookManager before any work starts.
        bookManager.contentData = contentData;

        final String fileName = book.getFilename();

        File bookFolder = new File(horizonApp.getCsgBookPath());
        final String opath = bookFolder.getPath();

        try {

            bookManager.bookOpenInProgress = true;
            bookManager.bookOpenCancelled = false;

            HorizonDataManager dataManager = new HorizonDataManager(context);
            // A key stored for this book id overrides the DRM id; without one, the DRM id already
            // on contentData is used as the password.
            String tempKey = dataManager.getDataInStore(dataManager, book.getId());

            if (tempKey != null) {
                contentData.setDrmId(tempKey);
            }

            final ZipFile zipFile = new ZipFile(opath + "/" + fileName);
            Log.d(TAG, "File: " + opath + "/" + fileName);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(contentData.getDrmId());
            }

            // Temp receives only the extracted mimetype, while Temp2 receives the full extraction;
            // mkdir results are not checked here but are tested before extracting.
            final File zipFolder = new File(opath + "/" + "Temp");
            zipFolder.mkdir();

            final File finalFolder = new File(opath + "/" + "Temp2");
            finalFolder.mkdir();

            //Destination file, made again on each open: the book's mimetype starts a new archive
            new File(opath + "/dl_" + fileName).delete();
            // For a file "book.epub" the output is "<book folder>/dl_book.epub".
            ZipFile destZip = new ZipFile(opath + "/dl_" + fileName);

            //Add the mime type file first
            List fileHeaderList = zipFile.getFileHeaders();
            // EPUB containers expect mimetype as the first, uncompressed entry, so it is written
            // with COMP_STORE before anything else; the loop stops at the first match.
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                if (fileHeader.getFileName().equals("mimetype")) {
                    zipFile.extractFile(fileHeader, zipFolder.getPath());
                    File mimetype = new File(zipFolder.getPath() + "/mimetype");
                    ZipParameters m = new ZipParameters();
                    m.setCompressionLevel(1);
                    m.setCompressionMethod(Zip4jConstants.COMP_STORE);
                    destZip.createZipFile(mimetype, m);
                    // The entry stays in the source archive; the copy extractAll puts in Temp2 is
                    // not repacked, since only META-INF and OEBPS are added below.
                    break;
                }
            }

            // start timer
            myTimer = new Timer();
            // Runs on the Timer's own thread; publishProgress may be called from any thread and
            // delivers to onProgressUpdate on the UI thread.
            TimerTask myTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!bookManager.stopOpenBook) {
                        // The percentage comes from the source archive's progress monitor, which
                        // follows extractAll.
                        publishProgress(String.valueOf("Opening Book\n" + zipFile.getProgressMonitor().getPercentDone() + "% Complete"));
                    } else {

                        // Marked first so that the catch block, if extraction then fails, skips
                        // the open-book error.
                        bookManager.bookOpenCancelled = true;

                        // on cancel, remove the temp folders
                        FileUtility.deleteDirectory(finalFolder);
                        FileUtility.deleteDirectory(zipFolder);

                        // Cleanup continues only once both temp folders are gone; otherwise this
                        // branch is retried on the next tick, 3 seconds later.
                        if (!zipFolder.exists() && !finalFolder.exists()) {
                            myTimer.cancel();
                            myTimer.purge();

                            publishProgress("Cancelling");

                            // delete destination file
                            File currDl = new File(opath + "/dl_" + fileName);
                            if (currDl.exists()) {
                                currDl.delete();
                            }

                            //delete book file if changing languages
                            if (bookManager.langBookDownloaded) {
                                bookManager.langBookDownloaded = false;
                                File currBook = new File(opath + "/" + fileName);
                                if (currBook.exists()) {
                                    currBook.delete();
                                }
                            }

                            bookManager.stopOpenBook = false;
                            bookManager.bookOpenInProgress = false;
                            bookManager.openBookAfterDownload = false;
                            bookManager.mBookOpenTask.cancel(true);

                            ProgressOverlay.stop(context);
                            publishProgress("");
                            resetProgressText();
                            // Inside the TimerTask this cancels the timer task itself, not the
                            // AsyncTask.
                            cancel();
                        }
                    }
                }
            };

            // A zero delay makes the first progress update fire immediately.
            myTimer.schedule(myTimerTask, 0, 3000);

            if (zipFolder.exists() && finalFolder.exists()) {
                // Every entry is validated before extractAll, so an entry such as "../x" cannot
                // write outside Temp2.
                checkEntriesInsideFolder(zipFile.getFileHeaders(), finalFolder);
                zipFile.extractAll(finalFolder.getPath());

                ZipParameters m = new ZipParameters();
                m.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                m.setCompressionLevel(1);
                // Only these two folders are repacked, so other top-level entries of the source
                // are not carried over.
                destZip.addFolder(finalFolder.getPath() + "/META-INF", m);
                destZip.addFolder(finalFolder.getPath() + "/OEBPS", m);

                FileUtility.deleteDirectory(finalFolder);
                FileUtility.deleteDirectory(zipFolder);
                // The timer is stopped only when both temp folders were actually removed.
                if (!zipFolder.exists() && !finalFolder.exists()) {
                    myTimerTask.cancel();
                    myTimer.cancel();
                    myTimer.purge();
                }
            }
        } catch (ZipException e) {
            Log.e(TAG, "doInBackground error", e);

            // Saves whether a cancel was already under way, since the flag is then forced true for
            // the cleanup below.
            boolean openCancelled = bookManager.bookOpenCancelled;
            bookManager.bookOpenCancelled = true;

            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
            }

            publishProgress("Cancelling");

            // delete destination file
            File currDl = new File(opath + "/dl_" + fileName);
            if (currDl.exists()) {
                currDl.delete();
            }

            //delete book file if changing languages
            if (bookManager.langBookDownloaded) {
                bookManager.langBookDownloaded = false;
                File currBook = new File(opath + "/" + fileName);
                if (currBook.exists()) {
                    currBook.delete();
                }
            }

            bookManager.stopOpenBook = false;
            bookManager.bookOpenInProgress = false;
            bookManager.openBookAfterDownload = false;

            ProgressOverlay.stop(context);
            publishProgress("");
            resetProgressText();

            if (!openCancelled) {
                bookManager.showOpenBookError();
            }

            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
            // ContainerList is not started after a failed open.
            cancel(true);
        }

        return context;
    }

    /**
     * An entry passes when its canonical path is the folder itself or lies under it. For example,
     * with base "/x/Temp2", "OEBPS/a.html" passes and "../a" (which becomes "/x/a") fails.
     * IOException is rewrapped so that the caller's ZipException cleanup handles it.
     */
    private static void checkEntriesInsideFolder(List headers, File folder) throws ZipException {
        try {
            String base = folder.getCanonicalPath();
            for (Object header : headers) {
                String target = new File(folder, ((FileHeader) header).getFileName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new ZipException("Entry outside of target folder: " + ((FileHeader) header).getFileName());
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    /**
     * Requires context to be an Activity; the cast fails for any other Context.
     */
    private void resetProgressText() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* update the UI */
                ProgressOverlay.setProgressText("");
            }
        });
    }

    @Override
    protected void onPostExecute(Context ctx) {

        // The flags are cleared before the background check, so they are reset even when no
        // activity is launched.
        bookManager.bookOpenInProgress = false;
        bookManager.openBookAfterDownload = false;

        if (horizonApp.isBackground()) {
            return;
        }

        if (ctx != null) {
            ProgressOverlay.stop(context);
            Intent i = new Intent(ctx, ContainerList.class);
            // NEW_TASK lets startActivity work even when ctx is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("ContentData", contentData.toJson());
            ctx.startActivity(i);
        }

    }
}
