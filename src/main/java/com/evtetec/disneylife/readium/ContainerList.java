package com.evtetec.disneylife.readium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;

import java.io.File;

/**
 * Opens the book that HorizonBookBuilder has repacked: the book's ContentData (JSON, extra "ContentData") names
 * its file, the EPUB is "dl_" plus that name in the book folder, and the reader shows it. The activity closes
 * once it has handed the book on, so Back from the reader returns to the screen the book was opened from.
 */
public class ContainerList extends Activity {

    /** The book's ContentData as JSON. */
    public static final String EXTRA_CONTENT_DATA = "ContentData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentData contentData = new ContentData(getIntent().getStringExtra(EXTRA_CONTENT_DATA));
        File epub = new File(HorizonAppBase.getInstance().getCsgBookPath(), "dl_" + contentData.getBook().getFilename());

        Intent reader = new Intent(this, WebViewActivity.class);
        reader.putExtra(WebViewActivity.EXTRA_EPUB_PATH, epub.getPath());
        startActivity(reader);
        finish();
    }
}
