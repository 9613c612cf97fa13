package com.sollaza.sdk.lib.an.exoplayer.utils;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

//This class defines the caption constants and utility functions
public class Utils {

    public static final String CONSTANT_EMPTY_STRING = "";
    public static final String CONSTANT_EXTENSION_DFXP = ".dfxp";
    public static final String CONSTANT_EXTENSION_TTML = ".ttml";
    public static final String CONSTANT_EXTENSION_VTT = ".vtt";


    /**
     * This gets the mime type of the caption url based on the file extension.
     * If unknown extension is loaded for caption, or invalid
     * caption url, it will return empty string ("").
     *
     * @param captionUrl
     * @return
     */
    public static String getMimeTypeOfCaptionUrl(String captionUrl) {
        SdkLog.getLogger().log(Level.FINE, "Caption Url - " + captionUrl);
        if (Strings.isNullOrEmpty(captionUrl)) {
            SdkLog.getLogger().log(Level.WARNING, "Caption url is empty");
            return CONSTANT_EMPTY_STRING;
        }

        String extension;

        try {
            // retrieve the extension of the caption url
            String path = captionUrl.split("[?#]", 2)[0];
            extension = path.substring(path.lastIndexOf("."));

            if (Strings.isNullOrEmpty(extension)) {
                return CONSTANT_EMPTY_STRING;
            }

            // supporting only DFXP/TTML and VTT
            if (extension.equalsIgnoreCase(CONSTANT_EXTENSION_DFXP) || extension.equalsIgnoreCase(CONSTANT_EXTENSION_TTML)) {
                SdkLog.getLogger().log(Level.FINE, "MIME TYPE - application/ttml+xml");
                return "application/ttml+xml";

            } else if (extension.equalsIgnoreCase(CONSTANT_EXTENSION_VTT)) {
                SdkLog.getLogger().log(Level.FINE, "MIME TYPE - text/vtt");
                return "text/vtt";
            } else {
                SdkLog.getLogger().log(Level.WARNING, "Unknown MIME TYPE. Please check the file extension. Only TTML, DFXP, and VTT supported");
                return CONSTANT_EMPTY_STRING;
            }

        } catch (StringIndexOutOfBoundsException ste) {
            SdkLog.getLogger().log(Level.SEVERE, ste.getMessage(), ste);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
        }

        // Reached only after one of the caught exceptions.
        return CONSTANT_EMPTY_STRING;
    }
}
