/*
 * Exercises DashDownload helpers on plain objects. isFullyDownloaded compares the two sizes,
 * convertByteArrayToString and getDrmKeyIdByteArray round-trip a key set id, and
 * getManifestLocalPath joins the folder with the manifest's file name.
 */
package com.cd.sdk.lib.models.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline DASH playback rests on these: a download counts as complete only once every byte is in,
 * the offline licence key set id survives being stored as text, and the manifest sits in the
 * download's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DashDownloadTest {

    @Test
    public void aDownloadIsCompleteOnlyWhenItsDownloadedSizeReachesItsSize() {
        DashDownload download = new DashDownload();
        // With both sizes unset, a new download is not complete.
        assertFalse(download.isFullyDownloaded());
        download.size = 100L;
        download.downloadedSize = 0L;
        assertFalse(download.isFullyDownloaded());
        download.downloadedSize = 99L;
        assertFalse(download.isFullyDownloaded());
        download.downloadedSize = 100L;
        // Equality is enough: 100 of 100 bytes counts as complete.
        assertTrue(download.isFullyDownloaded());
    }

    @Test
    public void theKeySetIdReadsBackAsStoredAndIsAbsentWhenEmpty() {
        // Zero, a byte above 127 and a negative byte check that every byte value survives the text
        // form.
        byte[] keySetId = {0, 1, (byte) 0xFE, 42, -7};
        DashDownload download = new DashDownload();
        download.drmKeyId = DashDownload.convertByteArrayToString(keySetId);
        assertArrayEquals(keySetId, download.getDrmKeyIdByteArray());
        download.drmKeyId = "";
        // An empty stored id reads back as null, not as an empty array.
        assertNull(download.getDrmKeyIdByteArray());
    }

    @Test
    public void theManifestIsStoredUnderItsOwnNameInTheDownloadFolder() {
        DashDownload download = new DashDownload();
        download.contentUrl = "http://127.0.0.1:8080/vod/movie/stream.mpd?token=1";
        // Without a local folder there is no manifest path.
        assertNull(download.getManifestLocalPath());
        download.localPath = "/data/downloads/1234/";
        // The query string is dropped, and the file name is appended straight after the folder's
        // trailing slash.
        assertEquals("/data/downloads/1234/stream.mpd", download.getManifestLocalPath());
    }
}
