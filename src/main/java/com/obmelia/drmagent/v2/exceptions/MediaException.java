package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * A failure on one media resource, naming its URL.
 */
public class MediaException extends DRMAgentException {

    private final URL url;

    public MediaException(URL url, String message, DRMError drmError) {
        super(message, drmError);
        this.url = url;
    }

    public URL getURL() {
        return url;
    }
}
