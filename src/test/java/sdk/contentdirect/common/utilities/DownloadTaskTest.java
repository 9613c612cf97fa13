/*
 * Drives DownloadTask on the AsyncTask thread pool against the RunningBackend rule's server. fetch
 * builds a FileDownloadObj for one URL, save path and token. It then waits with runUntil until the
 * delegate adds an outcome. A success adds the response object and an error adds the token, so the
 * test tells the two apart by type.
 */
package sdk.contentdirect.common.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static server.RunningBackend.runUntil;

import android.content.Context;
import android.os.AsyncTask;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;
import com.cd.sdk.lib.models.responses.DownloadExtraFileResponse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.RunningBackend;
import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The rule starts the backend whose base URL fetch prefixes to each path.
     */
    @Rule
    public RunningBackend backend = new RunningBackend();
    private final List<Object> outcomes = Collections.synchronizedList(new ArrayList<>());

    private void fetch(String path, String savePath, String token) throws Exception {
        FileDownloadObj obj = new FileDownloadObj();
        obj.request = new DownloadExtraFileRequest(context);
        obj.request.fileURL = backend.server.getBaseUrl() + path;
        obj.request.savePath = savePath;
        obj.request.token = token;
        obj.delegate = new DRMDownloadClientDelegate<DownloadExtraFileResponse>() {
            @Override
            public void OnRequestSuccessful(DownloadExtraFileResponse response) {
                outcomes.add(response);
            }

            @Override
            public void OnRequestError(Object token, DRMDownloadException exception) {
                // The token alone is stored, so a String in outcomes marks a failed download.
                outcomes.add(token);
            }
        };
        // outcomes grows across calls, so the wait is for one more entry than before this call,
        // not for a non-empty list.
        int before = outcomes.size();
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj);
        runUntil(10, () -> outcomes.size() != before);
    }

    @Test
    public void extraFileIsSavedAndReportedWithItsTokenOrItsErrorIs() throws Exception {
        String savePath = new File(context.getFilesDir(), "cc/en.dfxp").getPath();

        // The backend serves id 1001 with the bytes of placeholder.bin, which must land at
        // savePath along with the "en" token.
        fetch("/media/files/1001.mp4", savePath, "en");
        DownloadExtraFileResponse saved = (DownloadExtraFileResponse) outcomes.get(0);
        assertEquals("en", saved.token);
        assertEquals(savePath, saved.savePath);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/placeholder.bin")), Files.readAllBytes(Paths.get(savePath)));

        // An unknown id takes the error path, which must report the request's token "fr".
        fetch("/media/files/999999.mp4", new File(context.getFilesDir(), "cc/fr.dfxp").getPath(), "fr");
        assertEquals("fr", outcomes.get(1));
    }
}
