/*
 * Opens an EPUB by extracting the archive into the cache dir and reading the package file named in
 * META-INF/container.xml. From it, builds matching lists of spine ids and chapter files. onCreate
 * finishes at once if no chapter was found. Otherwise taps move one chapter at a time through
 * showChapter, which loads the file into the WebView and reports the page. finish reports the
 * close, with whether the last chapter was shown, only if some chapter was shown.
 */
package com.evtetec.disneylife.readium;

import android.os.Bundle;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evtetec.disneylife.readium.model.Page;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.BaseActivity;

import net.lingala.zip4j.core.ZipFile;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book reader: shows an EPUB (the archive HorizonBookBuilder repacks, given by path) one spine
 * item (chapter) at a time in a web view; a tap on the right half turns to the next chapter, on
 * the left half to the one before. Each chapter shown is reported as the open page, and closing
 * reports whether the last chapter was reached.
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    /** The path of the EPUB archive to read. */
    public static final String EXTRA_EPUB_PATH = "epubPath";

    /**
     * These lists run in parallel: index i in both is the same spine item, in reading order.
     */
    private final List<String> _spineIds = new ArrayList<>();
    private final List<File> _spineFiles = new ArrayList<>();
    private WebView _webView;
    /**
     * -1 means no chapter has been shown yet, and finish then skips the close report.
     */
    private int _chapter = -1;
    private boolean _reachedLastChapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _webView = new WebView(this);
        setContentView(_webView);

        try {
            File epub = new File(getIntent().getStringExtra(EXTRA_EPUB_PATH));
            // Each archive is extracted into its own folder, named after the archive file.
            File folder = new File(getCacheDir(), "reader/" + epub.getName());
            new ZipFile(epub).extractAll(folder.getPath());
            readSpine(folder);
        } catch (Exception e) {
            // Any failure is only logged. The empty check below then closes the activity if no
            // chapter was collected.
            Log.e(TAG, "The book can't be opened", e);
        }
        if (_spineFiles.isEmpty()) {
            finish();
            return;
        }

        final GestureDetector taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A tap past half the width goes forward, so on a 1080-pixel-wide view a tap at
                // x=600 opens the next chapter. Taps past the first or last chapter are ignored by
                // showChapter.
                showChapter(event.getX() > _webView.getWidth() / 2f ? _chapter + 1 : _chapter - 1);
                return true;
            }
        });
        _webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the detector reports an event as handled, the WebView's own touch handling
                // is skipped for that event.
                return taps.onTouchEvent(event);
            }
        });
        showChapter(0);
    }

    /** The spine of the package named by META-INF/container.xml, in reading order. */
    private void readSpine(File folder) throws Exception {
        // Uses the full-path of the first rootfile. If there is none, get(0) throws, and onCreate
        // catches it.
        String packagePath = attributeOf(new File(folder, "META-INF/container.xml"), "rootfile", "full-path").get(0);
        File packageFile = new File(folder, packagePath);
        Map<String, String> hrefs = new HashMap<>();
        List<String> ids = attributeOf(packageFile, "item", "id");
        List<String> itemHrefs = attributeOf(packageFile, "item", "href");
        // Ids and hrefs are paired by their order among the item tags, and pairing stops at the
        // shorter list.
        for (int i = 0; i < ids.size() && i < itemHrefs.size(); i++) {
            hrefs.put(ids.get(i), itemHrefs.get(i));
        }
        // An itemref with no matching manifest item is skipped. Hrefs resolve against the package
        // file's folder, so OEBPS/content.opf with "ch1.xhtml" gives OEBPS/ch1.xhtml.
        for (String idref : attributeOf(packageFile, "itemref", "idref")) {
            if (hrefs.containsKey(idref)) {
                _spineIds.add(idref);
                _spineFiles.add(new File(packageFile.getParentFile(), hrefs.get(idref)));
            }
        }
    }

    private static List<String> attributeOf(File xml, String tag, String attribute) throws Exception {
        List<String> values = new ArrayList<>();
        try (InputStream in = new FileInputStream(xml)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Collects, in document order, the attribute from every start tag with this name
            // anywhere in the file. Tags that lack the attribute are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, attribute);
                    if (value != null) {
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    private void showChapter(int chapter) {
        // An out-of-range index or the chapter already shown does nothing, so repeated taps at
        // either end report no extra page.
        if (chapter < 0 || chapter >= _spineFiles.size() || chapter == _chapter) {
            return;
        }
        _chapter = chapter;
        // The |= keeps this true once the last chapter has been shown, even after going back.
        _reachedLastChapter |= chapter == _spineFiles.size() - 1;
        _webView.loadUrl("file://" + _spineFiles.get(chapter).getAbsolutePath());
        // Each chapter shown is reported as one Page carrying its spine id and index.
        _analyticsManager.trackBookPagesOpened(Collections.singletonList(new Page(0, 1, _spineIds.get(chapter), chapter)));
    }

    @Override
    public void finish() {
        // Skipped when no chapter was ever shown, for example when onCreate finishes because the
        // spine is empty.
        if (_chapter >= 0) {
            _analyticsManager.trackBookClosed(_reachedLastChapter);
        }
        super.finish();
    }
}
