package com.sollaza.sdk.lib.an.exoplayer.drm;

import android.content.Context;
import android.media.MediaDrm;

import com.google.android.exoplayer2.C;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * What the device offers of Widevine.
 */
public class WidevineDrm
{
    private static final String SECURITY_LEVEL_PROPERTY = "securityLevel";

    /**
     * The Widevine security level of the device: L1 decrypts and decodes in trusted hardware, L3 in
     * software.
     */
    public enum WidewineDeviceProvisioning
    {
        DRM_NOT_SUPPORTED,
        L1,
        L2,
        L3
    }

    /**
     * @return DRM_NOT_SUPPORTED when the device has no Widevine or it cannot be opened, else its
     * security level (L3 when the device does not tell it)
     */
    public static WidewineDeviceProvisioning getDeviceWidevineDRMProvisioningLevel(Context context)
    {
        MediaDrm mediaDrm = null;
        try
        {
            if (!MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID))
            {
                return WidewineDeviceProvisioning.DRM_NOT_SUPPORTED;
            }
            mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            String level = mediaDrm.getPropertyString(SECURITY_LEVEL_PROPERTY);
            if ("L1".equals(level))
            {
                return WidewineDeviceProvisioning.L1;
            }
            if ("L2".equals(level))
            {
                return WidewineDeviceProvisioning.L2;
            }
            return WidewineDeviceProvisioning.L3;
        }
        catch (Throwable e)
        {
            SdkLog.getLogger().log(Level.WARNING, "Widevine is not available", e);
            return WidewineDeviceProvisioning.DRM_NOT_SUPPORTED;
        }
        finally
        {
            if (mediaDrm != null)
            {
                mediaDrm.close();
            }
        }
    }
}
