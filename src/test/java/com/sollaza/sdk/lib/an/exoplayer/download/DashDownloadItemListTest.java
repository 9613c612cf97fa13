/*
 * Parses fixed MPD strings against a fixed URL, lets DashParserFactory choose a parser from the
 * manifest's profile type, and compares the item URLs, cut to their last two path segments, with
 * the expected order. ON_DEMAND_MPD is package-visible because DashOnDemandDownloadAgentTest
 * serves it as its manifest, so its file names must match the files served there.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;
import com.cd.sdk.lib.models.enums.Enums;
import com.sollaza.sdk.lib.an.exoplayer.RendererUtility;
import com.sollaza.sdk.lib.an.exoplayer.manifest.AscendonDashManifest;
import com.sollaza.sdk.lib.an.exoplayer.parser.AscendonDashManifestParser;
import com.sollaza.sdk.lib.an.exoplayer.parser.DashParserFactory;
import com.sollaza.sdk.lib.an.exoplayer.utils.HashKeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of files a DASH download fetches, as the download agent builds it: the manifest's
 * profile picks the parser, one video representation is kept (the best within the bitrate cap),
 * every playable audio and text one is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DashDownloadItemListTest {

    /**
     * Relative BaseURLs resolve against this URL's directory, so each on-demand file prints as
     * "7/<name>".
     */
    private static final String URL = "http://127.0.0.1/media/dash/7/manifest.mpd";

    /**
     * Three video representations at 500,000, 1,200,000 and 3,000,000 bps, English and French
     * audio, and one English text track.
     */
    static final String ON_DEMAND_MPD = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
            + " profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\" mediaPresentationDuration=\"PT30S\"><Period>"
            + "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
            + "<Representation id=\"v1\" bandwidth=\"500000\" width=\"640\" height=\"360\"><BaseURL>v500.mp4</BaseURL></Representation>"
            + "<Representation id=\"v2\" bandwidth=\"1200000\" width=\"1280\" height=\"720\"><BaseURL>v1200.mp4</BaseURL></Representation>"
            + "<Representation id=\"v3\" bandwidth=\"3000000\" width=\"1920\" height=\"1080\"><BaseURL>v3000.mp4</BaseURL></Representation>"
            + "</AdaptationSet>"
            + "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\">"
            + "<Representation id=\"a1\" bandwidth=\"128000\"><BaseURL>a_en.mp4</BaseURL></Representation></AdaptationSet>"
            + "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"fr\">"
            + "<Representation id=\"a2\" bandwidth=\"128000\"><BaseURL>a_fr.mp4</BaseURL></Representation></AdaptationSet>"
            + "<AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"en\">"
            + "<Representation id=\"t1\" bandwidth=\"1000\"><BaseURL>sub_en.vtt</BaseURL></Representation></AdaptationSet>"
            + "</Period></MPD>";

    /**
     * 20 s of 4000/1000 = 4 s segments gives five media segments per representation, named from
     * the representation id and the number.
     */
    private static final String LIVE_MPD = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
            + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" mediaPresentationDuration=\"PT20S\"><Period>"
            + "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
            + "<SegmentTemplate timescale=\"1000\" duration=\"4000\" startNumber=\"1\" initialization=\"$RepresentationID$/init.mp4\""
            + " media=\"$RepresentationID$/seg$Number$.m4s\"/>"
            + "<Representation id=\"v1\" bandwidth=\"500000\" width=\"640\" height=\"360\"/>"
            + "</AdaptationSet></Period></MPD>";

    private final Context context = RuntimeEnvironment.getApplication();

    static AscendonDashManifest parseManifest(String mpd) throws Exception {
        return new AscendonDashManifestParser().parse(Uri.parse(URL),
                new ByteArrayInputStream(mpd.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A null maxBitrate means no cap, as the last assertion in the first test shows.
     */
    private List<DashOnDemandDownloadItem> items(String mpd, Integer maxBitrate) throws Exception {
        AscendonDashManifest manifest = parseManifest(mpd);
        return DashParserFactory.getFactory().getParser(context, new RendererUtility(context), manifest.mDashProfileType)
                .parse(manifest, URL, maxBitrate).items;
    }

    private static List<String> urls(List<DashOnDemandDownloadItem> items) {
        List<String> urls = new ArrayList<>();
        for (DashOnDemandDownloadItem item : items) {
            // Keeps the text after the second-to-last slash: ".../media/dash/7/v1200.mp4" becomes
            // "7/v1200.mp4", and ".../7/v1/seg1.m4s" becomes "v1/seg1.m4s".
            urls.add(item.url.substring(item.url.lastIndexOf('/', item.url.lastIndexOf('/') - 1) + 1));
        }
        return urls;
    }

    @Test
    public void anOnDemandDownloadKeepsTheBestVideoWithinTheCapAndEveryAudioAndTextTrack() throws Exception {
        // With a cap of 2,000,000, the 500,000 and 1,200,000 representations fit and 3,000,000
        // does not, so 1,200,000 is kept; the audio and text items follow in manifest order.
        List<DashOnDemandDownloadItem> items = items(ON_DEMAND_MPD, 2000000);
        assertEquals(List.of("7/v1200.mp4", "7/a_en.mp4", "7/a_fr.mp4", "7/sub_en.vtt"), urls(items));
        DashOnDemandDownloadItem video = items.get(0);
        assertEquals(Enums.MediaTrackType.VIDEO.getValue(), video.trackType);
        assertEquals(1200000, video.bitRate);
        assertEquals(HashKeyUtils.getMD5HashKey(video.url), video.hashKey);
        // Index 2 is the second audio item, the French one.
        assertEquals("fr", items.get(2).language);

        // Nothing within the cap: the lowest bitrate; no cap: the highest.
        assertEquals("7/v500.mp4", urls(items(ON_DEMAND_MPD, 300000)).get(0));
        assertEquals("7/v3000.mp4", urls(items(ON_DEMAND_MPD, null)).get(0));
    }

    @Test
    public void aLiveProfileDownloadListsTheInitialisationThenEachSegment() throws Exception {
        // Five segments numbered from startNumber 1: seg1 through seg5, after the initialisation
        // file.
        assertEquals(List.of("v1/init.mp4", "v1/seg1.m4s", "v1/seg2.m4s", "v1/seg3.m4s", "v1/seg4.m4s", "v1/seg5.m4s"),
                urls(items(LIVE_MPD, null)));
    }

    @Test
    public void aLiveProfileDownloadStartsAtTheManifestsFirstSegmentNumber() throws Exception {
        // With startNumber 0 the same five segments run seg0 through seg4.
        assertEquals(List.of("v1/init.mp4", "v1/seg0.m4s", "v1/seg1.m4s", "v1/seg2.m4s", "v1/seg3.m4s", "v1/seg4.m4s"),
                urls(items(LIVE_MPD.replace("startNumber=\"1\"", "startNumber=\"0\""), null)));
    }

    @Test
    public void aLiveProfileDownloadFetchesASingleFileRepresentationWholeOnce() throws Exception {
        // Adds an audio representation with a SegmentBase and a text one with only a BaseURL; each
        // must be listed once, whole, after the video segments, resolved against the manifest's
        // directory.
        String mpd = LIVE_MPD.replace("</AdaptationSet></Period>", "</AdaptationSet>"
                + "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\">"
                + "<Representation id=\"a1\" bandwidth=\"128000\"><BaseURL>a_en.mp4</BaseURL>"
                + "<SegmentBase indexRange=\"800-1200\"><Initialization range=\"0-799\"/></SegmentBase></Representation></AdaptationSet>"
                + "<AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"en\">"
                + "<Representation id=\"t1\" bandwidth=\"1000\"><BaseURL>sub_en.vtt</BaseURL></Representation></AdaptationSet>"
                + "</Period>");
        assertEquals(List.of("v1/init.mp4", "v1/seg1.m4s", "v1/seg2.m4s", "v1/seg3.m4s", "v1/seg4.m4s", "v1/seg5.m4s",
                "7/a_en.mp4", "7/sub_en.vtt"), urls(items(mpd, null)));
    }
}
