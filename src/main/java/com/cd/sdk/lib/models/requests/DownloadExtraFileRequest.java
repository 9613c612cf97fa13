package com.cd.sdk.lib.models.requests;

import android.content.Context;

/**
 * A request to fetch one file that belongs to a content, such as a caption file, to savePath.
 * The token comes back in the response so the caller can tell its requests apart.
 */
public class DownloadExtraFileRequest extends RequestBase {
    public String fileURL;
    public String savePath;
    public Object token;
    public boolean checkFileSize;

    public DownloadExtraFileRequest(Context context) {
        super(context);
    }
}
