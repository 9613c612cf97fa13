package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoProfileLevel;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

/**
 * Utility class used to extract video resolution and video and audio codec information
 * from stream attributes.
 */
public final class CodecParser {

    public static final class CodecInfo {
        public VideoCodec videoCodec = VideoCodec.NONE;
        public AudioCodec audioCodec = AudioCodec.NONE;
        public VideoProfile videoProfile = VideoProfile.NONE;
        public VideoProfileLevel videoProfileLevel = VideoProfileLevel.NONE;
    }
    
    /**
     * Simple class that represents a width/height resolution.
     */
    public static final class Resolution {
        public int width;
        public int height;
    }
    
    public static String mp3Codec = "mp4a.40.34";
    public static String aacLcCodec = "mp4a.40.2";
    public static String heAacCodec = "mp4a.40.5";
    public static String ac3Codec = "ac-3";
    public static String ec3Codec = "ec-3";
    public static String logTag = "VideoQualityLevelHelper";
    /**
     * Shared instance with width and height 0, returned for every null input; a caller that
     * modifies it changes it for all.
     */
    public static Resolution defaultResolution = new Resolution();
    
    /**
     * Takes the given resolutionString which is a String with the format WIDTHxHEIGHT and parses 
     * the actual width and height information and indicates those using a Resolution object.
     * 
     * @param resolutionString the resolution in the format WIDTHxHEIGHT
     * @return the parsed resolution.
     */
    public static Resolution parseResolution(String resolutionString) {
        if (resolutionString == null) {
            return defaultResolution; // default resolution
        }
        // "1280x720" gives width 1280, height 720. Only a lowercase "x" splits. A missing part
        // throws ArrayIndexOutOfBoundsException, and spaces around the numbers or non-digits throw
        // NumberFormatException.
        String[] widthHeight = resolutionString.trim().split("x");
        Resolution res = new Resolution();
        res.width = Integer.valueOf(widthHeight[0]);       
        res.height = Integer.valueOf(widthHeight[1]);
        return res;
    }
    
   
    
    /**
     * Takes a comma-separated codecs list such as "avc1.64001F,mp4a.40.2". When several audio or
     * video entries appear, the last one of each kind wins. Null input yields NONE everywhere.
     */
    public static CodecInfo parseCodecs(String codecsAttribute){
    	VideoProfile 		detectedVideoProfile 	= VideoProfile.NONE;
        VideoProfileLevel 	detectedVideoLevel 		= VideoProfileLevel.NONE;
        AudioCodec 			detectedAudioCodec 		= AudioCodec.NONE;
		VideoCodec			detectedVideoCodec		= VideoCodec.NONE;
		
        boolean foundAudio = false;
        boolean foundVideo = false;
        boolean foundVideoDetails = false;
        if (codecsAttribute != null) {
            String[] codecs = codecsAttribute.split(",");
            for (String codecInfo : codecs) {
                codecInfo = codecInfo.trim();
                // Any entry starting with "ac" or "ec" counts as audio; anything other than the
                // exact listed strings maps to UNKNOWN.
                if (codecInfo.startsWith("mp4a.") || codecInfo.startsWith("ac") 
                        || codecInfo.startsWith("ec")) {
                    // mp4a.* means we have audio codec present (has the separator preventing ambiguity with mp4v)
                    // if it starts with "ac" or "ec" we have audio codec present since an audio codec is "ac-3" or "ec-3"
                    foundAudio = true;
                    if (mp3Codec.equals(codecInfo)) {
                    	detectedAudioCodec = AudioCodec.MP3;
                    } else if (aacLcCodec.equals(codecInfo)) {
                    	detectedAudioCodec = AudioCodec.AAC_LC;
                    } else if (heAacCodec.equals(codecInfo)) {
                    	detectedAudioCodec = AudioCodec.HE_AAC;
                    } else if (ac3Codec.equals(codecInfo)) {
                    	detectedAudioCodec = AudioCodec.AC3;
                    } else if (ec3Codec.equals(codecInfo)) {
                    	detectedAudioCodec = AudioCodec.EC3;
                    } else {
                    	detectedAudioCodec = AudioCodec.UNKNOWN;
                    }
                } else if (codecInfo.startsWith("mp4v.") 
                        || codecInfo.startsWith("svc1.")
                        || codecInfo.startsWith("avc2.") 
                        || codecInfo.startsWith("s263.") 
                        || codecInfo.startsWith("mvc1.")
                        || codecInfo.startsWith("mvc2.")) {
                    // these are all video codecs, soon as we find one we record
                    // that a video codec is present
                    foundVideo = true;
                    // Profile and level stay as they were, which is NONE unless an earlier entry
                    // set them.
                    detectedVideoCodec = VideoCodec.UNKNOWN;
                } else if(codecInfo.startsWith("hev1.")){
                	foundVideo = true;
                	detectedVideoCodec = VideoCodec.H265;
                	detectedVideoProfile = VideoProfile.UNKNOWN;
                	detectedVideoLevel = VideoProfileLevel.UNKNOWN;
                }
                else if (codecInfo.startsWith("avc1.")) {
                    // this is a video codec stream, now we have to find the profile
                    foundVideo = true;
                    detectedVideoCodec = VideoCodec.H264;
                    String[] parts = codecInfo.split("\\.");
                    if (parts.length == 2) {
                        // part[1] holds the hex-encoded profile, constraint flags and level
                        byte[] codecData = DRMUtilities.hexToBytes(parts[1]);
                        // "64001F" gives bytes 0x64, 0x00, 0x1F, that is profile 100 (high) and
                        // level 31 (3.1). Fewer than three bytes leaves profile and level
                        // unchanged.
                        if (codecData.length >= 3) {
                            // first byte is avcprofileIndication, second is constraint flags, third is avclevelIndication
                            detectedVideoProfile = profileFromIdc(codecData[0]);
                            detectedVideoLevel = levelFromIdc(codecData[2]);
                            foundVideoDetails = true;
                        }
                    } else if (parts.length == 3) {
                        // part[1] is profile-idc and part[2] is level-idc
                        detectedVideoProfile = profileFromIdc(Integer.valueOf(parts[1]));
                        detectedVideoLevel = levelFromIdc(Integer.valueOf(parts[2]));
                        foundVideoDetails = true;
                    }
                }
            }
        }
        // These branches only log, apart from the audio-only reset of profile and level.
        if (foundAudio && (foundVideo && foundVideoDetails)) {
            // great, we found codec info for both audio and video, we can use this
            DRMAgentLogger.d(logTag, "Detected valid video and audio codec information in attributes, good");
        } else if (foundAudio && (foundVideo && !foundVideoDetails)) {
            // we have info for both audio and video, but might not have details for the video, we can use this
            DRMAgentLogger.d(logTag, "Detected video and audio codec information in attributes, but "
                    + "video codec details are sketchy");
        } else if (foundAudio && !foundVideo) {
            DRMAgentLogger.w(logTag, "Detected audio-only stream (found audio codec information but no video codec)");
            detectedVideoProfile = VideoProfile.NONE;
            detectedVideoLevel = VideoProfileLevel.NONE;
        } else if (foundVideo && !foundAudio) {
            DRMAgentLogger.w(logTag, "Detected video codec information but no codec information, a little peculiar");
        } else {
            DRMAgentLogger.w(logTag, "Detected no specific codec information in attributes, this should be considered");
        }
        
        CodecInfo output = new CodecInfo();
        // Guarded so the four strings are built only when debug logging is enabled.
        if(DRMAgentLogger.isLoggableD()){
        	DRMAgentLogger.d(logTag, "Video Codec:            "+detectedVideoCodec);
        	DRMAgentLogger.d(logTag, "Video Profile:          "+detectedVideoProfile);
        	DRMAgentLogger.d(logTag, "Video Profile Level:    "+detectedVideoLevel);
        	DRMAgentLogger.d(logTag, "Audio Codec:            "+detectedAudioCodec);
        }
        
        output.videoProfile = detectedVideoProfile;
        output.videoProfileLevel = detectedVideoLevel;
        output.audioCodec = detectedAudioCodec;
        output.videoCodec = detectedVideoCodec;
    	
    	return output;
    }
    
