/*
 * Checks that SingleConnectionFileDownloader writes exactly the server's body when a partial file
 * already exists and the server replies 200 with the whole file.
 */
package sdk.contentdirect.common.file;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A download resumed from the part already on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleConnectionFileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aResumeFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
        byte[] data = "0123456789".getBytes(StandardCharsets.UTF_8);
        // Answers every request with the whole file, as a server without Range support does.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        try {
            File file = new File(folder.getRoot(), "item.mp4");
            // Four bytes are already on disk. If the full body were appended to them, the file
            // would hold 14 bytes, "01230123456789", instead of the expected 10.
            Files.write(file.toPath(), "0123".getBytes(StandardCharsets.UTF_8));
            // The expected size passed is data.length, which is 10.
            new SingleConnectionFileDownloader().downloadFileSync(new SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/item.mp4", file.getPath(), null, data.length, null));
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        } finally {
            // The server is stopped in finally, so it is released even when the assertion fails.
            server.stop(0);
        }
    }
}
