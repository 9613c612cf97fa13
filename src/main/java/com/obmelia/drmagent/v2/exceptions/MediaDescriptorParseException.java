/*
 * Signals a failed media descriptor parse, tagged with MEDIA_DESCRIPTOR_PARSE_ERROR. The
 * constructor passes the URL and a message of the form "<error> (at <url>)" to the superclass, and
 * keeps the raw error for getError, equals and hashCode.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * Exception raised when a media descriptor parsing failed.
 */
public class MediaDescriptorParseException extends MediaException {

    private String _error;

    public MediaDescriptorParseException(String error, URL mediaDescriptorURL) {
        // mediaDescriptorURL must not be null, since toString is called on it while the message is
        // built.
        super(mediaDescriptorURL,
              String.format("%s (at %s)", error, mediaDescriptorURL.toString()),
              DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);

        _error = error;
    }

    public String getError() {
        return _error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaDescriptorParseException)) return false;
        // The superclass state must match first; after that the raw errors are compared, with two
        // nulls counted as equal.
        if (!super.equals(o)) return false;

        MediaDescriptorParseException that = (MediaDescriptorParseException) o;

        if (_error != null ? !_error.equals(that._error) : that._error != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the superclass hash with the error's hash (0 for null), so objects that are equal
        // get the same hash.
        result = 31 * result + (_error != null ? _error.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MediaDescriptorParseException{" +
               "_error='" + _error + '\'' +
               "} " + super.toString();
    }
}
