/*
 * Builds a ViewContent response by hand and checks which ViewableMedia the parser picks for
 * different lists of supported formats. Only the media with id 2 has an AvailableMedia entry,
 * which gives its Dash format. The other two media share id 1 and differ only in their URLs. When
 * nothing in the list matches, the first media in the response is returned.
 */
package com.cd.sdk.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.models.MediaThumbnail;
import sdk.contentdirect.webservice.models.ViewableMedia;

/**
 * Playback starts with the viewable media of the most preferred format that the player supports.
 */
public class ViewableMediaParserTest {

    /**
     * Sets only the id and the URL; all other fields keep their defaults.
     */
    private static ViewableMedia viewable(int mediaId, String url) {
        ViewableMedia media = new ViewableMedia();
        media.MediaId = mediaId;
        media.ContentUrl = url;
        return media;
    }

    @Test
    public void theFirstSupportedFormatWinsAndAnUnsupportedListFallsBackToTheFirstMedia() {
        ViewableMedia hls = viewable(1, "http://127.0.0.1/media/hls/1/index.m3u8");
        // This media has the same id as the HLS one, so the parser cannot tell the two apart by id
        // alone.
        ViewableMedia mp4 = viewable(1, "http://127.0.0.1/media/files/1.mp4");
        ViewableMedia dash = viewable(2, "http://127.0.0.1/media/2");
        MediaThumbnail dashEntry = new MediaThumbnail();
        dashEntry.Id = 2;
        dashEntry.FormatType = Enums.MediaFormatType.Dash.getValue();
        // Response is an inner class, so it has to be created through a ViewContent instance.
        ViewContent.Response response = new ViewContent().new Response();
        response.ViewableMedia = Arrays.asList(hls, mp4, dash);
        response.AvailableMedia = Collections.singletonList(dashEntry);

        // Dash comes first in the supported list and is present, so the third media wins over the
        // MP4 one that comes earlier in the response.
        ViewableMediaParser parser = new ViewableMediaParser(response, Arrays.asList(Enums.MediaFormatType.Dash, Enums.MediaFormatType.MP4));
        assertSame(dash, parser.getViewableContent());
        assertEquals(Enums.MediaFormatType.Dash, parser.getMediaFormatTypeForViewableMedia());

        // With MP4 listed first, the mp4 media is picked even though the HLS media comes before it
        // in the response.
        parser = new ViewableMediaParser(response, Arrays.asList(Enums.MediaFormatType.MP4, Enums.MediaFormatType.HLS));
        assertSame(mp4, parser.getViewableContent());

        // SmoothStreaming matches no media, so the first media, the HLS one, is returned and
        // reported as HLS.
        parser = new ViewableMediaParser(response, Collections.singletonList(Enums.MediaFormatType.SmoothStreaming));
        assertSame(hls, parser.getViewableContent());
        assertEquals(Enums.MediaFormatType.HLS, parser.getMediaFormatTypeForViewableMedia());
    }
}
