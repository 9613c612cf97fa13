/*
 * String helpers for URLs: appending query parameters, UTF-8 decoding, and reducing an http URI to
 * scheme, host, port and path. UrlParameter is a name/value pair that is fixed after construction
 * and compares by value.
 */
package com.obmelia.drmagent.v2.internal.util;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public final class UrlUtils {

    public static String appendParameters(URL baseURL, List<UrlParameter> urlParameters) {
        String urlWithParameters = null;
        DRMUtilities.checkNotNull("baseURL", baseURL);
        DRMUtilities.checkNotNull("urlParameters", urlParameters);

        if (urlParameters.size() == 0) {
            return baseURL.toString();
        } else {
            final StringBuffer sb = new StringBuffer(baseURL.toString());
            if (baseURL.getQuery() == null) {
                sb.append('?');
            } else {
                sb.append('&');
            }

            StringBuffer inner = new StringBuffer();
            for (Iterator<UrlParameter> iterator = urlParameters.iterator(); iterator.hasNext(); ) {
                UrlParameter param = iterator.next();
                inner.append(param.getName());
                inner.append('=');
                inner.append(param.getValue());
                if (iterator.hasNext()) {
                    inner.append('&');
                }
            }
            sb.append(inner.toString());
            urlWithParameters = sb.toString();
        }
        return urlWithParameters;
    }

    /**
     * Turns '+' into a space and percent-escapes into characters. Null is returned only if UTF-8
     * were unsupported, and every Java runtime supports it.
     */
    public static String urlDecode(String string) {
        String decodedString = null;
        try {
            DRMUtilities.checkNotNull("string", string);
            decodedString = URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    public static String getBaseUri(URI uri) {
        String contentBaseUri;
        if (DRMUtilities.isHttpUri(uri)) {
            final StringBuilder sb = new StringBuilder(uri.getScheme());
            sb.append("://").append(uri.getHost());
            if (uri.getPort() != -1) {
                sb.append(":").append(uri.getPort());
            }
            sb.append(uri.getPath());
            contentBaseUri = sb.toString();
        } else {
            contentBaseUri = uri.toString();
        }

        return contentBaseUri;
    }

    /**
     * Fields are private and have no setters, so a pair keeps the values it was built with.
     */
    public final static class UrlParameter {

        private String name;
        private String value;

        public UrlParameter(String name, String value) {
            DRMUtilities.checkNotNull("name", name);
            DRMUtilities.checkNotNull("value", value);

            this.name = name;
            this.value = value;
        }

        public final String getName() {
            return name;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            return "URLParameter{" +
                    "_name='" + name + '\'' +
                    ", _value='" + value + '\'' +
                    '}';
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UrlParameter)) {
                return false;
            }

            final UrlParameter that = (UrlParameter) o;

            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (value != null ? !value.equals(that.value) : that.value != null) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode() {
            // Combines the two hashes with the usual factor of 31, matching the fields that equals
            // compares.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

    }

}
