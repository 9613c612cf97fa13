/*
 * Runs a DownloadedInfo through a Gson round trip and checks its status and content format.
 */
package com.cd.sdk.lib.models.download;

import static org.junit.Assert.assertEquals;

import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * The download service gets its downloads as JSON in an Intent and picks the downloader by their
 * format.
 */
public class DownloadedInfoTest {

    @Test
    public void aDownloadKeepsItsStatusThroughJsonAndItsFormatFallsBackToSmoothStreaming() {
        DownloadedInfo info = new DownloadedInfo();
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
        // With ContentFormatType unset, the format falls back to SmoothStreaming.
        assertEquals(Enums.MediaFormatType.SmoothStreaming, info.checkAndGetContentFormatType());

        // The format is stored as its numeric code and still reads back as HLS after the round
        // trip.
        info.ContentFormatType = Enums.MediaFormatType.HLS.getValue();
        DownloadedInfo read = new Gson().fromJson(new Gson().toJson(info), DownloadedInfo.class);

        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadPaused, read.DownloadStatus);
        assertEquals(Enums.MediaFormatType.HLS, read.checkAndGetContentFormatType());
    }
}
