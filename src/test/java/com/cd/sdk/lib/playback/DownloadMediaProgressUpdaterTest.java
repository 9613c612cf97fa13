/*
 * Stores a download record through DownloadDataProvider, drives a DownloadMediaProgressUpdater
 * bound to that record's database id, and reads the record back after each step. Singletons are
 * reset before and after each test so that no provider state carries between tests.
 */
package com.cd.sdk.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.DownloadsTestSupport;

/**
 * A downloaded content resumes where it was stopped, and from the start once watched to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMediaProgressUpdaterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Carrying both annotations, this one method runs the same reset before and after each test.
     */
    @Before
    @After
    public void reset() throws Exception {
        DownloadsTestSupport.resetSingletons();
    }

    @Test
    public void progressIsStoredOnTheDownloadAStopAtTheStartKeepsItAndCompletionClearsIt() {
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = 7;
        info.ProductName = "Film";
        // persistDownload hands back the stored record, and the updater is built with that
        // record's dbId.
        int dbId = DownloadDataProvider.getInstance(context).persistDownload(info).dbId;

        DownloadMediaProgressUpdater updater = new DownloadMediaProgressUpdater(context, dbId);
        updater.updateContentProgress(120);
        // A stop at position 0 keeps the 120 saved by the previous call; it does not overwrite the
        // progress.
        updater.contentStopped(0);
        DownloadedInfo stored = DownloadDataProvider.getInstance(context).getDownloadByDbId(dbId);
        assertEquals(120, stored.PlaybackProgress);
        assertFalse(stored.ViewingComplete);

        // Completion sets progress back to 0 and sets ViewingComplete, so the next play starts
        // from the beginning.
        updater.contentViewingComplete();
        stored = DownloadDataProvider.getInstance(context).getDownloadByDbId(dbId);
        assertEquals(0, stored.PlaybackProgress);
        assertTrue(stored.ViewingComplete);
    }
}
