/*
 * Exercises the downloads screen of MainActivity under Robolectric against the backend started by
 * the RunningBackend rule. Helpers place a DownloadedInfo record in DownloadManager. For the book,
 * they also write an encrypted archive on disk and store its password. Each test then builds the
 * activity, waits with runUntil for lists to fill, and clicks tiles and modal buttons. It then
 * reads which activities and services the app asked the shadow application to start. Tests that
 * inspect started services first drain that queue, so the next intent read is the one caused by
 * the click.
 */
package com.evtetec.disneylife.views.fragments.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonDataManager;
import com.evtetec.disneylife.readium.ContainerList;
import com.evtetec.disneylife.services.DownloaderService;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.modals.DownloadModal;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import server.RunningBackend;

/** The downloads screen: a finished download listed by kind, opened offline from its tile, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    /**
     * Movie JSON used as both the AdditionalInfo and the ContentData of a queued download; its id
     * matches the product id the pause test passes.
     */
    private static final String MOVIE = "{\"id\":\"m1\",\"name\":\"The Paper Lantern\",\"type\":\"movie\",\"length\":5400}";

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Before
    public void startTheApp() {
        // Every test starts from a started app; the helpers below reach it through
        // HorizonAppBase.getInstance() and DownloadManager.getInstance().
        RunningBackend.startApp();
    }

    /**
     * A book whose download finished: the book as the stand-in serves it (the app's lookup), its archive in the
     * book folder, its key in the store, its record complete.
     */
    private String downloaded() throws Exception {
        HorizonAppBase app = HorizonAppBase.getInstance();
        // The one-slot array lets the callbacks write the answer. An error stores an empty string,
        // which ends the wait and then makes the JSONArray parse throw, failing the test.
        String[] served = new String[1];
        app.getHttpClient().getLookupContent("b1", r -> served[0] = r, e -> served[0] = "");
        runUntil(() -> served[0] != null);
        // Only the first lookup result is kept, as a JSON object string; it becomes both the
        // record's AdditionalInfo and its ContentData.
        String book = new JSONArray(served[0]).getJSONObject(0).toString();
        File folder = new File(app.getCsgBookPath());
        folder.mkdirs();
        ZipFile zip = new ZipFile(new File(folder, "b1_en.zip"));
        ZipParameters p = new ZipParameters();
        // Standard zip encryption with password k3y; the same password is stored under the book id
        // below, so the archive opens only with the key the store holds.
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword("k3y");
        // createZipFile writes the mimetype entry first, then the two folders are added with the
        // same encryption parameters.
        zip.createZipFile(new File("stubs/server/data/book/mimetype"), p);
        zip.addFolder("stubs/server/data/book/META-INF", p);
        zip.addFolder("stubs/server/data/book/OEBPS", p);
        HorizonDataManager store = new HorizonDataManager(app);
        // The password is stored under the product id b1 and must equal the one set on the
        // ZipParameters.
        store.setDataInStore(store, "b1", "k3y");

        DownloadedInfo info = new DownloadedInfo();
        info.dbId = 2;
        info.ProductExternalId = "b1";
        info.ProductName = "The Clockwork Fox";
        // With a complete status the record is expected in the book list, while the downloading
        // records built further down are expected on the queue tab.
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
        info.AdditionalInfo = book;
        DownloadManager.getInstance().putDownloadedInfo(info, new ContentData(book));
        return book;
    }

    /**
     * Depth-first walk that gathers every HorizonButtonView in layout order without searching
     * inside a button. The tests index into the resulting list by that order.
     */
    private static void collectButtons(View view, java.util.List<View> out) {
        if (view instanceof com.evtetec.disneylife.extensions.HorizonButtonView) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectButtons(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedBookIsListedOpensOfflineAndIsDeleted() throws Exception {
        String book = downloaded();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps started activities on the shadow application; the empty loop pops each
        // one until null, so the later read sees only what the thumbnail click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }

        main.showDownloads();
        // The list fills asynchronously, so wait until it exists and holds at least one child.
        runUntil(() -> main.findViewById(R.id.bookList) != null && ((RecyclerView) main.findViewById(R.id.bookList)).getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.books).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.movies).getVisibility());
        RecyclerView books = main.findViewById(R.id.bookList);
        View tile = books.getChildAt(0);
        // Exactly one adapter item: the single complete record from downloaded().
        assertEquals(1, books.getAdapter().getItemCount());
        // Its size: that of the book's file as the stand-in serves it.
        try (InputStream served = new URL(new JSONObject(book).getJSONArray("localizations").getJSONObject(0).getString("media")).openStream()) {
            assertEquals(Utils.bytesToString(served.readAllBytes().length), ((TextView) tile.findViewById(R.id.infoLine1)).getText().toString());
        }
        // The line lies whole within the list's visible bounds, below the picture.
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part is shown, and a visible height smaller
        // than the view's own height means the line is partly cut off.
        assertTrue(tile.findViewById(R.id.infoLine1).getGlobalVisibleRect(shown) && shown.height() == tile.findViewById(R.id.infoLine1).getHeight());

        // Its tile opens the book from the files on the device.
        tile.findViewById(R.id.thumbnail).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first started activity once one appears.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ContainerList.class.getName(), next[0].getComponent().getClassName());

        // Delete asks first, then has the downloader delete it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // what was asked of the services before
        }
        tile.findViewById(R.id.delete).performClick();
        // The delete control opens a DownloadModal, found under its simple class name as tag,
        // instead of deleting at once.
        runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(DownloadModal.class.getSimpleName()) != null);
        DownloadModal modal = (DownloadModal) main.getSupportFragmentManager().findFragmentByTag(DownloadModal.class.getSimpleName());
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        collectButtons(modal.getView(), buttons);
        // resume, pause, delete, cancel, as the modal's layout gives them
        buttons.get(2).performClick();
        // No idle or wait comes between the click and this read, so the service start must happen
        // within the click; the earlier drain makes it the first intent left.
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), delete.getComponent().getClassName());
        // The action travels as a serializable extra under the key __DOWNLOAD_ACTION.
        assertEquals(Enums.DownloadAction.DELETE, delete.getSerializableExtra("__DOWNLOAD_ACTION"));
    }

    @Test
    public void theDeletePromptIsShownAgainWhenTheScreenIsMadeAgain() throws Exception {
        downloaded();
        // The controller is kept because recreate() is called on it below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.showDownloads();
        runUntil(() -> main.findViewById(R.id.bookList) != null && ((RecyclerView) main.findViewById(R.id.bookList)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.bookList)).getChildAt(0).findViewById(R.id.delete).performClick();
        runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(DownloadModal.class.getSimpleName()) != null);

        // As after a change of the device's language: the screen is made again with the prompt it showed.
        MainActivity again = screen.recreate().get();
        // Idling lets the restored modal attach and build its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadModal modal = (DownloadModal) again.getSupportFragmentManager().findFragmentByTag(DownloadModal.class.getSimpleName());
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        collectButtons(modal.getView(), buttons);
        // only delete and cancel, as for the prompt first shown
        assertEquals(View.GONE, buttons.get(0).getVisibility());
        assertEquals(View.GONE, buttons.get(1).getVisibility());
    }

    @Test
    public void aSongDownloadingBeforeItsAlbumIsStoredLeavesTheQueueTabOpen() throws Exception {
        // The song points at album a1 while it is still downloading; tapping the queue tab must
        // still select it and show its wrapper.
        MainActivity main = downloadsWithOneDownloading("so1", "Haul Away",
                "{\"id\":\"so1\",\"name\":\"Haul Away\",\"type\":\"recordingobject\",\"album_id\":\"a1\",\"track_number\":1}");

        main.findViewById(R.id.queued).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.queued).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.queued_wrap).getVisibility());
    }

    /** The downloads screen with one item downloading, as the download manager lists it. */
    private static MainActivity downloadsWithOneDownloading(String id, String name, String json) {
        DownloadedInfo info = new DownloadedInfo();
        info.dbId = 1;
        info.ProductExternalId = id;
        info.ProductName = name;
        // A downloading status places the record on the queue tab.
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
        info.AdditionalInfo = json;
        DownloadManager.getInstance().putDownloadedInfo(info, new ContentData(json));
        // The activity is built after the record is in DownloadManager, so the screen lists it
        // when first shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showDownloads();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Pops started services, skipping any not addressed to DownloaderService. It returns null if
     * the queue empties first, and a caller reading an extra from that null throws.
     */
    private static Intent nextDownloadAction() {
        Intent asked;
        do {
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (asked != null && !DownloaderService.class.getName().equals(asked.getComponent().getClassName()));
        return asked;
    }

    @Test
    public void aDownloadInTheQueuePausesAtATapOnItsButtonWithoutAPrompt() throws Exception {
        MainActivity main = downloadsWithOneDownloading("m1", "The Paper Lantern", MOVIE);
        main.findViewById(R.id.queued).performClick();
        RecyclerView queue = main.findViewById(R.id.queuedList);
        // The queue list fills asynchronously after the tab click.
        runUntil(() -> queue.getChildCount() > 0);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // what was asked of the services before
        }

        View button = queue.getChildAt(0).findViewById(R.id.downloadButton);
        button.performClick();
        // nextDownloadAction skips any other service the click starts, so only the downloader's
        // request is checked.
        assertEquals(Enums.DownloadAction.PAUSE, nextDownloadAction().getSerializableExtra("__DOWNLOAD_ACTION"));
        // No DownloadModal exists, so pausing from the queue skips the prompt that delete uses.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DownloadModal.class.getSimpleName()));
    }
}
