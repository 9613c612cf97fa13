/*
 * Exercises DownloadDataProvider and DownloadQueueDataProvider on a fresh database per test. The
 * singletons are reset before and after each test. The tests cover record create, read, update and
 * delete; queue positions, rearranging, and the split between active and inactive downloads; the
 * licence change on first play; and the async read's delivery thread.
 */
package sdk.contentdirect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.RunningBackend.runUntil;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.models.download.DownloadDataProviderException;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.db.helper.DownloadDbHelper;
import sdk.contentdirect.db.message.RetrieveActiveDownloadedInfoRequest;
import sdk.contentdirect.productstore.ProductStoreClient;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataProviderTest {

    private Context context;
    private DownloadDataProvider provider;

    /**
     * The reset runs before getInstance, so the provider is built on this test's application and
     * not a previous one.
     */
    @Before
    public void setUp() throws Exception {
        DownloadsTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        provider = DownloadDataProvider.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        DownloadsTestSupport.resetSingletons();
    }

    /**
     * Every record built here shares group "season-1", which the group query relies on.
     */
    private static DownloadedInfo download(int productId, String name) {
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = productId;
        info.ProductName = name;
        info.GroupId = "season-1";
        info.ContentURL = "http://cdn.test/" + productId + ".mp4";
        return info;
    }

    private static List<String> names(List<DownloadedInfo> infos) {
        List<String> names = new ArrayList<>();
        for (DownloadedInfo info : infos) {
            names.add(info.ProductName);
        }
        return names;
    }

    @Test
    public void downloadRecordIsCreatedReadUpdatedAndDeleted() {
        DownloadedInfo info = download(7, "Film");
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;

        DownloadedInfo saved = provider.persistDownload(info);
        // persistDownload assigns dbId, and later lookups use it.
        assertNotNull(saved.dbId);

        DownloadedInfo read = provider.getDownloadByDbId(saved.dbId);
        assertEquals("Film", read.ProductName);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadQueued, read.DownloadStatus);

        read.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
        read.FileSizeTotalBytes = 1000;
        read.FileSizeDownloadedBytes = 400;
        provider.updateDownload(read);

        DownloadedInfo updated = provider.getDownloadByDbId(saved.dbId);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloading, updated.DownloadStatus);
        assertEquals(400, updated.FileSizeDownloadedBytes);
        assertEquals(1000, updated.FileSizeTotalBytes);
        assertEquals(1, provider.getDownloadsByGroupId("season-1").size());
        // Only the product id is given; other filters are null, and a product with no records
        // gives an empty list.
        assertEquals(1, provider.getDownloads(7, null, null, null, null).size());
        assertTrue(provider.getDownloads(8, null, null, null, null).isEmpty());

        provider.deleteDownload(updated);
        // After deletion, lookup by dbId returns null instead of throwing.
        assertNull(provider.getDownloadByDbId(saved.dbId));
        assertTrue(provider.getAllDownloads().isEmpty());
    }

    @Test
    public void queueKeepsOrderRearrangesAndSeparatesActiveFromInactive() throws Exception {
        // The queue is built on the same provider, so both see the same rows.
        DownloadQueueDataProvider queue = DownloadQueueDataProvider.getInstance(context, provider);
        DownloadedInfo a = queue.queue(download(1, "A"));
        DownloadedInfo b = queue.queue(download(2, "B"));
        DownloadedInfo c = queue.queue(download(3, "C"));
        DownloadedInfo d = queue.queue(download(4, "D"));

        // Positions start at 1 and follow queueing order.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(a.QueuePosition, b.QueuePosition, c.QueuePosition, d.QueuePosition));
        assertEquals("A", queue.getNextDownload().ProductName);

        // Index 1 puts D second, just after A, which shows the index counts from zero in the
        // active list.
        DownloadRearrangeResponse moved = queue.rearrange(Collections.singletonList(d), 1);
        assertTrue(moved.isSuccessful());
        assertEquals(Arrays.asList("A", "D", "B", "C"), names(provider.getActiveDownloadsOrderedByQueuePosition(true, null)));

        // An index past the end, here 10 for four items, moves A to the last place.
        queue.rearrange(Collections.singletonList(a), 10);
        assertEquals(Arrays.asList("D", "B", "C", "A"), names(provider.getActiveDownloadsOrderedByQueuePosition(true, null)));
        assertEquals("D", queue.getNextDownload().ProductName);

        // Paused and completed downloads leave the queue; resuming puts one back at its end.
        DownloadedInfo paused = provider.getDownloadByDbId(d.dbId);
        paused.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
        provider.updateDownload(paused);
        DownloadedInfo done = provider.getDownloadByDbId(b.dbId);
        done.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
        provider.updateDownload(done);
        // Paused D and completed B drop out of the active list, and C, A keep their relative
        // order.
        assertEquals(Arrays.asList("C", "A"), names(provider.getActiveDownloadsOrderedByQueuePosition(true, null)));
        assertEquals(Arrays.asList("B", "D"), names(provider.getInActiveDownloads(null)));
        assertEquals(2, queue.getActiveDownloadCount());
        // The store's active retrieval includes paused D but not completed B, and it lists them as
        // A, C, D, which differs from the queue order.
        assertEquals(Arrays.asList("A", "C", "D"), names(new ProductStoreClient(context)
                .RetrieveDownloads(new RetrieveActiveDownloadedInfoRequest(context, true)).itemList));

        // Resuming appends D after the remaining active items.
        queue.resumeDownload(paused);
        assertEquals(Arrays.asList("C", "A", "D"), names(provider.getActiveDownloadsOrderedByQueuePosition(true, null)));
    }

    @Test
    public void firstPlayShortensTheLicenceToItsPlaybackWindowOnce() {
        // Licence ends 30 days after first play, with a 48-hour window after first play.
        Calendar now = Calendar.getInstance();
        Date firstPlay = now.getTime();
        now.add(Calendar.DAY_OF_MONTH, 30);
        Date licenceEnd = now.getTime();

        DownloadedInfo info = download(5, "Film");
        info.LicenseExpirationDate = licenceEnd;
        info.LicensePostInitialPlaybackHours = 48;
        int id = provider.persistDownload(info).dbId;

        DownloadDbHelper helper = new DownloadDbHelper(context);
        helper.getDownloadedInfoAndUpdateFirstPlayDateById(id, firstPlay);

        DownloadedInfo played = provider.getDownloadByDbId(id);
        assertEquals(firstPlay.getTime(), played.FirstPlayDate.getTime());
        // 48 hours is 172,800,000 ms after the first play, well before the 30-day end, so the
        // window replaces it.
        assertEquals(firstPlay.getTime() + 48L * 3600 * 1000, played.LicenseExpirationDate.getTime());

        // A later play keeps the first play date and its window.
        helper.getDownloadedInfoAndUpdateFirstPlayDateById(id, licenceEnd);
        assertEquals(firstPlay.getTime(), provider.getDownloadByDbId(id).FirstPlayDate.getTime());

        // A window that would end after the licence does not extend it.
        DownloadedInfo shortLicence = download(6, "Short");
        // This licence ends 1 hour (3,600,000 ms) after first play, so a 48-hour window would pass
        // it, and the expiration must stay at that hour.
        shortLicence.LicenseExpirationDate = new Date(firstPlay.getTime() + 3600 * 1000);
        shortLicence.LicensePostInitialPlaybackHours = 48;
        int shortId = provider.persistDownload(shortLicence).dbId;
        helper.getDownloadedInfoAndUpdateFirstPlayDateById(shortId, firstPlay);
        assertEquals(firstPlay.getTime() + 3600 * 1000, provider.getDownloadByDbId(shortId).LicenseExpirationDate.getTime());
    }

    @Test
    public void asyncReadReportsTheStoredDownloadsOnTheCallersThread() throws Exception {
        // Two records are stored, and the async read must report both.
        provider.persistDownload(download(1, "A"));
        provider.persistDownload(download(2, "B"));
        final AtomicReference<DownloadDataProviderResponse> answer = new AtomicReference<>();
        final Thread caller = Thread.currentThread();

        provider.getAllDownloadsAsync(new IDownloadDataProvider.IDownloadOperationDelegate() {
            @Override
            public void OnDownloadOperationComplete(DownloadDataProviderResponse response) {
                // The callback checks it runs on the test's thread, not a worker, and stores the
                // response for the wait below.
                assertEquals(caller, Thread.currentThread());
                answer.set(response);
            }

            @Override
            public void OnDownloadOperationError(DownloadDataProviderException exception) {
                // Any error callback fails the test.
                throw new AssertionError(exception);
            }
        });

        runUntil(10, () -> answer.get() != null);
        assertEquals(2, answer.get().itemList.size());
    }
}
