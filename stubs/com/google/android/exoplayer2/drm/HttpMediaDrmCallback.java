// Stand-in for ExoPlayer 2.5's drm.HttpMediaDrmCallback: POSTs key requests to a licence URL over HTTP, with the
// request headers set on it.
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class HttpMediaDrmCallback implements MediaDrmCallback {

    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    /** Uses the request's own URL when it has one, else the default licence URL. */
    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        // The uuid argument goes unused in this stub; ExoPlayer's callback also adds a SOAPAction
        // header when the uuid is PlayReady's.
        String url = TextUtils.isEmpty(request.getDefaultUrl()) ? defaultLicenseUrl : request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("No licence URL");
        }
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        dataSource.setRequestProperty("Content-Type", "application/octet-stream");
        synchronized (keyRequestProperties) {
            for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
                dataSource.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(Uri.parse(url), request.getData(), 0, -1));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                response.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return response.toByteArray();
    }
}
