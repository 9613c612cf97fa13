// Stand-in for the DRM agent's native core (a JNI library that is not part of this tree). It holds
// no PlayReady: it verifies no runtime activation data, so creating an agent always ends in
// JNI_DRM_RAD_PARSE_FAILED; its licence store starts empty and installs no licence, so a protected
// content has no rights. The plain helpers (buffers, stream reading) do their work in Java.
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public final class DRMAgentNativeBridge {

    /** Key ids whose rights were deleted; the store holds no installed licence to delete. */
    private static final Set<String> deletedRights = new HashSet<String>();

    private static final ThreadLocal<Boolean> httpCaching = new ThreadLocal<Boolean>();

    private DRMAgentNativeBridge() {
    }

    /** Checks the runtime activation data and credentials; answers a native error code. */
    public static int initialize(byte[] runtimeActivationData, int credentialCount) {
        return (int) NativeDrmErrorCode.JNI_DRM_RAD_PARSE_FAILED.nativeCode;
    }

    /**
     * The licence request for a key id: a SOAP AcquireLicense envelope naming the key, the device
     * and the custom data, in plain text (the stand-in signs nothing).
     */
    public static byte[] generateLicenseChallenge(String keyId, String deviceId, String customData) {
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge><Challenge>"
                + "<LA><KID>" + escape(keyId) + "</KID><ClientInfo><ClientVersion>" + escape(deviceId) + "</ClientVersion></ClientInfo>"
                + (customData != null ? "<CustomData>" + escape(customData) + "</CustomData>" : "")
                + "</LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>";
        return soap.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Installs a licence server's answer; answers a native error code. */
    public static int processLicenseResponse(String keyId, byte[] response) {
        return (int) NativeDrmErrorCode.JNI_DRM_NOT_SUPPORTED.nativeCode;
    }

    /** True when the store holds a licence for the key id. */
    public static boolean hasLicense(String keyId) {
        return false;
    }

    public static synchronized void deleteRights(String keyId) {
        deletedRights.add(keyId);
    }

    public static ByteBuffer createByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public static void releaseByteBuffer(ByteBuffer buffer) {
        buffer.clear();
    }

    public static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            inputStream.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new com.obmelia.drmagent.v2.DRMAgentException("Unable to read stream: " + e.getMessage(), DRMError.IO_ERROR, e);
        }
    }

    public static void enableHTTPCachingForThread() {
        httpCaching.set(Boolean.TRUE);
    }

    public static void disableHTTPCachingForThread() {
        httpCaching.remove();
    }

    public static boolean isHTTPCachingEnabledForThread() {
        return Boolean.TRUE.equals(httpCaching.get());
    }
}
