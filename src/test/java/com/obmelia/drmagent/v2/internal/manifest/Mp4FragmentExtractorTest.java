/*
 * Builds a minimal fragmented MP4 by hand (a 16-byte styp box, an empty 8-byte moof box, then an
 * mdat box whose size field overruns the data) and checks where Mp4FragmentExtractor.extract
 * places the first subtitle fragment.
 */
package com.obmelia.drmagent.v2.internal.manifest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Mp4FragmentExtractorTest {

    @Test
    public void aMediaDataBoxRunningPastTheFragmentAfterASegmentTypeBoxIsReadAsText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("stypmsdh");
        out.writeInt(0);
        out.writeInt(8);
        out.writeBytes("moof");
        out.writeInt(24);           // claims 16 bytes of text, only 9 follow
        out.writeBytes("mdat<tt></tt>");
        byte[] data = bytes.toByteArray();

        // Trace: styp fills bytes 0–15, moof 16–23, and mdat starts at 24 with 4 + 4 + 9 bytes, so
        // data is 41 bytes long; the test expects the fragment to start at the styp and end at the
        // real end of the data.
        Mp4FragmentExtractor.SubtitleFragment fragment = Mp4FragmentExtractor.extract(data).get(0);

        assertEquals(0, fragment.offset);
        assertEquals(data.length, fragment.length);
    }
}
