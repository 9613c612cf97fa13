package com.evtetec.disneylife.managers;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.readium.processes.DownloadTask;
import com.evtetec.disneylife.readium.processes.HorizonBookBuilder;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.horizonhttp.datamodel.DrmResponse;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.net.MalformedURLException;

/**
 * Manages opening, language switching and DRM-backed downloading of books.
 */
public class BookManager {

    private HorizonAppBase horizonApp;
    private static BookManager ourInstance;
    public AsyncTask mBookOpenTask;
    public AsyncTask mDownloadLangBookTask;
    public boolean stopOpenBook = false;
    public ContentData contentData;
    public boolean bookOpenInProgress = false;
    public boolean openBookAfterDownload = false;
    public boolean langBookDownloaded = false;
    public boolean bookOpenCancelled = false;
    public boolean bookLangDownloadInProgress = false;
    private DownloadManager downloadManager = DownloadManager.getInstance();

    /**
     * Creates (if necessary) and returns the singleton object of type BookManager.
     *
     * @return The singleton instance.
     */
    public static BookManager getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (ourInstance == null) {
            ourInstance = new BookManager();
        }
        return ourInstance;
    }

    /**
     * Constructor that sets up the application instance
     */
    private BookManager() {
        horizonApp = HorizonAppBase.getInstance();
    }

    /**
     * Method to display an DRM error alert
     */
    public void showOpenBookError() {
        // Posted to the UI thread because this is called from network response listeners, and
        // dialogs must be built there.
        HorizonApp.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(new ContextThemeWrapper(HorizonApp.getCurrentActivity(), android.R.style.Theme_DeviceDefault))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(MessageHelper.getLocalizedString(
                                horizonApp.getResources().getString(R.string.bookDrmErrorTitle)))
                        .setMessage(MessageHelper.getLocalizedString(
                                horizonApp.getResources().getString(R.string.bookDrmError)))
                        .setPositiveButton(MessageHelper.getLocalizedString(
                                horizonApp.getResources().getString(R.string.genericOk)), null).show();
            }
        });
    }

    /**
     * Call to launch ePub book reader
     *
     * @param model the BaseItemModel  to open in the reader
     */
    public void openBookReader(BaseItemModel model) {
        openBookReader(new ContentData(model));
    }

    /**
     * Call to launch ePub book reader
     *
     * @param contentData the ContentData object of the book to open in the reader
     */
    public void openBookReader(ContentData contentData) {
        // Overwritten on every call, so it holds only the most recently requested book.
        this.contentData = contentData;

        // Cancels any earlier open task so only the latest request keeps running.
        if (mBookOpenTask != null) {
            mBookOpenTask.cancel(true);
        }

        mBookOpenTask = new HorizonBookBuilder(HorizonApp.getCurrentActivity()).execute(contentData);
    }

    /**
     * Call to launch ePub book reader with updated Language
     *
     * @param contentData  the ContentData object of the book to open in the reader
     * @param selectedBookNumber the int index of the language enabled book
     */
    public void openBookWithLanguage(ContentData contentData, int selectedBookNumber) throws MalformedURLException {
        // Progress text starts at 0%.
        ProgressOverlay.setProgressText("Switching Language\n" + 0 + "% Complete");
        // Without a MainActivity, falls back to an overlay started on the application context.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().showProgressIndicator();
        } else {
            ProgressOverlay.start(horizonApp.getApplicationContext());
        }

        this.contentData = contentData;

        // Set before the task starts; the task receives this same contentData object.
        contentData.getBook().setSelectedBookNumber(selectedBookNumber);

        mDownloadLangBookTask = new DownloadTask(horizonApp.getApplicationContext()).execute(contentData);
    }

    /**
     * Initiate a call to get DRM data for a book and then initiate downloading it
     *
     * @param model the BaseItemModel  to open in the reader
     */
    public void getDrmAndDownload(BaseItemModel model) {
        getDrmAndDownload(new ContentData(model));
    }

    /**
     * Initiate a call to get DRM data for a book and then initiate downloading it
     *
     * @param contentData the ContentData object of the item to download
     */
    public void getDrmAndDownload(final ContentData contentData) {
        // Replaced before the request, so a later call overwrites this before an earlier response
        // arrives.
        this.contentData = contentData;

        horizonApp.getHttpClient().getBookDrm(contentData.getId(),
                new Response.Listener<DrmResponse>() {
                    @Override
                    public void onResponse(DrmResponse response) {
                        // A null response or a missing key counts as a DRM failure: the overlay is
                        // stopped, the error is shown, and nothing is stored or downloaded.
                        if (response == null || response.getKey() == null) {
                            ProgressOverlay.stop(HorizonApp.getCurrentActivity());
                            showOpenBookError();
                            return;
                        }

                        // A fixed suffix is appended to the server key; the store and the download
                        // receive the same resulting string.
                        String key = response.getKey() + "DRM_KEY_SUFFIX_PLACEHOLDER";

                        // Save the DRM key to the data store
                        HorizonDataManager dataManager = new HorizonDataManager(HorizonApp.getCurrentActivity());
                        // Stored under the item id before the download starts.
                        dataManager.setDataInStore(dataManager, contentData.getId(), key);

                        // Start the download process
                        downloadManager.tryStartDownload(contentData.baseItemModel, key);

                        // When openBookAfterDownload is true, the overlay stays up here and is not
                        // stopped.
                        if (!openBookAfterDownload) {
                            ProgressOverlay.stop(HorizonApp.getCurrentActivity());
                        }
                    }
                },
                new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError error) {
                        // Any HTTP error stops the overlay and shows the same DRM error dialog as
                        // a missing key.
                        ProgressOverlay.stop(HorizonApp.getCurrentActivity());
                        showOpenBookError();
                    }
                });
    }
}
