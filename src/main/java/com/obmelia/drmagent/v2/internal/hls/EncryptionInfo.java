package com.obmelia.drmagent.v2.internal.hls;

import java.net.URI;

/**
 * Wraps the encryption information we've read out of a M3U8 playlist, the method, the URI, the IV, ...
 */
public final class EncryptionInfo {

    private String method;
    private URI uri;
    private String iv;

    public final void setMethod(final String method) {
        this.method = method;
    }

    public final void setUri(final URI uri) {
        this.uri = uri;
    }

    public final URI getUri() {
        return uri;
    }

    public final void setIv(final String iv) {
        this.iv = iv;
    }

    public final String getIv() {
        return iv;
    }

    public final boolean isEncrypted() {
        // The comparison is case-insensitive, and a null or unknown method, such as NONE, counts
        // as not encrypted.
        return "AES-128".equalsIgnoreCase(method) || "SAMPLE-AES".equalsIgnoreCase(method);
    }
}
