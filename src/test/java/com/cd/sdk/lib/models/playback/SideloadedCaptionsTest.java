/*
 * Round-trips a SideloadedCaptions list through Gson and checks which caption fields survive.
 */
package com.cd.sdk.lib.models.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import org.junit.Test;

/**
 * A download's captions are listed in its captions.json and read back when it is played.
 */
public class SideloadedCaptionsTest {

    @Test
    public void captionsReadBackFromJsonWithoutTheStreamTheyHadOpen() {
        SideloadedCaption caption = new SideloadedCaption("English", "en", "http://127.0.0.1/en.dfxp");
        caption.setLocalPath("/data/cc/en.dfxp");
        // An open stream is set so the test can show that it is not carried into the JSON.
        caption.setLocalFileInputStream(new BufferedInputStream(new ByteArrayInputStream(new byte[] {1})));

        String json = new Gson().toJson(new SideloadedCaptions(Collections.singletonList(caption)));
        SideloadedCaption read = new Gson().fromJson(json, SideloadedCaptions.class).getSideloadedCaptions().get(0);

        assertEquals("English", read.getName());
        assertEquals("en", read.getLanguage());
        assertEquals("http://127.0.0.1/en.dfxp", read.getUrl());
        assertEquals("/data/cc/en.dfxp", read.getLocalPath());
        // Name, language, URL and local path come back, but the stream does not, so a read caption
        // has none open.
        assertNull(read.getLocalFileInputStream());
    }
}
