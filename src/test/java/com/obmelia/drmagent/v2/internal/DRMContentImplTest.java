/*
 * Builds a minimal MP4 in memory, writes it to a temporary file and opens it through the DRM agent
 * as clear-text content. The test then checks the duration read from the movie header and the
 * first video quality level.
 */
package com.obmelia.drmagent.v2.internal;

import static org.junit.Assert.assertEquals;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMScheme;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = DrmTestSupport.DrmApp.class)
public class DRMContentImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one box: a 4-byte big-endian size that counts the 8-byte header plus the body, then
     * the four characters of type as single bytes, then the body.
     */
    private static void box(DataOutputStream out, String type, byte[] body) throws Exception {
        out.writeInt(8 + body.length);
        out.writeBytes(type);
        out.write(body);
    }

    @Test
    public void anMp4TakesItsDurationFromTheMovieHeaderPastItsMediaData() throws Exception {
        // The mvhd body holds only the fields up to duration, 4 + 8 + 4 + 4 = 20 bytes, so the
        // mvhd box is 28 bytes and the moov box is 36.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(mvhd);
        header.writeInt(0);          // version 0, flags
        header.writeLong(0);         // creation and modification times
        header.writeInt(600);        // time scale
        header.writeInt(4500);       // duration: 7.5 s
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(new DataOutputStream(moov), "mvhd", mvhd.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream mp4 = new DataOutputStream(file);
        box(mp4, "ftyp", "isom".getBytes());
        // 5000 zero bytes of media sit before moov, so the parser has to skip the mdat box; moov
        // starts at offset 12 + 5008 = 5020.
        box(mp4, "mdat", new byte[5000]);
        box(mp4, "moov", moov.toByteArray());
        File media = folder.newFile("movie.mp4");
        Files.write(media.toPath(), file.toByteArray());

        DRMContent content = DrmTestSupport.agentBehindCheck((DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication())
                .getDRMContent(media.toURI(), DRMContentFormat.MP4, DRMScheme.CLEARTEXT);

        // 4500 / 600 = 7.5 s, expected as 7500, so the duration is reported in milliseconds.
        assertEquals(7500, content.getMediaManifest().getDuration());
        // A clear-text MP4 is expected to report the single-quality constant as its first video
        // quality level.
        assertEquals(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL, content.getVideoQualityLevels().get(0));
    }
}
