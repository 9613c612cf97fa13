/*
 * Builds an encrypted ZIP in the app's book folder as a download would leave it, stores its key,
 * and runs HorizonBookBuilder as BookManager does to open it. With the right key the builder
 * starts ContainerList, which finishes itself and starts WebViewActivity on the repacked dl_ file,
 * and the reader loads the first chapter. Opening a second time works too, and a wrong key starts
 * nothing and leaves neither a repacked file nor the open flag set. Each test calls download
 * before open, which reads the file named after the localization's media.
 */
package com.evtetec.disneylife.readium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtetec.disneylife.managers.BookManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonDataManager;
import com.evtetec.disneylife.readium.processes.HorizonBookBuilder;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A downloaded book opened: HorizonBookBuilder repacks its archive as an EPUB, ContainerList hands it to the reader. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    /**
     * The media URL's last segment, b1_en.zip, is the name download writes; the id b1 is where
     * open stores the password.
     */
    private static final String BOOK = "{\"id\":\"b1\",\"name\":\"The Clockwork Fox\",\"type\":\"book\",\"localizations\":"
            + "[{\"locale\":\"en\",\"locale_name\":\"English\",\"media\":\"http://127.0.0.1/media/books/b1/b1_en.zip\"}]}";

    private File folder;
    private Activity screen;

    @Before
    public void setUp() {
        // The folder comes from getCsgBookPath and is created because download writes into it
        // directly.
        folder = new File(HorizonAppBase.getInstance().getCsgBookPath());
        folder.mkdirs();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The book as the download leaves it: the EPUB's files, mimetype first, under the book's key. */
    private void download(String key) throws Exception {
        ZipFile zip = new ZipFile(new File(folder, "b1_en.zip"));
        ZipParameters p = new ZipParameters();
        // Standard ZIP encryption with the given password; the builder has to decrypt it with the
        // key stored under "b1".
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword(key);
        // The mimetype file goes in first, as EPUB requires of the first entry; the folders follow
        // it.
        zip.createZipFile(new File("stubs/server/data/book/mimetype"), p);
        zip.addFolder("stubs/server/data/book/META-INF", p);
        zip.addFolder("stubs/server/data/book/OEBPS", p);
    }

    /** Opens the book as BookManager does and returns the activity it starts, if any. */
    private Intent open(String storedKey) throws Exception {
        HorizonDataManager store = new HorizonDataManager(screen);
        store.setDataInStore(store, "b1", storedKey);
        AsyncTask<ContentData, String, ?> task = new HorizonBookBuilder(screen).execute(new ContentData(BOOK));
        // Registered on BookManager as opening a book does; the wrong-key test then checks the
        // manager's bookOpenInProgress flag is cleared.
        BookManager.getInstance().mBookOpenTask = task;
        // Waits for the background work to finish or be cancelled, then idles the main looper so
        // post-execute work and any activity start happen before reading the next started
        // activity.
        runUntil(10, () -> task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled());
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, which the wrong-key test expects.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aDownloadedBookOpensAtItsFirstChapter() throws Exception {
        download("k3y");

        Intent list = open("k3y");
        assertEquals(ContainerList.class.getName(), list.getComponent().getClassName());

        Activity container = Robolectric.buildActivity(ContainerList.class, list).setup().get();
        Intent reader = shadowOf(container).getNextStartedActivity();
        // ContainerList only forwards: it finishes itself, and the path it passes is the repacked
        // dl_b1_en.zip beside the download.
        assertTrue(container.isFinishing());
        assertEquals(new File(folder, "dl_b1_en.zip").getPath(), reader.getStringExtra(WebViewActivity.EXTRA_EPUB_PATH));

        WebViewActivity book = Robolectric.buildActivity(WebViewActivity.class, reader).setup().get();
        // The reader's WebView is the first child of the content view, and its last loaded URL
        // must end at the first chapter.
        WebView page = (WebView) ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("OEBPS/chapter1.xhtml"));
    }

    @Test
    public void aBookOpensAgainAfterItWasOpened() throws Exception {
        download("k3y");
        open("k3y");

        // Opening again with the same key must reach ContainerList again, so the first open must
        // leave nothing that blocks a second one.
        Intent list = open("k3y");
        assertEquals(ContainerList.class.getName(), list.getComponent().getClassName());
    }

    @Test
    public void aBookThatItsKeyDoesNotOpenLeavesNothingBehind() throws Exception {
        download("k3y");

        // A key that does not open the archive starts no activity.
        assertNull(open("wrong"));
        assertFalse(new File(folder, "dl_b1_en.zip").exists());
        assertFalse(BookManager.getInstance().bookOpenInProgress);
    }
}
