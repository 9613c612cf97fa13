package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.common.utilities.MediaHelper;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.models.MediaThumbnail;
import sdk.contentdirect.webservice.models.ViewableMedia;

/**
 * Parses the ViewContent.Response to choose viewable media and determine the correct media format type
 */
public class ViewableMediaParser {

    private ViewContent.Response response;
    private List<Enums.MediaFormatType> supportedFormats;

    private ViewableMedia viewableMedia;
    private Enums.MediaFormatType mediaFormatType;

    /**
     * parse() does its work once; later calls keep the first result even if inputs change.
     */
    private boolean parsed = false;

    public ViewableMediaParser(ViewContent.Response response, List<Enums.MediaFormatType> supportedFormats) {

        this.response = response;
        this.supportedFormats = supportedFormats;
    }

    /**
     * Parses the content, trying to find the correct viewable content based on the supported formats.
     */
    public void parse() {
        if (!parsed) {
            parsed = true;
        } else {
            return;
        }

        if (ListUtil.isNotNullOrEmpty(response.ViewableMedia)) {
            if (ListUtil.isNotNullOrEmpty(supportedFormats)) {
                // The outer loop walks supportedFormats in list order, so earlier formats take
                // priority over later ones. The do-while reads index 0 before any size check, so it
                // only runs when supportedFormats is not empty.
                int index = 0;
                do {
                    Enums.MediaFormatType currentSupportedFormat = supportedFormats.get(index);
                    for (ViewableMedia currentViewableContent : response.ViewableMedia) {


                        // We have determined the format type by reading the AvailableMedia, or defaulted to the best option
                        Enums.MediaFormatType typeForContent = resolveFormatType(currentViewableContent, response.AvailableMedia);

                        if (typeForContent == currentSupportedFormat) {
                            viewableMedia = currentViewableContent;
                            mediaFormatType = currentSupportedFormat;
                            // This leaves only the inner loop; the while condition then ends the
                            // search because viewableMedia is set.
                            break;
                        }
                    }

                    index++;
                } while (viewableMedia == null && index != supportedFormats.size());
            } else {
                SdkLog.getLogger().log(java.util.logging.Level.WARNING, "No supported formats found.");
                // The failsafe below is skipped because viewableMedia is now set, so the format
                // is resolved here from the chosen entry's own data.
                viewableMedia = response.ViewableMedia.get(0);
                mediaFormatType = resolveFormatType(viewableMedia, response.AvailableMedia);
            }

            // Failsafe in case nothing is returned
            if (viewableMedia == null) {
                viewableMedia = response.ViewableMedia.get(0);
                // The format comes from the fallback entry's own data, not from supportedFormats,
                // so it may be one the caller did not list.
                mediaFormatType = resolveFormatType(viewableMedia, response.AvailableMedia);
            }
        } else {
            SdkLog.getLogger().log(Level.SEVERE, "No media returned on ViewContentResponse.ViewableMedia");
        }
    }

    /**
     * Tries three sources in order: the AvailableMedia entry with the same id, then the content
     * URL, then Constants.DEFAULT_MEDIA_FORMAT. Each step runs only if the previous one left null.
     */
    private Enums.MediaFormatType resolveFormatType(ViewableMedia viewableMedia, List<MediaThumbnail> availableMedia) {
        Enums.MediaFormatType formatType = null;
        // Try to get media format type from the AvailableMedia
        if (ListUtil.isNotNullOrEmpty(availableMedia)) {
            for (MediaThumbnail availableMediaEntry : availableMedia) {
                if (availableMediaEntry.Id.equals(viewableMedia.MediaId)) {
                    // A null or 0 FormatType counts as unknown. The break still ends the search at
                    // the first id match, so a later entry with the same id is never read.
                    if (availableMediaEntry.FormatType != null && availableMediaEntry.FormatType != 0) {
                        formatType = Enums.MediaFormatType.getEnum(availableMediaEntry.FormatType);
                        SdkLog.getLogger().log(Level.FINE, "Found format for media on viewcontent.availablemedia");
                    }
                    break;
                }
            }
        } else {
            SdkLog.getLogger().log(Level.FINE, "No available media to read media format type from.");
        }

        // Attempt to resolve format type from URL
        if (formatType == null) {
            SdkLog.getLogger().log(Level.FINE, "Trying to infer media format type from content contentUrl");
            formatType = MediaHelper.getFormatType(viewableMedia.ContentUrl);
        }

        // Resolve to default content format if ye still have not determined a valid format type
        if (formatType == null) {
            SdkLog.getLogger().log(Level.FINE, "Defaulting media format type to : " + Constants.DEFAULT_MEDIA_FORMAT);
            formatType = Constants.DEFAULT_MEDIA_FORMAT;
        }

        return formatType;
    }

    /**
     * Gets the most appropriate ViewableMedia based on the initial search
     */
    public ViewableMedia getViewableContent() {
        parse();
        return viewableMedia;
    }

    /**
     * Gets the MediaFormatType for the most appropriate ViewableMedia based on the initial search
     */
    public Enums.MediaFormatType getMediaFormatTypeForViewableMedia() {
        // Unlike getViewableContent(), this does not call parse(), so it returns null until parse
        // has run.
        return mediaFormatType;
    }
}
