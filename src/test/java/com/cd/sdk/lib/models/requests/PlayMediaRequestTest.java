/*
 * Round-trips PlayMediaRequest objects through a Bundle written to a Parcel and read back, then
 * checks what each factory's request still holds. The downloaded case checks its kind, caption
 * preference, format, start position and the caption's local path. The preview case checks that a
 * missing start position and missing captions stay null and that the copy still equals the
 * original. The live case checks that isEqualTo matches channels whose identifier values differ
 * only in letter case, and that it does not match an audio request.
 */
package com.cd.sdk.lib.models.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.cd.sdk.lib.models.Identifier;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player screens get their request through an Intent, so the request must survive a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMediaRequestTest {

    /**
     * Puts the request in a Bundle under one key, writes the Bundle into a fresh Parcel, rewinds
     * to position zero and reads it back with the request class's loader so the Parcelable can be
     * rebuilt. Without setDataPosition(0) the read would start after the written data.
     */
    private static PlayMediaRequest parcelled(PlayMediaRequest request) {
        Bundle extras = new Bundle();
        extras.putParcelable("request", request);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(PlayMediaRequest.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("request");
    }

    @Test
    public void aDownloadedRequestKeepsItsKindCaptionsAndPreferenceAcrossAParcel() {
        SideloadedCaption caption = new SideloadedCaption("English", "en", "http://127.0.0.1/en.dfxp");
        caption.setLocalPath("/data/cc/en.dfxp");
        // The third argument, 90, is expected back from getCheckedStartPosition as 90000, a
        // thousand times the value passed.
        PlayMediaRequest request = PlayMediaRequest.createDownloadedRequest("/data/movie.ism", true, 90, 7,
                "Movie", null, "PG", 10, Enums.CaptionTypePreference.SideloadedOnly, "/data", "/data/cc", 1, false,
                42, 3, 0, Collections.singletonList(caption), Enums.MediaFormatType.SmoothStreaming.getValue());

        PlayMediaRequest read = parcelled(request);

        assertTrue(read.isDownloadedPlayback());
        assertEquals(Enums.CaptionTypePreference.SideloadedOnly, read.captionTypePreference);
        // contentFormatType is held as the enum's int value, so it is turned back into the enum
        // before comparing.
        assertEquals(Enums.MediaFormatType.SmoothStreaming, Enums.MediaFormatType.getEnum(read.contentFormatType));
        assertEquals(90000, read.getCheckedStartPosition());
        assertEquals(1, read.sideloadedCaptions.size());
        assertEquals("en", read.sideloadedCaptions.get(0).getLanguage());
        assertEquals("/data/cc/en.dfxp", read.sideloadedCaptions.get(0).getLocalPath());
    }

    @Test
    public void aPreviewWithoutStartPositionOrCaptionsComesBackWithout() {
        PlayMediaRequest request = PlayMediaRequest.createPreviewRequest(5, "Trailer", null, "U", 1, 10,
                Enums.CaptionTypePreference.InStreamOverSideloaded, null, null, null, null, 0);

        PlayMediaRequest read = parcelled(request);

        assertTrue(read.isStreamingPreview());
        // With no start position the field is still null after the Parcel, and
        // getCheckedStartPosition falls back to 0 instead of failing on it.
        assertNull(read.startPosition);
        assertEquals(0, read.getCheckedStartPosition());
        assertNull(read.sideloadedCaptions);
        // The read copy is compared with the untouched original, so every field isEqualTo checks
        // has to survive the Parcel.
        assertTrue(read.isEqualTo(request));
    }

    @Test
    public void liveRequestsAreTheSameChannelWhateverTheCaseOfItsId() {
        Identifier a = new Identifier();
        a.Value = "ch-One";
        Identifier b = new Identifier();
        b.Value = "CH-ONE";
        // The two channel requests differ only in their identifier, "ch-One" against "CH-ONE": the
        // same letters in different case.
        PlayMediaRequest first = PlayMediaRequest.createLiveLinearRequest("One", null, a, true, null);
        PlayMediaRequest read = parcelled(PlayMediaRequest.createLiveLinearRequest("One", null, b, true, null));

        assertTrue(read.isLiveLinearPlayback());
        assertTrue(first.isEqualTo(read));
        // isEqualTo has to tell request kinds apart, not only compare identifiers.
        assertFalse(first.isEqualTo(PlayMediaRequest.createAudioRequest(1, false, "http://127.0.0.1/a.mp3", null)));
    }
}
