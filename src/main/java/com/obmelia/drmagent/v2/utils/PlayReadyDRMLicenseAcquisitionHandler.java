/*
 * Sends a licence challenge by HTTP POST as a SOAP request and, on HTTP 200, has the agent install
 * the response, then calls licenseInstalled and licenseAcknowledged in that order. Cancellation is
 * checked before the request and again after the body is read, so a cancelled call ends in
 * cancelled() without installing. A failure ends in processError when the body holds a SOAP fault,
 * otherwise in error. The hooks do nothing here, so results reach a caller only through a subclass
 * that overrides them.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Posts a PlayReady licence challenge to the licence server as a SOAP AcquireLicense call and
 * installs the licence it answers. A SOAP fault goes to processError, any other failure to error.
 */
public class PlayReadyDRMLicenseAcquisitionHandler implements DRMLicenseAcquisitionHandler {

    /**
     * Sent as the SOAPAction header; the value keeps its surrounding double quotes, as SOAP 1.1
     * carries it.
     */
    private static final String SOAP_ACTION = "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"";

    private final DRMAgent agent;
    private boolean acknowledgeLicenseAsynchronously = true;

    public PlayReadyDRMLicenseAcquisitionHandler(DRMAgent agent) {
        Utils.DEFENSE("agent", agent);
        this.agent = agent;
    }

    public void setAcknowledgeLicenseAsynchronously(boolean asynchronously) {
        this.acknowledgeLicenseAsynchronously = asynchronously;
    }

    public boolean isAcknowledgeLicenseAsynchronously() {
        return acknowledgeLicenseAsynchronously;
    }

    @Override
    public void acquireLicense(DRMContent drmContent, URL licenseURL, String challenge) {
        // The string form is sent as its UTF-8 bytes, matching the charset the Content-Type header
        // declares.
        acquireLicense(drmContent, licenseURL, challenge.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void acquireLicense(DRMContent drmContent, URL licenseURL, byte[] challenge) {
        if (isCancelled()) {
            cancelled();
            return;
        }
        try {
            ConnectionOpener.Request request = new ConnectionOpener.Request(licenseURL);
            request.headers = new HashMap<String, List<String>>();
            request.headers.put("Content-Type", Collections.singletonList("text/xml; charset=utf-8"));
            request.headers.put("SOAPAction", Collections.singletonList(SOAP_ACTION));
            // The application's helper, when set, runs after the two SOAP headers are put, so it
            // can add headers or replace them.
            HTTPConnectionHelper helper = DRMUtilities.httpHelper;
            if (helper != null) {
                helper.addHeaders(HTTPConnectionHelper.RequestType.LICENSE_ACQUISITION, licenseURL, request.headers);
            }
            HttpURLConnection connection = DRMUtilities.configStore.openConnection("POST", request);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(challenge);
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, since getInputStream
            // throws for them; a null stream gives an empty body.
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] response = body != null ? DRMAgentNativeBridge.readBytes(body) : new byte[0];
            // Checked after the read so that a cancellation during the network call still skips
            // the install.
            if (isCancelled()) {
                cancelled();
                return;
            }
            // Only exactly 200 installs; any other status, such as 204 or 500, goes on to fault
            // parsing.
            if (code == HttpURLConnection.HTTP_OK) {
                ((DRMAgentImpl) agent).installLicense(drmContent, response);
                licenseInstalled();
                licenseAcknowledged();
                return;
            }
            // For example, a 500 whose body parses to a fault goes to processError, while a 404
            // whose body parses to null gets error with an IOException naming the status and URL.
            PlayReadySoapError soapError = PlayReadySoapError.parse(new String(response, StandardCharsets.UTF_8));
            if (soapError != null) {
                processError(soapError);
            } else {
                error("Licence server answered HTTP " + code, new IOException("HTTP " + code + " from " + licenseURL));
            }
        } catch (DRMAgentException e) {
            error("Licence acquisition failed: " + e.getMessage(), e);
        } catch (IOException e) {
            // Network failures reach error wrapped as a DRMAgentException with IO_NETWORK_ERROR,
            // the original kept as its cause.
            error("Licence server could not be reached: " + e.getMessage(),
                    new DRMAgentException(e.getMessage(), DRMError.IO_NETWORK_ERROR, e));
        }
    }

    /** A SOAP fault from the licence server. */
    protected void processError(PlayReadySoapError error) {
        // Only the fault string is reported; no exception is passed.
        error("Licence server fault: " + error.getFaultString(), null);
    }

    protected boolean isCancelled() {
        return false;
    }

    protected void cancelled() {
    }

    protected void licenseAcknowledged() {
    }

    @Override
    public void licenseInstalled() {
    }

    @Override
    public void error(String errorMessage, Exception ex) {
    }
}
