/*
 * Describes one piece of DRM media and what a caller can do with it: open it to a playable URI,
 * get a media player, acquire or delete rights, pick video quality levels, audio and subtitle
 * tracks, and set up download-and-play and cache handling. The nested value classes hold track and
 * quality descriptions with public mutable fields, getters that turn a null collection into an
 * empty one, and equals and hashCode built field by field. The constants give default or
 * placeholder tracks and levels, so a concrete object exists where a stream offers no real choice.
 * DownloadAndPlayRequest starts with the default audio track and audio level already set.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface DRMContent {

	/**
	 * Bit rate 0 marks the default audio level; because AudioQualityLevel equality compares only
	 * the bit rate, any level built with 0 equals this constant.
	 */
	public static final DRMContent.AudioQualityLevel DEFAULT_AUDIO_QUALITY_LEVEL = new AudioQualityLevel(0);

	/**
	 * Placeholder for content with a single video rendition: unknown profile and level, zero bit
	 * rate and size, empty metadata. The six-argument constructor leaves the codec at UNKNOWN.
	 */
	public static final DRMContent.VideoQualityLevel SINGLE_VIDEO_QUALITY_LEVEL = new DRMContent.VideoQualityLevel(
			DRMContent.VideoProfile.UNKNOWN,
			DRMContent.VideoProfileLevel.UNKNOWN,
			0,
			0,
			0,
			Collections.<String, String> emptyMap());

	/**
	 * Same numbers as SINGLE_VIDEO_QUALITY_LEVEL but profile AUDIO_ONLY and level NONE, so the two
	 * compare unequal even though every number is zero.
	 */
	public static final DRMContent.VideoQualityLevel AUDIO_ONLY_VIDEO_QUALITY_LEVEL = new DRMContent.VideoQualityLevel(
			DRMContent.VideoProfile.AUDIO_ONLY,
			DRMContent.VideoProfileLevel.NONE,
			0,
			0,
			0,
			Collections.<String, String> emptyMap());

	/**
	 * The audio and subtitle constants hold Collections.emptyMap(), which is immutable, so
	 * getMetaData().put on any of them throws UnsupportedOperationException. Each pair differs
	 * only in its language and name strings.
	 */
	public static final DRMContent.AudioTrack SINGLE_AUDIO_TRACK = new DRMContent.AudioTrack(
			"single", "single", Collections.<DRMContent.AudioQualityLevel> emptyList(),
			Collections.<String, String> emptyMap());
	public static final DRMContent.AudioTrack DEFAULT_AUDIO_TRACK = new DRMContent.AudioTrack(
			"default", "default", Collections.<DRMContent.AudioQualityLevel> emptyList(),
			Collections.<String, String> emptyMap());

	public static final DRMContent.SubtitleTrack NO_SUBTITLE_TRACK = new DRMContent.SubtitleTrack(
			"none", "none", DRMContent.SubtitleTrackType.SUBTITLE, Collections.<String, String> emptyMap(), DRMContent.FourCC.UNKNOWN);

	public static final DRMContent.SubtitleTrack DEFAULT_SUBTITLE_TRACK = new DRMContent.SubtitleTrack(
			"default", "default", DRMContent.SubtitleTrackType.SUBTITLE, Collections.<String, String> emptyMap(), DRMContent.FourCC.UNKNOWN);


	/**
	 * VideoProfile and VideoProfileLevel both have UNKNOWN and NONE; the constants above use
	 * UNKNOWN for an unlabelled video rendition and NONE as the level for audio-only content.
	 */
	public enum VideoProfile {
		UNKNOWN,
		AUDIO_ONLY,
		H264_MAIN_PROFILE,
		H264_EXTENDED_PROFILE,
		H264_HIGH_PROFILE,
		H264_BASE_PROFILE,
		NONE,
		HEVC_MAIN_PROFILE,
		HEVC_MAIN_TEN_PROFILE,
	}

	public enum VideoProfileLevel {
		UNKNOWN,
		ONE,
		ONE_DOT_ONE,
		ONE_DOT_TWO,
		ONE_DOT_THREE,
		TWO,
		TWO_DOT_ONE,
		TWO_DOT_TWO,
		THREE,
		THREE_DOT_ONE,
		THREE_DOT_TWO,
		FOUR,
		FOUR_DOT_ONE,
		FOUR_DOT_TWO,
		FIVE,
		FIVE_DOT_ONE,
		NONE,
	}

	public enum VideoCodec {
		UNKNOWN,
		H264,
		VC1,
		H265,
		NONE,
	}

	public enum AudioCodec {
		UNKNOWN,
		MP3,
		AAC_LC,
		HE_AAC,
		WMA,
		MIXED,
		NONE,
		DTSE,
		AC3,
		EC3,
	}

	public enum SubtitleTrackType {
		UNKNOWN,
		SUBTITLE,
		CLOSED_CAPTIONS,
	}

	public enum FourCC {
		UNKNOWN,
		TTML,
		DFXP,
		SUB,
		SRT,
		VTT,
	}

	/**
	 * Equals and hashCode read every public mutable field, so changing a level after it has been
	 * put in a HashSet or used as a map key leaves it unreachable by lookup.
	 */
	public class VideoQualityLevel implements Serializable {

		/**
		 * Maps each selector key to a set of values; adding the same key and value twice keeps one
		 * copy because the values are a HashSet.
		 */
		public  Map<String, Set<String>> mSelectors = new HashMap<String, Set<String>>();
		public  VideoProfile mVideoProfile = VideoProfile.UNKNOWN;
		public  VideoProfileLevel mVideoProfileLevel = VideoProfileLevel.UNKNOWN;
		public  VideoCodec mVideoCodec = VideoCodec.UNKNOWN;
		public  int mBitRate;
		public  int mWidth;
		public  int mHeight;
		/**
		 * May be null; getMetaData hands back an empty map instead.
		 */
		public  Map<String, String> mMetaData;

		/**
		 * Keeps the UNKNOWN enum defaults, zero numbers, an empty selector map and a null metadata
		 * map.
		 */
		public VideoQualityLevel() {
		}

		public VideoQualityLevel(VideoCodec videoCodec, VideoProfile videoProfile, VideoProfileLevel videoProfileLevel,
		                         int bitRate, int width, int height, Map<String, String> metadata) {
			this.mVideoCodec = videoCodec;
			this.mVideoProfile = videoProfile;
			this.mVideoProfileLevel = videoProfileLevel;
			this.mBitRate = bitRate;
			this.mHeight = height;
			this.mWidth = width;
			this.mMetaData = metadata;
		}

		/**
		 * Leaves mVideoCodec at UNKNOWN; only the seven-argument constructor sets the codec.
		 */
		public VideoQualityLevel(VideoProfile videoProfile, VideoProfileLevel videoProfileLevel, int bitRate, int width, int height, Map<String, String> metadata) {
			this.mVideoProfile = videoProfile;
			this.mVideoProfileLevel = videoProfileLevel;
			this.mBitRate = bitRate;
			this.mHeight = height;
			this.mWidth = width;
			this.mMetaData = metadata;
		}

		@Override
		public String toString() {
			// Ends with Object.toString, which gives the class name and this object's overridden
			// hash code in hex.
			return "VideoQualityLevel{" + "mSelectors=" + mSelectors + ", mVideoProfile=" + mVideoProfile
					+ ", mVideoProfileLevel=" + mVideoProfileLevel + ", mVideoCodec=" + mVideoCodec
					+ ", mBitRate=" + mBitRate + ", mWidth=" + mWidth + ", mHeight=" + mHeight
					+ ", mMetaData=" + mMetaData + "} " + super.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof VideoQualityLevel)) return false;

			VideoQualityLevel that = (VideoQualityLevel)o;

			if (mBitRate != that.mBitRate) return false;
			if (mHeight != that.mHeight) return false;
			if (mWidth != that.mWidth) return false;
			// Maps are compared by content: two nulls match, but a null map and an empty one do
			// not, even though getMetaData returns an empty map for both.
			if (mSelectors != null ? !mSelectors.equals(that.mSelectors) : that.mSelectors != null) return false;
			if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null) return false;
			if (mVideoCodec != that.mVideoCodec) return false;
			if (mVideoProfile != that.mVideoProfile) return false;
			return mVideoProfileLevel == that.mVideoProfileLevel;

		}

		@Override
		public int hashCode() {
			// Combines, with multiplier 31, the same fields that equals compares, so equal levels
			// always hash alike.
			int result = mVideoProfile != null ? mVideoProfile.hashCode() : 0;
			result = 31 * result + (mVideoProfileLevel != null ? mVideoProfileLevel.hashCode() : 0);
			result = 31 * result + (mVideoCodec != null ? mVideoCodec.hashCode() : 0);
			result = 31 * result + mBitRate;
			result = 31 * result + mWidth;
			result = 31 * result + mHeight;
			result = 31 * result + (mSelectors != null ? mSelectors.hashCode() : 0);
			result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
			return result;
		}

		/**
		 * Creates the value set on first use of a key: addSelector("a","x") then
		 * addSelector("a","y") leaves a -> {x, y}. mSelectors must be non-null, as it is
		 * dereferenced without a check.
		 */
		public void addSelector(String key, String value) {
			Set<String> values = mSelectors.get(key);
			if (values == null) {
				values = new HashSet<String>();
				this.mSelectors.put(key, values);
			}
			values.add(value);
		}

		public boolean hasSelectors() {
			return this.mSelectors != null && !this.mSelectors.isEmpty();
		}

		/**
		 * Returns a new list of the keys in HashMap iteration order, not insertion order; changing
		 * the list does not touch the level.
		 */
		public List<String> getSelectors() {
			if (this.mSelectors == null)
				return Collections.emptyList();

			return new ArrayList<String>(this.mSelectors.keySet());
		}

		/**
		 * A null map or an unknown key yields an immutable empty list; otherwise a copy of that
		 * key's values.
		 */
		public List<String> getSelectorValues(String key) {
			if (this.mSelectors == null || !this.mSelectors.containsKey(key))
				return Collections.emptyList();

			return new ArrayList<String>(this.mSelectors.get(key));
		}

		/**
		 * The stored map is returned as is, so edits to it go straight into the level and change
		 * its equals and hashCode.
		 */
		public Map<String, String> getMetaData() {
			if (mMetaData == null) {
				return Collections.emptyMap();
			} else {
				return mMetaData;
			}
		}
	}

	/**
	 * Equals and hashCode use only mBitRate, so two levels with the same bit rate and different
	 * codecs compare equal and share a hash.
	 */
	public class AudioQualityLevel implements Serializable {

		public  int mBitRate;
		public  AudioCodec mAudioCodec = AudioCodec.UNKNOWN;

		public AudioQualityLevel(int bitRate) {
			this.mBitRate = bitRate;
		}

		@Override
		public String toString() {
			return "AudioQualityLevel{" + "mBitRate=" + mBitRate + "} " + super.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AudioQualityLevel)) return false;

			AudioQualityLevel that = (AudioQualityLevel)o;

			return mBitRate == that.mBitRate;
		}

		@Override
		public int hashCode() {
			return mBitRate;
		}
	}

	/**
	 * Neither constructor takes a codec, so mAudioCodec stays UNKNOWN unless the field is assigned
	 * directly.
	 */
	public class AudioTrack implements Serializable {

		public  String mLanguage;
		public  String mName;
		public  AudioCodec mAudioCodec = AudioCodec.UNKNOWN;
		public  List<AudioQualityLevel> mAudioQualityLevels;
		public  Map<String, String> mMetaData;

		public AudioTrack() {
		}

		public AudioTrack(String language, String name, List<AudioQualityLevel> audioQualityLevels, Map<String, String> metadata) {
			this.mLanguage = language;
			this.mName = name;
			this.mAudioQualityLevels = audioQualityLevels;
			this.mMetaData = metadata;
		}

		/**
		 * Returns the stored list itself when present, so changes through it reach the track; null
		 * becomes an immutable empty list.
		 */
		public List<AudioQualityLevel> getAudioQualityLevels() {
			if (this.mAudioQualityLevels == null) {
				return Collections.emptyList();
			} else {
				return mAudioQualityLevels;
			}
		}

		public Map<String, String> getMetaData() {
			if (this.mMetaData == null) {
				return Collections.emptyMap();
			} else {
				return mMetaData;
			}
		}

		@Override
		public String toString() {
			return "AudioTrack{" + "mAudioCodec=" + mAudioCodec + ", mLanguage='" + mLanguage +
					"', mName='" + mName + "', mAudioQualityLevels=" + mAudioQualityLevels +
					", mMetaData=" + mMetaData + "} " + super.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof AudioTrack)) return false;

			AudioTrack that = (AudioTrack)o;

			if (mAudioCodec != that.mAudioCodec) return false;
			// List equality is ordered and element by element, so the same levels in another order
			// make two tracks unequal.
			if (mAudioQualityLevels != null ? !mAudioQualityLevels.equals(that.mAudioQualityLevels) : that.mAudioQualityLevels != null)
				return false;
			if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null)
				return false;
			if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null)
				return false;
			return mName != null ? mName.equals(that.mName) : that.mName == null;

		}

		@Override
		public int hashCode() {
			int result = mLanguage != null ? mLanguage.hashCode() : 0;
			result = 31 * result + (mName != null ? mName.hashCode() : 0);
			result = 31 * result + (mAudioCodec != null ? mAudioCodec.hashCode() : 0);
			result = 31 * result + (mAudioQualityLevels != null ? mAudioQualityLevels.hashCode() : 0);
			result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
			return result;
		}
	}

	/**
	 * The no-argument constructor leaves mType null while mFourCC starts at UNKNOWN; the
	 * five-argument one stores whatever fourCC it is given, null included.
	 */
	public class SubtitleTrack implements Serializable {

		public  String mLanguage;
		public  String mName;
		public  SubtitleTrackType mType;
		public  FourCC mFourCC = FourCC.UNKNOWN;
		public  Map<String, String> mMetaData;

		public SubtitleTrack() {
		}

		public SubtitleTrack(String language, String name, SubtitleTrackType type, Map<String, String> metadata, FourCC fourCC) {
			this.mLanguage = language;
			this.mName = name;
			this.mType = type;
			this.mFourCC = fourCC;
			this.mMetaData = metadata;
		}

		public Map<String, String> getMetaData() {
			if (mMetaData == null) {
				return Collections.emptyMap();
			} else {
				return mMetaData;
			}
		}

		@Override
		public String toString() {
			// Unlike the other value classes, does not append super.toString().
			return "SubtitleTrack{" +
					"mLanguage='" + mLanguage + '\'' +
					", mName='" + mName + '\'' +
					", mType='" + mType + '\'' +
					", mFourCC='" + mFourCC + '\'' +
					", mMetaData=" + mMetaData +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SubtitleTrack)) return false;

			SubtitleTrack that = (SubtitleTrack) o;

			if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null) return false;
			if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
			if (mType != that.mType) return false;
			if (mFourCC != that.mFourCC) return false;
			if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null) return false;
			if (mFourCC != null ? !mFourCC.equals(that.mFourCC) : that.mFourCC != null) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = mLanguage != null ? mLanguage.hashCode() : 0;
			result = 31 * result + (mName != null ? mName.hashCode() : 0);
			result = 31 * result + (mType != null ? mType.hashCode() : 0);
			result = 31 * result + (mFourCC != null ? mFourCC.hashCode() : 0);
			result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Input to enableDownloadAndPlay; all fields are public and are read as they stand when the
	 * request is passed.
	 */
	public class DownloadAndPlayRequest {

		public  List<AudioTrack> mAudioTracks;
		/**
		 * Left null by the constructor.
		 */
		public  VideoQualityLevel mVideoQualityLevel;
		public  AudioQualityLevel mAudioQualityLevel;
		/**
		 * Starts as an empty, growable list.
		 */
		public List<SubtitleTrack> mSubtitleTracks = new ArrayList<SubtitleTrack>();

		public DownloadAndPlayRequest() {
			// Arrays.asList gives a fixed-size list, so add or remove on this default throws
			// UnsupportedOperationException; a new list must be assigned to change the track set.
			this.mAudioTracks = Arrays.asList(DRMContent.DEFAULT_AUDIO_TRACK);
			this.mAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
		}
	}

	/**
	 * Each of open and retrieveMediaPlayer comes in two forms, one of which takes a license
	 * acquisition handler for that call.
	 */
	public URI open();

	public URI open(final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler);

	public MediaPlayer retrieveMediaPlayer(android.content.Context appContext) throws DRMAgentException;

	public MediaPlayer retrieveMediaPlayer(android.content.Context appContext, final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler)
			throws DRMAgentException;

	public void stopPlayback();

	public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler);

	public void setDRMContentListener(DRMContentListener listener);

	public DRMContentListener getDRMContentListener();

	public void setSubtitleTrack(SubtitleTrack track);

	public UUID getSessionID();

	public void setSessionID(UUID sessionID);

	public SubtitleTrack getSubtitleTrack();

	public void setDownloadEventListener(DownloadManager.DownloadEventListener listener);

	public DownloadManager.DownloadEventListener getDownloadEventListener();

	public Map<String, Object> getDRMContentSessionStore();

	public DRMRights getDRMRights();

	public void setCustomData(String customData);

	public String getMetaData(DRMMetaData metaDataKey);

	/**
	 * The second form takes a license URL string alongside the request for a challenge.
	 */
	public byte[] retrieveChallenge();

	public byte[] retrieveChallenge(String inputLicenseURL);

	public boolean isLive();

	public URI getOriginalContentURI();

	public DRMContentState getDRMContentState();

	public String getContentType();

	public boolean isProtected();

	public DRMScheme getDRMScheme();

	public DRMContentFormat getDRMContentFormat();

	public MediaManifest getMediaManifest();

	public List<VideoQualityLevel> getVideoQualityLevels();

	public boolean hasMultipleVideoQualityLevels();

	public List<VideoQualityLevel> getSelectedVideoQualityLevels();

	public void setVideoQualityLevels(List<VideoQualityLevel> selectedVideoQualityLevels);

	public void setMediaManifestUpdateListener(MediaManifest.MediaManifestUpdateListener mediaManifestUpdateListener);

	public List<AudioTrack> getAudioTracks();

	public AudioTrack getAudioTrack();

	public AudioQualityLevel getAudioQualityLevel();

	public List<SubtitleTrack> getSubtitleTracks();

	public UUID enableDownloadAndPlay(DownloadAndPlayRequest downloadAndPlayRequest) throws DRMAgentException;

	public boolean isDownloadAndPlay();

	public UUID getDownloadAndPlayIdentifier();

	public boolean hasCachedData();

	public boolean clearCachedData();

	public boolean performCacheIntegrityCheck(boolean shouldValidate);

	public DRMCacheInfo getDRMCacheInfo();

	public DRMRights getCachedDRMRights();

	public void setLaUrlOverride(String laUrlOverride);

	public void release();

	public SideloadedSubtitleManager getSideloadedSubtitleManager();

	public void deleteRights();
}
