/*
 * Builds the ContentInfo view of a DRMContent: audio track names with support flags, subtitle
 * track names, and the indices of the currently selected audio and subtitle tracks. All of this is
 * computed once in the constructor, so later changes to the content's track selection are not
 * reflected here.
 */
package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.playback.ContentInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

public class DaandExoContentInfo extends ContentInfo
{
    public DaandExoContentInfo(DRMContent drmContent)
    {
        populate(drmContent);
    }

    private List<CDAudioTrackInfo> audioTrackInfos;

    private void populate(DRMContent drmContent)
    {
        // A null content leaves every field unset, so getAudioTracks then returns null.
        if (drmContent == null)
            return;

        audioTrackInfos = new ArrayList<CDAudioTrackInfo>();

        for (int i = 0; i < drmContent.getAudioTracks().size(); i++) {
            AudioTrack audioTrack = drmContent.getAudioTracks().get(i);
            // The index is the track's position in getAudioTracks(). A track counts as supported
            // whenever its codec is anything other than AudioCodec.UNKNOWN.
            CDAudioTrackInfo item = new CDAudioTrackInfo(audioTrack.mName, i, audioTrack.mAudioCodec != AudioCodec.UNKNOWN);
            audioTrackInfos.add(item);
        }
        mAllAudioLanguages = new ArrayList<String>(audioTrackInfos.size());
        for (CDAudioTrackInfo trackInfo : audioTrackInfos) {
            // Filled with track names, in the same order as audioTrackInfos.
            mAllAudioLanguages.add(trackInfo.mName);
        }

        mAllCCLanguages = new ArrayList<String>();
        for (SubtitleTrack subtitleTrack : drmContent.getSubtitleTracks())
            mAllCCLanguages.add(subtitleTrack.mName);

        mSelectedAudioTrack = drmContent.getAudioTracks().indexOf(drmContent.getAudioTrack());
        // An audio track that is not found in the list falls back to index 0. A subtitle track
        // that is not found instead becomes null rather than an index.
        mSelectedAudioTrack = mSelectedAudioTrack >= 0 ? mSelectedAudioTrack : 0;
        int defaultIndex = drmContent.getSubtitleTracks().indexOf(drmContent.getSubtitleTrack());
        mSelectedCCTrack = defaultIndex >= 0? defaultIndex : null;
    }

    public static class CDAudioTrackInfo
    {
        public CDAudioTrackInfo(String name, int index, boolean isSupported)
        {
            this.mIsSupported = isSupported;
            this.mName = name;
            this.mIndex = index;
        }

        public int mIndex;
        public String mName;
        public boolean mIsSupported;
    }

    public List<CDAudioTrackInfo> getAudioTracks()
    {
        return this.audioTrackInfos;
    }
}