    /**
     * Reads the level from byte index 7; null or fewer than 8 bytes gives UNKNOWN.
     */
    public static VideoProfileLevel getVideoProfileLevel(byte[] avcIdc){
    	if(avcIdc == null){
    		return VideoProfileLevel.UNKNOWN;
    	}
    	
    	if(avcIdc.length < 8){
    		return VideoProfileLevel.UNKNOWN;
    	}
    	return levelFromIdc(avcIdc[7]);
    }
    
    /**
     * The idc is the level times ten, e.g. 31 gives 3.1. Anything outside the listed values, such
     * as 52, gives UNKNOWN.
     */
    private static VideoProfileLevel levelFromIdc(int idc){
    	switch(idc){
    	case 10: return VideoProfileLevel.ONE;
    	case 11: return VideoProfileLevel.ONE_DOT_ONE;
    	case 12: return VideoProfileLevel.ONE_DOT_TWO;
    	case 13: return VideoProfileLevel.ONE_DOT_THREE;
    	case 20: return VideoProfileLevel.TWO;
    	case 21: return VideoProfileLevel.TWO_DOT_ONE;
    	case 22: return VideoProfileLevel.TWO_DOT_TWO;
    	case 30: return VideoProfileLevel.THREE;
    	case 31: return VideoProfileLevel.THREE_DOT_ONE;
    	case 32: return VideoProfileLevel.THREE_DOT_TWO;
    	case 40: return VideoProfileLevel.FOUR;
    	case 41: return VideoProfileLevel.FOUR_DOT_ONE;
    	case 42: return VideoProfileLevel.FOUR_DOT_TWO;
    	case 50: return VideoProfileLevel.FIVE;
    	case 51: return VideoProfileLevel.FIVE_DOT_ONE;
    	default: return VideoProfileLevel.UNKNOWN;
    	}
    }
    
    /**
     * Reads the profile from byte index 5; null or fewer than 6 bytes gives UNKNOWN.
     */
    public static VideoProfile getVideoProfile(byte[] avcIdc){
    	if(avcIdc == null){
    		return VideoProfile.UNKNOWN;
    	}
    	
    	if(avcIdc.length < 6){
    		return VideoProfile.UNKNOWN;
    	}
    	return profileFromIdc(avcIdc[5]);
    }
    
    /**
     * Byte arguments are sign-extended, so values from 0x80 up arrive negative and fall to
     * UNKNOWN, as do profiles other than the four listed.
     */
    private static VideoProfile profileFromIdc(int idc){
    	switch(idc){
    	case 66:  return VideoProfile.H264_BASE_PROFILE;
    	case 77:  return VideoProfile.H264_MAIN_PROFILE;
    	case 88:  return VideoProfile.H264_EXTENDED_PROFILE;
    	case 100: return VideoProfile.H264_HIGH_PROFILE;
    	default:  return VideoProfile.UNKNOWN;
    	}
    }
}
