/*
 * Checks that the segment rows of a stored DASH download keep each item's progress, so a second
 * retrieval by manifest offers only the unfinished segments for download. Singletons are reset
 * around each test on a Robolectric application context. The test creates the parent download,
 * batch-inserts three segments under its id, and marks two of them finished through the stored
 * collection. It then reads the totals back and retrieves the collection again by manifest.
 */
package sdk.contentdirect.db.persistentmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.db.DownloadsTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PersistentDashDownloadTest {

    private static final String MANIFEST = "http://cdn.test/film/manifest.mpd";
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset both before and after, so rows or cached instances from another test never leak
        // into this one.
        DownloadsTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DownloadsTestSupport.resetSingletons();
    }

    /**
     * Builds a segment whose url and hashKey both come from its file name, so each of the three
     * items differs in both fields.
     */
    private static DashOnDemandDownloadItem segment(String name) {
        DashOnDemandDownloadItem item = new DashOnDemandDownloadItem(0, 0, 2, 800000, "en");
        item.url = "http://cdn.test/film/" + name;
        item.hashKey = "hash-" + name;
        return item;
    }

    @Test
    public void storedItemsKeepTheirProgressSoAResumeFetchesOnlyWhatIsLeft() {
        // With no row for the manifest, retrieve answers the shared null-object sentinel rather
        // than null, which is why assertSame is used.
        assertSame(PersistentDashDownload.NullPersistentDashDownload, PersistentDashDownload.retrieve(context, MANIFEST));
        PersistentDashDownload dash = PersistentDashDownload.retrieveOrCreate(context, MANIFEST);
        List<DashOnDemandDownloadItem> items = Arrays.asList(segment("init.mp4"), segment("seg1.m4s"), segment("seg2.m4s"));
        // The last argument is the folder the segments are stored in, under the app's files
        // directory.
        PersistentDashOnDemandDownloadItem.batchInsert(context, items, dash.id, context.getFilesDir().getPath() + "/film");

        IPersistentDashOnDemandDownloadItemCollection stored = dash.retrievePersistentDashOnDemandDownloadItemCollection(context);
        assertEquals(3, stored.getAllListOfIDownloadable().size());

        // The list coordinator records each finished file on its downloadable.
        stored.getAllListOfIDownloadable().get(0).setSizeInBytes(1000);
        stored.getAllListOfIDownloadable().get(0).setDownloadedBytes(1000);
        stored.getAllListOfIDownloadable().get(1).setSizeInBytes(4000);
        stored.getAllListOfIDownloadable().get(1).setDownloadedBytes(4000);

        // Only the two finished segments count: 1000 + 4000 = 5000 bytes.
        assertEquals(Long.valueOf(5000), dash.calculateDownloadedSize());
        // Two items have downloaded bytes equal to their size, so two rows count as downloaded.
        assertEquals(2, dash.getRowCountForDownloadedItem());
        IPersistentDashOnDemandDownloadItemCollection resumed = PersistentDashDownload.retrieve(context, MANIFEST)
                .retrievePersistentDashOnDemandDownloadItemCollection(context);
        // A fresh retrieval still holds all three rows.
        assertEquals(3, resumed.getAllListOfPersistentItemList().size());
        // Only one of the three rows is offered for download again, and that one is seg2, the
        // segment never marked finished.
        assertEquals(1, resumed.getAllListOfIDownloadable().size());
        assertEquals("http://cdn.test/film/seg2.m4s", resumed.getAllListOfIDownloadable().get(0).getUrl());
    }
}
