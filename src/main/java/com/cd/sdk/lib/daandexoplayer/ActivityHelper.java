/*
 * Static helpers that configure a DRMContent, its MediaPlayer and the DRMAgent before playback,
 * keeping no state beyond the log tag, so callers pass in every object. Sideloaded captions become
 * DFXP subtitle tracks read from local files. The HDMI control mode comes from the caller or falls
 * back to a stored preference. The enabled video quality levels are either capped by a bitrate
 * limit or pinned to one level for download-and-play. Both setupDownloadAndPlay and
 * setupSelectedVideoQualityLevels overwrite the content's enabled level list, so whichever runs
 * last decides it.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.DownloadAndPlayRequest;
import com.obmelia.drmagent.v2.DRMContent.FourCC;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrackType;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.DownloadManager.DownloadEventListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

import static com.obmelia.drmagent.v2.DRMContent.NO_SUBTITLE_TRACK;

public class ActivityHelper
{
	private static String TAG = ActivityHelper.class.getSimpleName();

	public static void setupSelectedAudio(MediaPlayer player, AudioTrack audioTrack)
	{
		// A null track leaves the player's current audio track unchanged.
		if(audioTrack != null)
			player.setAudioTrack(audioTrack);
	}

	/**
	 * Only captions with a local path are added, and the rest are skipped. Each opened stream is
	 * stored on the caption through setLocalFileInputStream, and the track is then registered with
	 * the content's sideloaded subtitle manager.
	 */
	public static void setupSelectedSubtitleTrack(DRMContent drmContent, List<SideloadedCaption> captions) {
		SdkLog.getLogger().log(Level.FINE, "Loading drmContent sideloaded captions");
		if (captions != null && captions.size() > 0) {
			SideloadedSubtitleManager sideloadedSubtitleManager = drmContent.getSideloadedSubtitleManager();
			for (SideloadedCaption cap : captions) {
				SubtitleTrack subtitleTrack = new SubtitleTrack();
				subtitleTrack.mFourCC = FourCC.DFXP;
				subtitleTrack.mLanguage = cap.getLanguage();
				subtitleTrack.mName = cap.getName();
				subtitleTrack.mType = SubtitleTrackType.SUBTITLE;
				if (cap.getLocalPath() != null) {
					File f = new File(cap.getLocalPath());
					try {
						// A missing file is logged and the loop moves on to the next caption, so
						// one bad path does not stop the others.
						cap.setLocalFileInputStream(new BufferedInputStream(new FileInputStream(f)));
					}
					catch (FileNotFoundException exception) {
						CDLog.getLogger().log(Level.SEVERE, exception.getMessage(), exception);
						continue;
					}
					InputStream subtitleTrackInputStream = cap.getLocalFileInputStream();
					try {
						SdkLog.getLogger().log(Level.FINE, "Adding subtitle for track: "+cap.getName());
						sideloadedSubtitleManager.addSubtitles(subtitleTrack, subtitleTrackInputStream, 0);
					} catch (Exception e) {
						// When the add fails, the stream just opened is closed and the error is
						// logged, and later captions are still processed.
						if (subtitleTrackInputStream != null) {
							try {
								subtitleTrackInputStream.close();
							} catch (IOException e1) {
								SdkLog.getLogger().log(Level.SEVERE, "Error closing stream", e1);
							}
						}
						SdkLog.getLogger().log(Level.SEVERE, "Error parsing captions for "+subtitleTrack.mName, e);
					}
				}
			}
		}
	}

	public static void setupHDMIControl(Context activity, DRMAgent drmAgent, HDMIControl hdmiControl)
	{
		// A non-null hdmiControl from the caller wins, and otherwise the value is read from
		// preferences.
		if(hdmiControl == null)
		{
			Log.d(TAG, "No HDMI control value specified from extras, will use settings");
			// Same file name as Constants.PREFERENCES_FILENAME. The stored int is an HDMIControl
			// ordinal, and a missing key yields 0, the first enum constant.
			SharedPreferences prefs = activity.getSharedPreferences("obmeLiaSharedPref", Context.MODE_PRIVATE);

			int ordinalValue = prefs.getInt(Constants.HDMI_SETTING, 0);

			hdmiControl = HDMIControl.values()[ordinalValue];
		}

		Log.d(TAG, "HDMI Control set to : " + hdmiControl);

		drmAgent.setHDMIControl(hdmiControl);
	}

	/**
	 * Limits the content to the single given quality level, requests download-and-play with the
	 * chosen audio and subtitle tracks, then attaches the download listener.
	 */
	public static void setupDownloadAndPlay(DRMContent drmContent,
			 								DownloadEventListener downloadEventListener,
											VideoQualityLevel videoQualityLevel,
											List<AudioTrack> audioTracks,
											List<SubtitleTrack> subtitleTracks)
	{
		DownloadAndPlayRequest request = new DownloadAndPlayRequest();

		request.mVideoQualityLevel = videoQualityLevel;
		List<VideoQualityLevel> videoQualityLevels = new ArrayList<VideoQualityLevel>();
		videoQualityLevels.add(videoQualityLevel);
		drmContent.setVideoQualityLevels(videoQualityLevels);

		AudioTrack initialAudioTrack = drmContent.getAudioTrack();
		// A null list means only the currently selected audio track is requested.
		audioTracks = audioTracks == null? Collections.singletonList(initialAudioTrack) : audioTracks;

		request.mAudioTracks = audioTracks;

		SubtitleTrack initialSubtitleTrack = drmContent.getSubtitleTrack();

		// A null list falls back to the current subtitle track, or to an empty list when the
		// current one is NO_SUBTITLE_TRACK, so no such placeholder is put in the request.
		subtitleTracks = subtitleTracks == null? (initialSubtitleTrack == NO_SUBTITLE_TRACK? Collections.<SubtitleTrack>emptyList() : Arrays.asList(initialSubtitleTrack)) : subtitleTracks;

		request.mSubtitleTracks = subtitleTracks;

		drmContent.enableDownloadAndPlay(request);
		drmContent.setDownloadEventListener(downloadEventListener);
	}

	/**
	 * With a null cap every level stays enabled, and otherwise only levels whose mBitRate is
	 * strictly below the cap are kept. For example, levels 400, 800 and 1500 with a cap of 1000
	 * keep 400 and 800, while a cap of 300 keeps none, so 400, the lowest level, is enabled alone.
	 */
	public static void setupSelectedVideoQualityLevels(DRMContent drmContent, Integer maxVideoKBPS)
	{
        List<VideoQualityLevel> videoQualityLevels = null;
        if (maxVideoKBPS == null) {
            videoQualityLevels = drmContent.getVideoQualityLevels();
        } else {
            SdkLog.getLogger().log(Level.SEVERE, "Filtering video quality levels below " + maxVideoKBPS.toString());

            videoQualityLevels = new ArrayList<VideoQualityLevel>();
            for (VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
                if (videoQualityLevel.mBitRate < maxVideoKBPS.intValue()) {
                    videoQualityLevels.add(videoQualityLevel);
                }
            }
        }

        // This fallback keeps at least one level enabled even when the cap is below every bitrate.
        if (videoQualityLevels.size() == 0) {
            videoQualityLevels.add(findLowestBitRateLevel(drmContent.getVideoQualityLevels()));
        }


        List<VideoQualityLevel> all = drmContent.getVideoQualityLevels();
        Log.d(TAG, "Number of video quality levels: " + all.size());
        Log.d(TAG, "Enabled Video Quality Levels (" + videoQualityLevels.size() + "/" + all.size()+ ") :" + videoQualityLevels);

        drmContent.setVideoQualityLevels(videoQualityLevels);
    }

    /**
     * Seeds the search with the first element, so the list must not be empty. On equal bitrates
     * the earliest level is kept, because only a strictly lower bitrate replaces the current
     * minimum.
     */
    private static VideoQualityLevel findLowestBitRateLevel(List<VideoQualityLevel> videoQualityLevels)
    {
        VideoQualityLevel minVideoQualityLevel = videoQualityLevels.get(0);
        for (VideoQualityLevel item : videoQualityLevels)
        {
            if(minVideoQualityLevel.mBitRate > item.mBitRate)
                minVideoQualityLevel = item;
        }
        return minVideoQualityLevel;
    }

}
