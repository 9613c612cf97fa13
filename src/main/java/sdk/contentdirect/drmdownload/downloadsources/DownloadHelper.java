package sdk.contentdirect.drmdownload.downloadsources;

import com.cd.sdk.lib.models.enums.Enums;

import java.net.URI;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

public class DownloadHelper {

    /**
     * Null, empty and non-http(s) URLs give false. Scheme and suffix are compared
     * case-insensitively. URI.create runs only when the first test fails, and it throws on a
     * malformed URL.
     */
    public static Boolean isManifest(String contentUrl) {
        Boolean isManifest = false;

        if (contentUrl != null && contentUrl.length() > 0 &&
                (contentUrl.toLowerCase().startsWith("http://") || contentUrl.toLowerCase().startsWith("https://"))) {
            //Is the contentUrl actually the manifest?
            if ((!contentUrl.contains("?") && contentUrl.toLowerCase().endsWith("/manifest")) ||
                    URI.create(contentUrl).getPath().toLowerCase().endsWith("/manifest"))
                isManifest = true;
        }

        return isManifest;
    }

    /**
     * HD capabilities use the requested rate and SD capabilities use the minimum rate, each only
     * if positive. Otherwise the product rate is used, which may be null.
     */
    public static Integer getMaxBitRate(Integer capabilityType, Integer minDownloadBitRate, Integer requestedDownloadBitRate, Integer productBitRate)
    {
        //assume the product's default bitrate
        Integer maxBitRate = productBitRate;

        //If hd video, then check if additional max bitrate has been specified
        if (capabilityType != null &&
                (capabilityType.equals(Enums.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue()) ||
                        capabilityType.equals(Enums.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue()))) {

            //If a positive integer, then request the appropriate url
            if (requestedDownloadBitRate != null && requestedDownloadBitRate > 0)
                maxBitRate = requestedDownloadBitRate;
        }
        //If range has been specified for a SD download, request the appropriate url
        else {
            if (capabilityType != null &&
                    (capabilityType.equals(Enums.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue()) ||
                            capabilityType.equals(Enums.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue()))) {
                if (minDownloadBitRate != null && minDownloadBitRate > 0)
                    maxBitRate = minDownloadBitRate;
            }
        }

        SdkLog.getLogger().log(Level.SEVERE, "" + maxBitRate);
        return maxBitRate;
    }

}
