/*
 * A full media record that extends the thumbnail with playback details and builds the sideloaded
 * caption tracks for a player. getSideloadedCaptions prefers the closed caption settings and makes
 * one caption per setting, labelled with that setting's language. Only when there are no settings
 * does it scan the markers for a caption URL field. Those captions get a generic name built from
 * the requested language code. It returns null when neither source yields a caption.
 */
package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.ArrayList;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.models.ReadableSideloadedCaption;

public class Media extends MediaThumbnail
{
    private static String TAG = CDLog.makeLogTag(Media.class);

    public java.util.List<Integer> AllowedDeliveryCapabilities;
    public String AspectRatio;
    public Long AssociatedProductLobDeliveryCapabilityId;
    public String ChapterAlias;
    public java.util.List<MediaChapter> Chapters;
    public Integer ClipDurationFrames;
    public Integer ClipDurationSeconds;
    public Integer ClipStartFrames;
    public Integer ClipStartSeconds;
    public ClosedCaptions ClosedCaptions;
    public boolean Drm;
    public Integer EffectiveEndSeconds;
    public java.util.List<ExternalReference> ExternalReferences;
    public String FileSize;
    public java.util.List<MediaMarker> Markers;
    public boolean PauseForMarker;
    public Integer QualityCode;
    public boolean RestrictDeliveryCapabilities;
    public Integer WidevinePolicy;

    public java.util.List<SideloadedCaption> getSideloadedCaptions(String languageCode)
    {
        // Stays null unless a caption is found, so callers get null rather than an empty list when
        // there are no captions.
        java.util.List<SideloadedCaption> sideloadedCaptions = null;

        if (ClosedCaptions != null &&
            ClosedCaptions.ClosedCaptionSettings != null &&
            ClosedCaptions.ClosedCaptionSettings.size() > 0)
        {

            // Created up front because this branch adds one caption for every setting, and the
            // size check guarantees there is at least one.
            sideloadedCaptions = new ArrayList<>();

            for (ClosedCaptionSetting ccSetting : ClosedCaptions.ClosedCaptionSettings)
            {
                SdkLog.getLogger().log(Level.INFO, "Found caption file " + ccSetting.Url);
                SideloadedCaption caption = new ReadableSideloadedCaption(ccSetting.Language,
                                                                          ccSetting.Language,
                                                                          ccSetting.Url);

                sideloadedCaptions.add(caption);
            }
        }
        /*
        Otherwise look for sideloaded captions in the markers.  These are
        ExternalConfiguration.ExternalTypeCode == 4 with a field
        where ExternalTypeFieldCode == 21
        */
        else if(Markers != null && !Markers.isEmpty())
        {
            // Each matching marker can contribute its own caption, so several markers give several
            // tracks.
            for(MediaMarker marker: Markers)
            {
                // A non-null marker is expected to carry a non-null ExternalConfiguration and
                // Fields list, since both are read without checks.
                if(marker != null && marker.ExternalConfiguration.ExternalTypeCode == 4)
                {
                    for(ExternalTypeInstanceField field:marker.ExternalConfiguration.Fields)
                    {
                        //ExternalTypeFieldCode ==21 has the caption URL
                        if(field.ExternalTypeFieldCode.intValue() == 21)
                        {
                            try
                            {
                                // Created lazily so that markers with no caption field leave the
                                // result null.
                                if(sideloadedCaptions == null)
                                {
                                    sideloadedCaptions = new ArrayList<>();
                                }
                                //these captions carry no caption code, so a generic name is used
                                int FND_LANGUAGE_CODE_DEFAULTED = 1;
                                // The markers give no language, so every marker caption gets the
                                // same generic name, derived from the caller's languageCode.
                                String lang = SideloadedCaption.getGenericCaptionName(languageCode, FND_LANGUAGE_CODE_DEFAULTED);
                                SdkLog.getLogger().log(Level.INFO, "Found caption file " + field.FieldValue);
                                SideloadedCaption caption = new SideloadedCaption(lang, lang, field.FieldValue);
                                sideloadedCaptions.add(caption);
                                // Stops at the first URL field in this marker, so each marker adds
                                // at most one caption.
                                break;
                            }
                            catch (Exception e)
                            {
                                // A failure is logged and only ends this marker's field scan; the
                                // outer loop goes on to the next marker.
                                SdkLog.getLogger().log(Level.SEVERE, "Error reading sideloaded captions  ", e);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return sideloadedCaptions;
    }
}
