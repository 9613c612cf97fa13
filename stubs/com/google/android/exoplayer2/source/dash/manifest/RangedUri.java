// Stand-in for ExoPlayer 2.5's source.dash.manifest.RangedUri: a byte range of a URI that may be relative to a base.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;

public final class RangedUri {

    public final long start;
    /** The length of the range, or -1 for the rest of the resource. */
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        return Uri.parse(resolveUriString(baseUri));
    }

    public String resolveUriString(String baseUri) {
        return resolve(baseUri, referenceUri);
    }

    /**
     * One range covering this and the other one when they are of the same resource and adjacent, else null.
     */
    public RangedUri attemptMerge(RangedUri other, String baseUri) {
        String resolved = resolveUriString(baseUri);
        if (other == null || !resolved.equals(other.resolveUriString(baseUri))) {
            return null;
        } else if (length != -1 && start + length == other.start) {
            return new RangedUri(resolved, start, other.length == -1 ? -1 : length + other.length);
        } else if (other.length != -1 && other.start + other.length == start) {
            return new RangedUri(resolved, other.start, length == -1 ? -1 : other.length + length);
        }
        return null;
    }

    /** Resolves a reference against a base URI; an empty reference is the base itself. */
    static String resolve(String base, String reference) {
        if (TextUtils.isEmpty(reference)) {
            return base == null ? "" : base;
        }
        if (TextUtils.isEmpty(base)) {
            return reference;
        }
        try {
            return URI.create(base).resolve(reference).toString();
        } catch (IllegalArgumentException e) {
            return reference;
        }
    }
}
