/*
 * Parses HLS playlist text, fetched over HTTP or supplied by the caller, into a tree. A root holds
 * variant and rendition child playlists, and each child may hold media segments with durations,
 * byte ranges and AES-128 key info. parse walks the text line by line: stream-info lines create
 * variant children through parseVariantInfo, media lines create renditions and tracks, and segment
 * lines build segments. An optional visitor is told of tags, segments and playlists, and may
 * replace or drop children. Children inherit the parent's resolver, listener, cache flag and
 * parsing mode, and are parsed at once or later when deferParsing is set. Lookup methods then find
 * children by quality, track or URL, pick a segment for rights validation, and manage cache
 * entries keyed on the parent's and own URL.
 */
package com.obmelia.drmagent.v2.internal.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioQualityLevel;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoProfileLevel;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.exceptions.MediaDescriptorParseException;
import com.obmelia.drmagent.v2.exceptions.MediaException;
import com.obmelia.drmagent.v2.internal.CodecParser;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig.ConfigKey;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerUtils;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.RequestMethod;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.Response2;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.RetrievalRequest;
import com.obmelia.drmagent.v2.internal.util.UrlUtils;
import com.obmelia.drmagent.v2.internal.util.UrlUtils.UrlParameter;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most fields start at defaults in the constructor and are filled by parse; the inherited
 * initialized flag stops a second parse until reset clears it.
 */
public final class HlsPlaylist2 extends com.obmelia.drmagent.v2.internal.manifest.MediaDescriptor {

  /**
   * Holds one parsed tag attribute; the maps built here key it by name, and every lookup in this
   * class compares its value field.
   */
  public static final class Attribute {
    public String rawValue;
    public String value;
    public String name;

    public Attribute(String name, String value, String rawValue) {
      this.name = name;
      this.rawValue = rawValue;
      this.value = value;
    }
  }

  /**
   * Rewrites a playlist URL just before it is fetched. parse uses the result only for the HTTP
   * request, while this.url stays the base for cache keys and, when there is no redirect, for
   * resolving relative URIs.
   */
  public interface UrlResolver {
    URL resolve2(URL url) throws MalformedURLException;
  }

  public static final class PlaylistUrlResolver implements UrlResolver {

    /**
     * When set, a longplaylist=true parameter is appended after the kept parameters, followed by
     * peek=true when peekEnabled is set.
     */
    public boolean longPlaylist = false;
    public boolean peekEnabled = true;

    @Override
    public final URL resolve2(URL url) throws MalformedURLException {
      DRMUtilities.checkNotNull("url", url);
      String query = url.getQuery();
      List<UrlParameter> existingUrlParameters;
      // A missing query yields no parameters. Otherwise each &-separated pair is split on its
      // first = only, so a value may itself contain =, and a bare key gets an empty value.
      if (query == null) {
        existingUrlParameters = Collections.emptyList();
      } else {
        existingUrlParameters = new ArrayList<UrlParameter>();
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
          String[] keyAndValue = pairs[i].split("=", 2);
          String value = keyAndValue.length == 2 ? keyAndValue[1] : "";
          existingUrlParameters.add(new UrlParameter(UrlUtils.decode(keyAndValue[0]), UrlUtils.decode(value)));
        }
      }
      List<UrlParameter> urlParameters = new ArrayList<UrlParameter>();
      for (final UrlParameter existingUrlParameter : existingUrlParameters) {
        // Do not add previous peek parameter
        if (!existingUrlParameter.getName().equals("peek")) {
          urlParameters.add(existingUrlParameter);
        }
      }
      if (this.longPlaylist) {
        urlParameters.add(new UrlParameter("longplaylist", "true"));
      }
      if (this.peekEnabled) {
        urlParameters.add(new UrlParameter("peek", "true"));
      }
      // Building from parts leaves out the original query, user info and fragment, so only the
      // parameter list decides which parameters the request carries.
      StringBuilder urlFactoryParam = new StringBuilder(url.getProtocol());
      urlFactoryParam.append("://");
      urlFactoryParam.append(url.getHost());
      // getPort returns -1 when the URL names no port; in that case no port is written and the
      // protocol's default applies.
      if (url.getPort() != -1)
        urlFactoryParam.append(":").append(url.getPort());
      urlFactoryParam.append(url.getPath());
      URL baseURL = new URL(urlFactoryParam.toString());
      DRMUtilities.checkNotNull("baseURL", baseURL);
      DRMUtilities.checkNotNull("urlParameters", urlParameters);
      URL peekUrl = new URL(UrlUtils.appendParameters(baseURL, urlParameters));
      return peekUrl;
    }
  }

  /**
   * Used with matches(), so the whole value must be exactly YES or exactly NO.
   */
  public static final Pattern yesNoPattern = Pattern.compile("\\bYES|NO\\b");

  /**
   * With matches(), accepts CC1 to CC4, or SERVICE1 to SERVICE63, as a closed-caption INSTREAM-ID.
   */
  public static final Pattern closedCaptionPattern = Pattern
      .compile("\\bCC[1-4]|SERVICE([1-9]|1[0-9]|2[0-9]|3[0-9]|4[0-9]|5[0-9]|6[0-3])\\b");

  /**
   * Group 1 captures the signed decimal duration: for #EXTINF:9.009,title it is 9.009. A line
   * without a number after the colon does not match.
   */
  public static final Pattern extInfPattern = Pattern.compile("\\#EXTINF:([-+]?[0-9]*\\.?[0-9]+)[,]?.*");

  public static final List<String> playlistMimeTypes = Arrays.asList(DRMContentType.DRM_MIMETYPE_M3U.getContentType(),
      DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), DRMContentType.DRM_MIMETYPE_M3U_AUDIO_ONLY.getContentType(),
      DRMContentType.DRM_MIMETYPE_M3U_ALT.getContentType());

  /**
   * Child playlists from stream-info lines. The list is created lazily by addVariant and stays
   * null until the first child, which hasVariants and getVariants treat as empty.
   */
  private List<HlsPlaylist2> variants;
  /**
   * Child playlists from EXT-X-MEDIA lines that carry a URI; created lazily by addRendition.
   */
  private List<HlsPlaylist2> renditions;
  /**
   * Filled only while ownsSegments is true; otherwise segments reach the visitor alone.
   */
  private List<com.obmelia.drmagent.v2.internal.manifest.MediaSegment> segments;
  private int bandwidth;
  /**
   * When true, children are created but not parsed until someone calls parse on them; each child
   * copies this value.
   */
  public boolean deferParsing;
  /**
   * True until #EXT-X-ENDLIST is seen, either while parsing or during the pre-count in
   * countSkippedSegments; isLive depends on it.
   */
  private boolean ongoing;
  /**
   * Key from the last #EXT-X-KEY line. Every segment built after that line gets it until another
   * key line replaces it, and a key that is not encrypted sets it back to null.
   */
  private EncryptionInfo encryptionKey;
  /**
   * Running end of the last byte range. It serves as the start of a range that gives only a
   * length.
   */
  private long byteOffset;
  private int segmentCount;
  public String playlistText;
  public Map<String, Attribute> attributes;
  public int playlistType;
  public String tagLine;
  /**
   * False for a root playlist. The parent sets it true on each child, and parse sets it as soon as
   * it meets a segment URI line, so a fetched media playlist counts as a variant.
   */
  public boolean variant;
  private UrlResolver urlResolver;
  private String uri;
  private HlsPlaylist2 parentPlaylist;
  private com.obmelia.drmagent.v2.internal.manifest.MediaSegment cachedSegment;
  /**
   * When false, a single MediaSegment held in cachedSegment is reused for every segment and only
   * its URL and fields are updated; the segments list stays empty.
   */
  private boolean ownsSegments;
  private Map<String, String> attributeValues;
  /**
   * First sequence number kept after skipping: the EXT-X-MEDIA-SEQUENCE value plus the skip count.
   */
  private int mediaSequence;
  private int version;
  private float totalDuration;
  private int targetDuration;
  /**
   * These two fields start at Float.MIN_VALUE and Float.MAX_VALUE so that the first segment sets
   * both; a playlist without segments keeps those values.
   */
  private float longestSegment;
  private float shortestSegment;
  /**
   * Last URL of the fetch's redirect chain. When present, it replaces this.url as the base for
   * resolving relative URIs.
   */
  private URL redirectUrl;
  /**
   * Actual bitrate from #EXT-X-INSIDE-ACTUAL-BITRATE when given, else the BANDWIDTH value.
   */
  private int bitrate;
  /**
   * Taken from the SEQ attribute of the encrypted-sample tag; findValidationSegment uses it as a
   * position in the segment list. -1 means unset.
   */
  private int selectedIndex;
  /**
   * Taken from that tag's URI when SEQ is absent; it is resolved against this playlist's URL when
   * a validation segment is chosen.
   */
  private String sampleUri;
  public String query;
  private String mediaFormat;
  private List<VideoQualityLevel> qualityLevels;
  private int segmentIndex;
  private MediaType mediaType;
  private List<AudioTrack> audioTracks;
  private List<SubtitleTrack> subtitleTracks;
  private AudioTrack audioTrack;
  private SubtitleTrack subtitleTrack;
  private VideoQualityLevel videoQualityLevel;

  /**
   * Returns the first variant whose quality level VideoQualityLevelHelper judges the same as the
   * given one, or null when none matches.
   */
  public final HlsPlaylist2 findVariant(VideoQualityLevel qualityLevel) {
    for (HlsPlaylist2 variant : this.variants) {
      if (VideoQualityLevelHelper.isSameVideoQualityLevel(variant.videoQualityLevel, qualityLevel)) {
        return variant;
      }
    }
    return null;
  }

  public final VideoQualityLevel getVideoQualityLevel() {
    return this.videoQualityLevel;
  }

  /**
   * Only a root looks up renditions. Subtitle renditions are matched by track name with equals, so
   * when two renditions share a name, the first in tag order wins.
   */
  public final HlsPlaylist2 findSubtitleRendition(SubtitleTrack track) {
    if (this.variant)
      return null;
    if (hasRenditions()) {
      for (HlsPlaylist2 rendition : this.renditions) {
        if (rendition.mediaType == MediaType.SUBTITLES && rendition.subtitleTrack != null && rendition.subtitleTrack.mName.equals(track.mName)) {
          return rendition;
        }
      }
    }
    return null;
  }

  /**
   * The default track is recognised by reference identity with DEFAULT_AUDIO_TRACK. For it, the
   * variant with the given quality is found, and its AUDIO group is matched to an audio rendition
   * with that GROUP-ID and DEFAULT=YES; for example, AUDIO=aac picks the rendition with
   * GROUP-ID=aac and DEFAULT=YES. If that finds nothing, or for any other track, the first audio
   * rendition whose track AudioTrackHelper judges the same is returned.
   */
  public final HlsPlaylist2 findAudioRendition(VideoQualityLevel qualityLevel, AudioTrack track) {
    if (this.variant)
      return null;
    if (track == DRMContent.DEFAULT_AUDIO_TRACK) {
      HlsPlaylist2 variant = findVariant(qualityLevel);
      if (variant != null) {
        Map<String, Attribute> variantAttributes = variant.getAttributes();
        if (variantAttributes.containsKey("AUDIO")) {
          String value = variantAttributes.get("AUDIO").value;
          if (hasRenditions()) {
            for (HlsPlaylist2 rendition : this.renditions) {
              if (rendition.mediaType == MediaType.AUDIO) {
                Map<String, Attribute> renditionAttributes = rendition.getAttributes();
                if (renditionAttributes.containsKey("GROUP-ID") && renditionAttributes.get("GROUP-ID").value.equals(value) && renditionAttributes.containsKey("DEFAULT")
                    && "YES".equals(renditionAttributes.get("DEFAULT").value)) {
                  return rendition;
                }
              }
            }
          }
        }
      }
    }
    // Fallback search; it is also reached when the default-group search above finds nothing.
    if (hasRenditions()) {
      for (HlsPlaylist2 audioRendition : this.renditions) {
        if (audioRendition.mediaType == MediaType.AUDIO && AudioTrackHelper.isSame(audioRendition.audioTrack, track)) {
          return audioRendition;
        }
      }
    }
    return null;
  }

  /**
   * Compares the exact string form of each child URL, so a URL that differs only in case or
   * encoding does not match. Renditions are checked before variants.
   */
  public final HlsPlaylist2 findByUrl(String urlString) {
    if (this.variant)
      return null;
    if (hasRenditions()) {
      for (HlsPlaylist2 rendition : this.renditions) {
        if (rendition.url.toString().equals(urlString))
          return rendition;
      }
    }
    if (hasVariants()) {
      for (HlsPlaylist2 variant : this.variants) {
        if (variant.url.toString().equals(urlString))
          return variant;
      }
    }
    return null;
  }

  /**
   * A new playlist starts as a root (variant false) that owns its segments, is treated as ongoing
   * until ENDLIST, and holds no text, so parse will fetch it.
   */
  public HlsPlaylist2(URL url) {
    super(url);
    this.ongoing = true;
    this.deferParsing = true;
    this.variant = false;
    this.ownsSegments = true;
    // EVENT stays the type until an #EXT-X-PLAYLIST-TYPE tag says otherwise.
    this.playlistType = PlaylistType.EVENT;
    this.byteOffset = 0;
    this.mediaSequence = 0;
    this.version = 3;
    this.targetDuration = 0;
    this.bandwidth = 0;
    this.totalDuration = 0.0f;
    this.shortestSegment = Float.MAX_VALUE;
    this.longestSegment = Float.MIN_VALUE;
    this.redirectUrl = null;
    this.segmentIndex = -1;
    this.mediaFormat = null;
    this.qualityLevels = null;
    this.selectedIndex = -1;
    this.audioTracks = new ArrayList<DRMContent.AudioTrack>();
    this.subtitleTracks = new ArrayList<DRMContent.SubtitleTrack>();
    applyUrl(url);
  }

  /**
   * With the text supplied, parse skips the HTTP fetch and reads this text directly.
   */
  public HlsPlaylist2(URL url, String playlistText) {
    this(url);
    DRMUtilities.checkNotNull("playList", playlistText);
    applyUrl(url);
    this.playlistText = playlistText;
  }

  public final HlsPlaylist2 getParentPlaylist() {
    return this.parentPlaylist;
  }

  public final int getBandwidth() {
    return this.bandwidth;
  }

  public final float getTotalDuration() {
    return this.totalDuration;
  }

  public final boolean hasVariants() {
    return this.variants != null && !this.variants.isEmpty();
  }

  public final boolean hasRenditions() {
    return this.renditions != null && !this.renditions.isEmpty();
  }

  public final boolean hasSegments() {
    return this.segments != null && !this.segments.isEmpty();
  }

  public final List<DRMContent.AudioTrack> getAudioTracks() {
    return this.audioTracks;
  }

  public final List<DRMContent.SubtitleTrack> getSubtitleTracks() {
    return this.subtitleTracks;
  }

  public final MediaType getMediaType() {
    return this.mediaType;
  }

  public final DRMContent.AudioTrack getAudioTrack() {
    return this.audioTrack;
  }

  public final DRMContent.SubtitleTrack getSubtitleTrack() {
    return this.subtitleTrack;
  }

  private void applyUrl(URL url) {
    String path = this.url.getPath();
    if (path == null || path.trim().equals("")) {
      // The entry point is a resource which is not using a path
      try {
        this.url = new URL(this.url.toString() + "/");
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    this.query = url.getQuery();
  }

  /**
   * Pre-reads the whole text and sums the #EXTINF durations to count how many leading segments to
   * skip, so that roughly the configured play-start span remains. Example: ten 10 s segments total
   * 100; with a play start of 30 the average is 10, and (100 - 30) / 10 = 7 segments are skipped.
   * A playlist with #EXT-X-ENDLIST skips none and is marked as no longer ongoing. A total that
   * does not exceed the play start also skips none.
   */
  private int countSkippedSegments() throws Exception {
    int count = 0;
    int duration = 0;
    int segmentsCount = 0;
    int playStart = (Integer) NativePlayerConfig.getValue(ConfigKey.LONG_PLAYLIST_PLAY_START);

    BufferedReader lReader = new BufferedReader(new StringReader(playlistText));
    String tag = lReader.readLine();
    while (tag != null) {
      tag = tag.trim();
      if (tag.startsWith("#EXTINF")) {
        segmentsCount++;
        // duration is an int, so the compound assignment truncates after each addition: 0 + 9.9
        // gives 9, then 9 + 9.9 gives 18.
        duration += parseDuration(tag);
      }
      else if (tag.startsWith("#EXT-X-ENDLIST")) {
        ongoing = false;
        return 0;
      }
      tag = lReader.readLine();
    }

    if (duration > playStart) {
      double averageSegmentDuration = (double) duration / segmentsCount;
      count = (int) ((duration - playStart) / averageSegmentDuration);
    }

    return count;

  }

  /**
   * playlistText, redirectUrl and key are kept, so the next parse() re-reads the same text
   * without fetching.
   */
  public final void reset() {
    // Clearing initialized lets the next parse run again. Lists are cleared in place, so a list
    // obtained earlier from a getter becomes empty too. Attributes, bandwidth, selectedIndex,
    // sampleUri and mediaFormat are left untouched.
    initialized = false;
    ongoing = true;
    playlistType = PlaylistType.EVENT;
    byteOffset = 0;
    targetDuration = 0;
    segmentCount = 0;
    mediaSequence = 0;
    version = 3;
    totalDuration = 0.0f;
    shortestSegment = Float.MAX_VALUE;
    longestSegment = Float.MIN_VALUE;
    if (this.variants != null) {
      this.variants.clear();
    }
    if (this.segments != null) {
      this.segments.clear();
    }
    if (this.renditions != null) {
      this.renditions.clear();
    }
    this.audioTracks.clear();
    this.subtitleTracks.clear();
  }

  /**
   * Reads CODECS and RESOLUTION from this playlist's own attributes. A video codec updates codec,
   * profile and level in place. With only an audio codec, a new AUDIO_ONLY level is built that
   * keeps the bitrate and metadata; with neither, the level is kept. Width and height are then
   * copied from the resolution in every case, so callers must use the returned object rather than
   * the one passed in.
   */
  private DRMContent.VideoQualityLevel applyCodecInfo(DRMContent.VideoQualityLevel qualityLevel) {
    Map<String, Attribute> attributes = getAttributes();
    Attribute attribute = (Attribute) attributes.get("CODECS");
    com.obmelia.drmagent.v2.internal.CodecParser.CodecInfo codecInfo;
    if (attribute == null) {
      codecInfo = new com.obmelia.drmagent.v2.internal.CodecParser.CodecInfo();
    } else {
      codecInfo = CodecParser.parseCodecs(attribute.value);
    }
    Attribute resolutionAttribute = (Attribute) attributes.get("RESOLUTION");
    com.obmelia.drmagent.v2.internal.CodecParser.Resolution resolution;
    if (resolutionAttribute == null) {
      resolution = new com.obmelia.drmagent.v2.internal.CodecParser.Resolution();
    } else {
      resolution = CodecParser.parseResolution(resolutionAttribute.value);
    }
    if (codecInfo.videoCodec != DRMContent.VideoCodec.NONE) {
      qualityLevel.mVideoCodec = codecInfo.videoCodec;
      qualityLevel.mVideoProfile = codecInfo.videoProfile;
      qualityLevel.mVideoProfileLevel = codecInfo.videoProfileLevel;
    } else if (codecInfo.audioCodec != DRMContent.AudioCodec.NONE) {
      qualityLevel = new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.AUDIO_ONLY, DRMContent.VideoProfileLevel.NONE,
          qualityLevel.mBitRate, 0, 0, qualityLevel.getMetaData());
    }
    qualityLevel.mWidth = resolution.width;
    qualityLevel.mHeight = resolution.height;
    return qualityLevel;
  }

  /**
   * Builds key info from an #EXT-X-KEY line, and METHOD is required. Only AES-128 needs more: a
   * URI, a KEYFORMAT that is absent or identity, and an IV unless the session is of one particular
   * type. Other methods return info with only the method set, which the caller drops when
   * isEncrypted is false.
   */
  private EncryptionInfo parseKey(String tag, URI uri) {
    try {
      Map<String, Attribute> attributes = parseAttributes(tag);
      EncryptionInfo encryptionInfo = new EncryptionInfo();
      Attribute attribute = (Attribute) attributes.get("METHOD");
      if (attribute == null)
        throw new MediaDescriptorParseException("No METHOD attribute found on EXT-X-KEY tag " + tag, this.url);
      encryptionInfo.setMethod(attribute.value);
      if (attribute.value.equals("AES-128")) {
        Attribute uriAttribute = (Attribute) attributes.get("URI");
        if (uriAttribute == null)
          throw new MediaDescriptorParseException("No URI attribute found on EXT-X-KEY tag " + tag, this.url);
        URI keyUri = new URI(uriAttribute.value);
        if (!DRMUtilities.isHttpUri(keyUri)) {
          keyUri = uri.resolve(keyUri);
        }
        encryptionInfo.setUri(keyUri);
        Attribute keyFormatAttribute = (Attribute) attributes.get("KEYFORMAT");
        if (keyFormatAttribute != null && !keyFormatAttribute.value.equalsIgnoreCase("identity")) {
          throw new MediaDescriptorParseException(
              "KEYFORMAT attribute found on EXT-X-KEY defines unsupported format " + keyFormatAttribute.value, this.url);
        }
        Attribute ivAttribute = (Attribute) attributes.get("IV");
        if (ivAttribute != null) {
          encryptionInfo.setIv(ivAttribute.value);
        } else {
          // Without an IV attribute, parsing fails for every session type except one, which
          // accepts the key without an IV.
          switch (DRMUtilities.getSession()) {
          case NEXPLAYER:
            break;
          default:
            throw new MediaDescriptorParseException("Do not support media sequence based IVs", this.url);
          }
        }
      }
      return encryptionInfo;
    } catch (DRMAgentException e) {
      throw e;
    } catch (Exception e2) {
      DRMAgentLogger.e("PlayList", "Error occurred during encryption key parsing: " + tag + " : " + e2.getMessage(), e2);
      throw new MediaDescriptorParseException("Error occurred during encryption key parsing: " + e2.getMessage(), this.url);
    }
  }

  /**
   * Checks an EXT-X-MEDIA attribute map and logs the first problem found. GROUP-ID and NAME must
   * exist; DEFAULT, AUTOSELECT and FORCED must be YES or NO; and DEFAULT=YES cannot go with
   * AUTOSELECT=NO. By type, AUDIO may not carry FORCED, SUBTITLES may not carry INSTREAM-ID, and
   * closed captions need an INSTREAM-ID that matches the closed-caption pattern, with neither URI
   * nor FORCED. Any exception, such as a missing INSTREAM-ID on a closed-caption entry, yields
   * false.
   */
  private static boolean validateMediaAttributes(Map<String, Attribute> map, MediaType type) {
    try {
      Attribute uriAttribute = (Attribute) map.get("URI");
      Attribute groupIdAttribute = (Attribute) map.get("GROUP-ID");
      Attribute nameAttribute = (Attribute) map.get("NAME");
      Attribute defaultAttribute = (Attribute) map.get("DEFAULT");
      Attribute autoselectAttribute = (Attribute) map.get("AUTOSELECT");
      Attribute forcedAttribute = (Attribute) map.get("FORCED");
      Attribute instreamIdAttribute = (Attribute) map.get("INSTREAM-ID");
      if (groupIdAttribute == null || nameAttribute == null) {
        Object obj;
        StringBuilder stringBuilder = new StringBuilder("Missing attribute(s):");
        // The message names each missing attribute: Missing attribute(s): GROUP-ID NAME when both
        // are absent.
        if (groupIdAttribute == null) {
          obj = " GROUP-ID";
        } else {
          obj = "";
        }
        stringBuilder = stringBuilder.append(obj);
        if (nameAttribute == null) {
          obj = " NAME";
        } else {
          obj = "";
        }
        DRMAgentLogger.e("PlayList", stringBuilder.append(obj).toString());
        return false;
      } else if (defaultAttribute != null && !yesNoPattern.matcher(defaultAttribute.value).matches()) {
        DRMAgentLogger.e("PlayList", "Invalid DEFAULT attribute: " + defaultAttribute.value);
        return false;
      } else if (autoselectAttribute != null && !yesNoPattern.matcher(autoselectAttribute.value).matches()) {
        DRMAgentLogger.e("PlayList", "Invalid AUTOSELECT attribute: " + autoselectAttribute.value);
        return false;
      } else if (forcedAttribute != null && !yesNoPattern.matcher(forcedAttribute.value).matches()) {
        DRMAgentLogger.e("PlayList", "Invalid FORCED attribute: " + forcedAttribute.value);
        return false;
      } else if (defaultAttribute != null && "YES".equals(defaultAttribute.value) && autoselectAttribute != null && "NO".equals(autoselectAttribute.value)) {
        DRMAgentLogger.e("PlayList", "Invalid DEFAULT/AUTOSELECT attributes: " + defaultAttribute.value + "/" + autoselectAttribute.value);
        return false;
      } else {
        switch (type) {
        case AUDIO:
          if (forcedAttribute != null) {
            DRMAgentLogger.e("PlayList", "Unexpected attribute: " + forcedAttribute.value);
            return false;
          }
          break;
        case SUBTITLES:
          if (instreamIdAttribute != null) {
            DRMAgentLogger.e("PlayList", "Unexpected attribute: " + instreamIdAttribute.value);
            return false;
          }
          break;
        case CLOSED_CAPTIONS:
          if (uriAttribute == null && forcedAttribute == null) {
            if (!closedCaptionPattern.matcher(instreamIdAttribute.value).matches()) {
              DRMAgentLogger.e("PlayList", "Invalid attribute: " + instreamIdAttribute.value);
              return false;
            }
            break;
          }
          // Reached when a closed-caption entry carries URI or FORCED; the message appends their
          // values.
          Object obj;
          StringBuilder stringBuilder2 = new StringBuilder("Unexpected attribute(s): ");
          if (uriAttribute == null) {
            obj = "";
          } else {
            obj = uriAttribute.value;
          }
          DRMAgentLogger.e("PlayList",
              stringBuilder2.append(obj).append(forcedAttribute != null ? forcedAttribute.value : "").toString());
          return false;
        default:
          break;
        }
        return true;
      }
    } catch (Exception e) {
      DRMAgentLogger.e("PlayList", "Error occurred while getting during media track handling: " + e.getMessage(), e);
      return false;
    }
  }

  /**
   * Flattens the attributes into a name-to-value map, which becomes the metadata of tracks and
   * quality levels.
   */
  private static Map<String, String> toStringMap(Map<String, Attribute> map) {
    Map<String, String> stringMap = new HashMap<String, String>();
    for (Attribute attribute : map.values()) {
      stringMap.put(attribute.name, attribute.value);
    }
    return stringMap;
  }

  /**
   * Runs once per playlist until reset. It fetches text if none is held, optionally pre-counts
   * segments to skip, then handles each trimmed line by its tag: it builds children, tracks and
   * segments and informs the visitor. Afterwards it settles caching and fails for a root that has
   * no variants. Any exception deletes this playlist's cache entry and is rethrown, with
   * initialized still false, so a later call retries.
   */
  public final void parse(PlaylistVisitor playlistVisitor) throws Exception {
    try {
      if (this.initialized) {
        DRMAgentLogger.v("PlayList", "Already parsed, will simply return");
        return;
      }
      long currentTimeMillis = System.currentTimeMillis();
      // Fetches only when no text is held. The resolver, if set, changes the requested URL but not
      // this.url or the cache key.
      if (this.playlistText == null) {
        long retrievePlaylistTime = System.currentTimeMillis();
        URL url = this.url;
        if (this.urlResolver != null) {
          url = this.urlResolver.resolve2(this.url);
        }
        RetrievalRequest retrievalRequest = new RetrievalRequest(buildCacheKey(this), RequestMethod.GET, url, 0, this.cacheEnabled);
        retrievalRequest.clearCache = false;
        Response2 retrieve = HttpDataRetriever.retrieve(retrievalRequest, this.listener);
        // new String decodes the body with the platform's default charset.
        this.playlistText = new String(retrieve.data);
        if (!retrieve.redirectUrls.isEmpty()) {
          // The last known redirect will be used as the real url
          this.redirectUrl = (URL) retrieve.redirectUrls.get(retrieve.redirectUrls.size() - 1);
          DRMAgentLogger.d("PlayList",
              "Playlist load ended in redirect, will set the base url to that of the redirection end: " + this.redirectUrl);
        }
        DRMAgentLogger.d("PlayList",
            "Playlist retrieved in " + (System.currentTimeMillis() - retrievePlaylistTime) + " millisecond(s)");
        // Callback to update playlist
        this.playlistText = DRMAgentImpl.notifyMediaDescriptorUrl(this.playlistText, this.url);
      }

      String tag;
      BufferedReader bufferedReader = new BufferedReader(new StringReader(this.playlistText));

      // Relative URIs in the text resolve against the end of the redirect chain when there was
      // one, else against this.url.
      URI uri = null;
      if (this.redirectUrl != null) {
        DRMAgentLogger.d("PlayList", "Playlist has redirected content, will use last known URL: " + this.redirectUrl);
        uri = this.redirectUrl.toURI();
      } else {
        uri = this.url.toURI();
      }
      int countSkippedSegments = 0;
      // Only child playlists pre-count skipped segments. Pre-counting is on by default except for
      // one session type, and a configured LONG_PLAYLIST_AUTOCALCULATE_OFFSET value overrides that
      // default.
      if (this.variant) {
        boolean defaultPreParse = true;
        switch (DRMUtilities.getSession()) {
        case EXOPLAYER:
          defaultPreParse = false;
          break;
        }
        boolean preParse = NativePlayerConfig.hasValue(ConfigKey.LONG_PLAYLIST_AUTOCALCULATE_OFFSET)
            ? (Boolean) NativePlayerConfig.getValue(ConfigKey.LONG_PLAYLIST_AUTOCALCULATE_OFFSET) : defaultPreParse;
        if (preParse) {
          DRMAgentLogger.v("PlayList", "Preparsing variant playlist");
          countSkippedSegments = countSkippedSegments();
        }
      }

      tag = bufferedReader.readLine();
      // The first line must begin with #EXTM3U exactly; it is checked before any trimming.
      if (tag == null || !tag.startsWith("#EXTM3U")) {
        throw new MediaDescriptorParseException("#EXTM3U not found", this.url);
      }

      if (playlistVisitor != null) {
        playlistVisitor.onUrl(this.url, this.playlistText.length());
      }

      tag = bufferedReader.readLine();

      // segments still to be skipped
      int skipCount = countSkippedSegments;
      // startSequence holds the EXT-X-MEDIA-SEQUENCE value, and variantIndex counts every #EXTINF,
      // skipped ones included, so segment numbers follow the original numbering.
      int startSequence = 0;

      int variantIndex = 0;
      while (tag != null) {
        tag = tag.trim();

        // parseVariantInfo consumes the URI line that follows, so the loop resumes after it.
        if (tag.startsWith("#EXT-X-STREAM-INF")) {
          parseVariantInfo(playlistVisitor, bufferedReader, uri, tag);
        }
        else if (tag.startsWith("#EXTINF")) {
          // Lines after #EXTINF are read until the segment URI. Byte-range and key tags are
          // applied, other tags go to the visitor, and blank lines are passed over.
          String segmentLocationTag = bufferedReader.readLine().trim();
          // Example: with media sequence 100, the third #EXTINF gets number 102 whether or not
          // earlier segments were skipped.
          int segmentIndex = startSequence + variantIndex;
          variantIndex++;
          long length = -1;
          long startOffset = -1;
          while (true) {
            // The range value is read as the first key of the parsed map and split on @. Despite
            // the names, startOffset gets the count n and length gets the offset o: 1000@5000
            // gives start 5000, length 1000 and a byteOffset of 6000. Without @o, the start is the
            // previous byteOffset, which then grows by n.
            if (segmentLocationTag.startsWith("#EXT-X-BYTERANGE")) {
              Map<String, Attribute> attributes = new AttributeParser().parse(segmentLocationTag);
              if (!attributes.isEmpty()) {
                String mediaSegOffset = attributes.keySet().iterator().next().trim();
                String[] stringLengthAndOffset = mediaSegOffset.split("@");
                startOffset = Long.parseLong(stringLengthAndOffset[0]);
                if (stringLengthAndOffset.length == 2) {
                  length = Long.parseLong(stringLengthAndOffset[1]);
                  this.byteOffset = length + startOffset;
                } else {
                  length = this.byteOffset;
                  this.byteOffset += startOffset;
                }
              }
            }
            else if (segmentLocationTag.startsWith("#EXT-X-KEY")) {
              this.encryptionKey = parseKey(segmentLocationTag, uri);
              if (!this.encryptionKey.isEncrypted()) {
                this.encryptionKey = null;
              }
            }
            // other tags are handed to the visitor
            else if (segmentLocationTag.startsWith("#")) {
              if (playlistVisitor != null)
                playlistVisitor.onTag(segmentLocationTag);
            }

            else if (segmentLocationTag.trim().length() > 0) {
              // While skips remain, the URI is dropped, the visitor is reset, and no duration or
              // segment is recorded; only the sequence numbering has advanced.
              if (skipCount > 0) {
                skipCount--;
                DRMAgentLogger.v("PlayList", "Skipping media segment: " + segmentLocationTag);
                if (playlistVisitor != null) {
                  playlistVisitor.reset();
                }

                // proceed to next segment
                break;
              }

              // A segment URI marks this playlist as a media playlist, even if it was loaded as a
              // root.
              this.variant = true;

              URI segmentUri;

              String segment = segmentLocationTag;
              if (segment != null) {
                // A leading ./ is removed before resolving, and the remaining text is what
                // setLocation records.
                if (segment.startsWith("./"))
                  segment = segment.substring(2);
                segment = segment.trim();
                segmentUri = new URI(segment);
                segmentUri = uri.resolve(segmentUri);
                // A segment URI that is still not absolute after resolving is skipped without
                // error.
                if (segmentUri.isAbsolute()) {
                  com.obmelia.drmagent.v2.internal.manifest.MediaSegment mediaSegment;
                  // When the object is shared, the next segment overwrites it, so a visitor must
                  // take what it needs during onSegment.
                  if (this.ownsSegments) {
                    mediaSegment = new com.obmelia.drmagent.v2.internal.manifest.MediaSegment(segmentUri.toURL());
                    mediaSegment.setCacheEnabled(this.cacheEnabled);
                  } else {
                    if (this.cachedSegment == null) {
                      this.cachedSegment = new com.obmelia.drmagent.v2.internal.manifest.MediaSegment(segmentUri.toURL());
                      this.cachedSegment.setCacheEnabled(this.cacheEnabled);
                    }

                    mediaSegment = this.cachedSegment;
                    mediaSegment.setUrl(segmentUri.toURL());
                  }

                  if (this.encryptionKey != null) {
                    mediaSegment.setEncryptionInfo(this.encryptionKey);
                  }
                  // A range is set only when a byte-range tag came between the #EXTINF and this
                  // URI.
                  if (length != -1 && startOffset != -1) {
                    mediaSegment.setByteRangeStart(length);
                    mediaSegment.setByteRangeLength(startOffset);
                  }
                  mediaSegment.setLocation(segment);
                  mediaSegment.setSegmentNumber(segmentIndex);

                  mediaSegment.setTag(tag);
                  // The duration comes from the #EXTINF line itself; -1 from parseDuration means
                  // the pattern did not match, and parsing fails.
                  float duration = parseDuration(tag);
                  if (duration == -1) {
                    DRMAgentLogger.e("PlayList", "No duration could be extracted from media segment tag: " + tag);
                    throw new MediaDescriptorParseException("No duration could be extracted from media segment tag: " + tag, this.url);
                  }
                  // Segments get cumulative start times: durations 10, 10 and 6 start at 0, 10 and
                  // 20, leaving totalDuration at 26.
                  mediaSegment.setStartsAt(this.totalDuration);
                  this.totalDuration += duration;
                  mediaSegment.setTotalDuration(duration);
                  // Each segment carries the bandwidth the parent set on this playlist, or 0 when
                  // none was set.
                  mediaSegment.setBitRate(this.bandwidth);
                  if (duration < this.shortestSegment) {
                    this.shortestSegment = duration;
                  }
                  if (duration > this.longestSegment) {
                    this.longestSegment = duration;
                  }
                  if (this.ownsSegments) {
                    if (this.segments == null) {
                      this.segments = new ArrayList<com.obmelia.drmagent.v2.internal.manifest.MediaSegment>();
                    }

                    mediaSegment.buildSegmentUrl(this);
                    this.segments.add(mediaSegment);
                  }
                  // segmentCount also counts segments that were not stored because ownsSegments is
                  // false.
                  this.segmentCount++;

                  if (playlistVisitor != null) {
                    playlistVisitor.onSegment(mediaSegment);
                  }
                }
              }
              // proceed to next segment
              break;
            }
            segmentLocationTag = bufferedReader.readLine().trim();
          }

        }

        else if (tag.startsWith("#EXT-X-KEY")) {
          // A key line outside an #EXTINF block has the same effect as one inside it: it applies
          // to every later segment.
          this.encryptionKey = parseKey(tag, uri);
          if (!this.encryptionKey.isEncrypted()) {
            this.encryptionKey = null;
          }
        }

        else if (tag.startsWith("#EXT-X-AUTH-ENCRYPTED-SAMPLE")) {
          // SEQ takes precedence over URI; a non-numeric SEQ, or a tag with neither attribute,
          // fails the parse.
          Map<String, Attribute> attributes = parseAttributes(tag);

          if (attributes.containsKey("SEQ")) {

            String sequence = attributes.get("SEQ").value;

            try {
              this.selectedIndex = Integer.parseInt(sequence);
              DRMAgentLogger.v("PlayList", "Using media segment with sequence number %d for validating rights",
                  this.selectedIndex);
            } catch (NumberFormatException nfe) {
              DRMAgentLogger.e("PlayList",
                  "Could not extract sequence number from encrypted sample tag, bad format: " + sequence);
              throw new MediaDescriptorParseException(
                  "Could not extract sequence number from encrypted sample tag, bad format: " + sequence, this.url);
            }
          } else
            // otherwise use the URI attribute
            if (attributes.containsKey("URI")) {
            String uriValue = attributes.get("URI").value;
            this.sampleUri = uriValue;
            DRMAgentLogger.v("PlayList", "Using media segment located at %s for validating rights", this.sampleUri);
            // fail otherwise
          } else {
            DRMAgentLogger.e("PlayList",
                "Found encrypted sample tag but both URI and SEQ attributes are missing");
            throw new MediaDescriptorParseException(
                "Found encrypted sample tag but both URI and SEQ attributes are missing", this.url);
          }
        }

        else if (tag.startsWith("#EXT-X-PLAYLIST-TYPE")) {
          // The tag value is read as a key of the parsed map. EVENT keeps the EVENT type, and any
          // other value, or none, gives VOD.
          Map<String, Attribute> attributes = parseAttributes(tag);
          if (attributes.containsKey("EVENT")) {
            this.playlistType = PlaylistType.EVENT;
          } else {
            this.playlistType = PlaylistType.VOD;
          }
        }

        else if (tag.startsWith("#EXT-X-ENDLIST")) {
          // Once set false, isLive reports false and the cache decision below may keep the entry.
          this.ongoing = false;

          if (playlistVisitor != null) {
            playlistVisitor.finish(tag);
          }
        }

        else if (tag.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
          Map<String, Attribute> attributes = parseAttributes(tag);
          if (!attributes.isEmpty()) {
            // The value is read as the first key, and mediaSequence adds the pre-counted skip: 100
            // with 7 skipped gives 107. skipCount equals the full pre-count only if this tag comes
            // before the first #EXTINF.
            String sequence = attributes.keySet().iterator().next();
            startSequence = Integer.parseInt(sequence);
            this.mediaSequence = startSequence + skipCount;
          }

          if (playlistVisitor != null) {
            playlistVisitor.setIndex(this.mediaSequence);
          }
        }

        else if (tag.startsWith("#EXT-X-VERSION")) {
          // The version is the first key parsed as an int; a non-numeric value throws and fails
          // the parse.
          Map<String, Attribute> attributes = parseAttributes(tag);
          if (!attributes.isEmpty()) {
            this.version = Integer.parseInt(attributes.keySet().iterator().next());
          }

          if (playlistVisitor != null) {
            playlistVisitor.setVersion(this.version);
          }
        }

        else if (tag.startsWith("#EXT-X-TARGETDURATION")) {
          Map<String, Attribute> attributes = parseAttributes(tag);
          if (!attributes.isEmpty()) {
            this.targetDuration = Integer.parseInt(attributes.keySet().iterator().next());
          }

          if (playlistVisitor != null) {
            playlistVisitor.setTargetDuration(this.targetDuration);
          }
        }

        else if (tag.startsWith("#EXT-X-MEDIA")) {
          // The type comes from TYPE. A valid AUDIO entry adds an audio track, and a valid
          // SUBTITLES or CLOSED-CAPTIONS entry adds a subtitle track; LANGUAGE defaults to none.
          // An invalid entry is logged and adds no track, yet its URI still yields a rendition
          // below.
          Map<String, Attribute> attributes = parseAttributes(tag);
          attributes.containsKey("TYPE");
          Attribute typeAttribute = (Attribute) attributes.get("TYPE");
          MediaType trackType = MediaType.parse(typeAttribute.value);
          SubtitleTrack newSubtitleTrack = null;
          AudioTrack newAudioTrack = null;
          switch (trackType) {
          case AUDIO:
            if (validateMediaAttributes(attributes, trackType)) {
              Attribute attribute = (Attribute) attributes.get("LANGUAGE");
              newAudioTrack = new AudioTrack(attribute == null ? "none" : attribute.value,
                  ((Attribute) attributes.get("NAME")).value,
                  Arrays.asList(new AudioQualityLevel[] { DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL }),
                  toStringMap(attributes));
              this.audioTracks.add(newAudioTrack);
              break;
            }
            DRMAgentLogger.w("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttribute.value);
            break;
          case SUBTITLES:
          case CLOSED_CAPTIONS:
            if (validateMediaAttributes(attributes, trackType)) {
              Attribute languageAttribute = (Attribute) attributes.get("LANGUAGE");
              newSubtitleTrack = new SubtitleTrack(languageAttribute == null ? "none" : languageAttribute.value,
                  ((Attribute) attributes.get("NAME")).value,
                  NativePlayerUtils.toSubtitleType(((Attribute) attributes.get("TYPE")).value), toStringMap(attributes),
                  DRMContent.FourCC.UNKNOWN);
              this.subtitleTracks.add(newSubtitleTrack);
              break;
            }
            DRMAgentLogger.w("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttribute.value);
            break;
          default:
            DRMAgentLogger.w("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttribute.value);
            break;
          }
          // Without a URI there is nothing to fetch, so the tag goes to the visitor unless it is
          // closed captions. The next line is read here because continue skips the read at the end
          // of the loop.
          if (!attributes.containsKey("URI")) {
            if (trackType != MediaType.CLOSED_CAPTIONS) {
              DRMAgentLogger.v("PlayList", "No URI attribute available on EXT-X-MEDIA tag: " + tag);
              if (playlistVisitor != null) {
                playlistVisitor.onTag(tag);
              }
            }

            tag = bufferedReader.readLine();
            continue;
          }
          Attribute uriAttribute = (Attribute) attributes.get("URI");
          String uriStr = uriAttribute.value;
          // The rendition copies this playlist's cache flag, listener, resolver, ownership and
          // parsing mode, and carries its track and tag attributes. With a visitor, adaptPlaylist
          // returning null discards it.
          URI resolvedUri = uri.resolve(new URI(uriStr));
          if (resolvedUri.isAbsolute()) {
            HlsPlaylist2 rendition = new HlsPlaylist2(resolvedUri.toURL());
            rendition.setCacheEnabled(this.cacheEnabled);
            rendition.mediaType = trackType;
            switch (trackType) {
            case AUDIO:
              rendition.audioTrack = newAudioTrack;
              break;
            case SUBTITLES:
              rendition.subtitleTrack = newSubtitleTrack;
              break;
            default:
              break;
            }
            if (this.listener != null) {
              rendition.setListener(this.listener);
            }
            rendition.urlResolver = this.urlResolver;
            rendition.tagLine = tag;
            rendition.uri = uriStr;
            rendition.variant = true;
            rendition.ownsSegments = this.ownsSegments;
            rendition.deferParsing = this.deferParsing;
            rendition.attributes = attributes;
            rendition.parentPlaylist = this;
            // In non-deferred mode, the rendition is fetched and parsed now, using the same
            // visitor.
            if (!this.deferParsing) {
              rendition.parse(playlistVisitor);
            }
            if (playlistVisitor != null) {
              if (playlistVisitor.adaptPlaylist(rendition) != null) {
                addRendition(rendition);
              }
            } else {
              addRendition(rendition);
            }
          }
        }

        else if (tag.startsWith("#EXT-X-DISCONTINUITY")) {
          // known tag, ignored
        } else if (tag.startsWith("#EXT-X-TEKSAVVY-FORMAT")) {
          Map<String, Attribute> attributes = parseAttributes(tag);
          if (!attributes.isEmpty()) {
            this.mediaFormat = attributes.keySet().iterator().next();
          } else {
            DRMAgentLogger.w("PlayList", "Media format tag present but was invalid: " + tag);
          }
        } else {
          if (playlistVisitor != null && tag != null && !tag.trim().isEmpty()) {
            playlistVisitor.onTag(tag);
          }
        }
        tag = bufferedReader.readLine();
      }

      if (this.variant) {
        if (playlistVisitor != null) {
          Math.round(this.totalDuration);
        }
      }

      if (playlistVisitor != null) {
        playlistVisitor.onPlaylist(this);
      }

      // decide whether to cache or not
      if (this.variant) {
        if (playlistVisitor != null) {
          if (!playlistVisitor.isFinished()) {
            DRMAgentLogger.v("PlayList", "Live, variant playlist detected, will not cache playlist");
            CacheManager.deleteItem(buildCacheKey(this), true);
          } else {
            DRMAgentLogger.v("PlayList", "Parser callback signals cacheable playlist");
          }
        } else if (this.variant && this.ongoing) {
          DRMAgentLogger.v("PlayList", "Live, variant playlist detected, will not cache playlist");
          CacheManager.deleteItem(buildCacheKey(this), true);
        }
      } else {
        if (this.redirectUrl != null) {
          CacheManager.deleteItem(buildCacheKey(this), true);
        }
      }

      DRMAgentLogger.d("PlayList",
          "Playlist parsed in " + (System.currentTimeMillis() - currentTimeMillis) + " millisecond(s)");

      // A root that met no segment URI must keep at least one variant after filtering and dropped
      // children; otherwise parsing fails.
      if (!this.variant && getVariants().isEmpty()) {
        throw new MediaDescriptorParseException("Root playlist does not have any variant playlists available after parsing", this.url);
      } else {
        if (this.variant && DRMAgentLogger.isLoggableD()) {
          DRMAgentLogger.d("PlayList", "Playlist  Information");
          DRMAgentLogger.d("PlayList", "    Playlist Type:                          %s",
              this.variant ? "VARIANT" : "ROOT_LOCK");
          if (this.variant) {
            DRMAgentLogger.d("PlayList", "    Bandwidth                               %d", this.bandwidth);
            DRMAgentLogger.d("PlayList", "    Live:                                   %s",
                this.variant && this.ongoing ? "Yes" : "No");
            DRMAgentLogger.d("PlayList", "    Number of Segments:                     %d", this.segmentCount);

            if (isLive() && countSkippedSegments > 0) {
              DRMAgentLogger.d("PlayList", "    Original Media Sequence Number:         %d", startSequence);
              DRMAgentLogger.d("PlayList", "    Original Media Sequence Number Range:   %d-%d", startSequence,
                  startSequence + variantIndex - 1);
              DRMAgentLogger.d("PlayList", "    Number of Segments Skipped:             %d", countSkippedSegments);
            }
            DRMAgentLogger.d("PlayList", "    Media Sequence Number:                  %d", this.mediaSequence);
            // The range ends at startSequence + variantIndex - 1, the original number of the last
            // #EXTINF; with sequence 100 and ten segments, it ends at 109.
            DRMAgentLogger.d("PlayList", "    Media Sequence Number Range:            %d-%d", this.mediaSequence,
                startSequence + variantIndex - 1);

            DRMAgentLogger.d("PlayList", "    Target Duration                         %d", this.targetDuration);
            DRMAgentLogger.d("PlayList", "    Longest segment:                        %f", this.longestSegment);
            DRMAgentLogger.d("PlayList", "    Shortest segment:                       %f", this.shortestSegment);
            DRMAgentLogger.d("PlayList", "    Total duration:                         %f", this.totalDuration);

          }
        }

      }

      // Set only on success, so a failed parse can be retried and isReady reports only complete
      // parses.
      this.initialized = true;
    } catch (DRMAgentException e) {
      DRMAgentLogger.e("PlayList", "Error occurred during parsing: " + e.getMessage(), e);
      CacheManager.deleteItem(buildCacheKey(this), true);
      throw e;
    } catch (Exception e) {
      DRMAgentLogger.e("PlayList", "Error occurred during parsing: " + e.getMessage(), e);
      CacheManager.deleteItem(buildCacheKey(this), true);
      throw e;
    }
  }

  /**
   * Reads the lines after a stream-info tag: blank lines are skipped, #EXT-X-INSIDE-ACTUAL-BITRATE
   * lines record a bitrate, and the first other non-empty line is taken as the variant URI. The
   * child copies this playlist's settings and takes its attributes and quality level from the tag.
   * It is parsed now unless deferred, may be replaced or dropped by filterPlaylist, and is then
   * given codec and resolution info and added. A failure while building or parsing the child drops
   * only that child, with warnings.
   */
  private void parseVariantInfo(PlaylistVisitor playlistVisitor, BufferedReader bufferedReader, URI uri, String streamInfTag) throws Exception {
    URI resolve;
    int actualBitRate = -1;
    String variantLocationTag = bufferedReader.readLine();
    while (variantLocationTag != null) {
      if (variantLocationTag.startsWith("#EXT-X-INSIDE-ACTUAL-BITRATE:")) {
        Map<String, Attribute> attributes = new AttributeParser().parse(variantLocationTag);

        actualBitRate = Integer.parseInt(attributes.keySet().iterator().next());
        DRMAgentLogger.d("PlayList", "Extracted actual bitrate: " + actualBitRate);

      } else if (!variantLocationTag.isEmpty()) {
        break;
      }
      variantLocationTag = bufferedReader.readLine();
    }
    // If the text ends before any URI line, nothing is added; a URI that stays relative after
    // resolving is also skipped.
    if (variantLocationTag != null) {
      if (variantLocationTag.startsWith("./"))
        variantLocationTag = variantLocationTag.substring(2);
      String variantUri = variantLocationTag.trim();
      URI resolvedUri = new URI(variantUri);
      resolve = uri.resolve(resolvedUri);
      if (resolve.isAbsolute()) {
        try {
          HlsPlaylist2 variantPlaylist = new HlsPlaylist2(resolve.toURL());
          variantPlaylist.setCacheEnabled(this.cacheEnabled);
          variantPlaylist.parentPlaylist = this;
          if (this.listener != null) {
            variantPlaylist.setListener(this.listener);
          }
          variantPlaylist.urlResolver = this.urlResolver;
          variantPlaylist.tagLine = streamInfTag;
          variantPlaylist.uri = variantUri;
          variantPlaylist.variant = true;
          variantPlaylist.ownsSegments = this.ownsSegments;
          variantPlaylist.deferParsing = this.deferParsing;
          variantPlaylist.attributes = parseAttributes(streamInfTag);
          variantPlaylist.attributeValues = HlsPlaylist2.toStringMap(variantPlaylist.getAttributes());
          try {
            // A missing BANDWIDTH falls back to the actual bitrate, or -1 when none was given; a
            // non-numeric value leaves bandwidth at 0.
            Attribute bandwidthAttribute = (Attribute) variantPlaylist.getAttributes().get("BANDWIDTH");
            if (bandwidthAttribute != null) {
              variantPlaylist.bandwidth = java.lang.Integer.parseInt(bandwidthAttribute.value);
            } else {
              DRMAgentLogger.e("PlayList", "No bandwidth attribute present in playlist");
              variantPlaylist.bandwidth = actualBitRate;
            }
          } catch (NumberFormatException nfe) {
            DRMAgentLogger.e("PlayList",
                "Variant playlist " + variantUri + " does not define a BANDWIDTH attribute");
          }

          // Set actual bit rate
          variantPlaylist.bitrate = actualBitRate == -1 ? variantPlaylist.bandwidth : actualBitRate;

          // The quality level starts with an unknown profile and zero size; applyCodecInfo
          // completes it only once the child is kept.
          variantPlaylist.videoQualityLevel = new VideoQualityLevel(VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN, variantPlaylist.bandwidth, 0, 0, variantPlaylist.attributeValues);
          boolean parse = !this.deferParsing ? true : false;
          if (playlistVisitor != null) {
            if (parse) {
              variantPlaylist.parse(playlistVisitor);
            }

            // filterPlaylist may return a different playlist, which is then the one added, or null
            // to drop the variant.
            variantPlaylist = playlistVisitor.filterPlaylist(variantPlaylist);
            if (variantPlaylist != null) {
              variantPlaylist.videoQualityLevel = variantPlaylist.applyCodecInfo(variantPlaylist.videoQualityLevel);
              addVariant(variantPlaylist);
            }
            return;
          }
          if (parse) {
            variantPlaylist.parse(playlistVisitor);
          }

          variantPlaylist.videoQualityLevel = variantPlaylist.applyCodecInfo(variantPlaylist.videoQualityLevel);
          addVariant(variantPlaylist);
          return;
        } catch (MediaException me) {
          DRMAgentLogger.w("PlayList",
              "Media retrieval error occurred while parsing variant playlist information: " + me.getMessage(), me);
          DRMAgentLogger.w("PlayList",
              "Variant playlist %s will be dropped from list of available variants", streamInfTag);
        } catch (Exception e) {
          DRMAgentLogger.w("PlayList",
              "Exception occurred while parsing variant playlist information: " + e.getMessage(), e);
          DRMAgentLogger.w("PlayList",
              "Variant playlist %s will be dropped from list of available variants", streamInfTag);
        }
      }
    }
  }

  public final void setUrlResolver(UrlResolver urlResolver) {
    this.urlResolver = urlResolver;
  }

  /**
   * Returns the #EXTINF duration, such as 6.006 for #EXTINF:6.006, or -1 when the line does not
   * match the pattern.
   */
  private static float parseDuration(String tag) {
    Matcher matcher = extInfPattern.matcher(tag);
    if (matcher.matches()) {
      return Float.valueOf(Float.parseFloat(matcher.group(1))).floatValue();
    }
    return -1f;
  }

  /**
   * Creates the list on first use. parseVariantInfo has already set parentPlaylist, whereas
   * addRendition sets it itself.
   */
  private void addVariant(HlsPlaylist2 playlist) {
    if (this.variants == null) {
      this.variants = new ArrayList<HlsPlaylist2>();
    }
    this.variants.add(playlist);
  }

  private void addRendition(HlsPlaylist2 playlist) {
    if (this.renditions == null) {
      this.renditions = new ArrayList<HlsPlaylist2>();
    }
    playlist.parentPlaylist = this;
    this.renditions.add(playlist);
  }

  /**
   * Returns an empty immutable map for a root or for any playlist that was given no tag
   * attributes.
   */
  public final Map<String, Attribute> getAttributes() {
    return this.attributes == null ? Collections.emptyMap() : this.attributes;
  }

  /**
   * Each call builds a new AttributeParser for the one tag.
   */
  public static Map<String, Attribute> parseAttributes(String tag) {
    return new AttributeParser().parse(tag);
  }

  @Override
  public final boolean isReady() {
    return this.initialized;
  }

  /**
   * Without a visitor, no tags are reported, every child is kept, and caching follows the ongoing
   * flag.
   */
  public final void parseWithoutListener() throws Exception {
    parse((PlaylistVisitor) null);
  }

  /**
   * An empty immutable list stands in for a list that was never created.
   */
  public final List<com.obmelia.drmagent.v2.internal.manifest.MediaSegment> getSegments() {
    return this.segments == null ? Collections.emptyList() : this.segments;
  }

  public final List<HlsPlaylist2> getVariants() {
    return this.variants == null ? Collections.emptyList() : this.variants;
  }

  public final List<HlsPlaylist2> getRenditions() {
    return this.renditions == null ? Collections.emptyList() : this.renditions;
  }

  /**
   * Descends through first variants to the first playlist that holds segments, returning null if
   * the chain ends without one. The segment is chosen by the SEQ position if set, else built from
   * the sample URI, else it is the first segment of a finished playlist or the last of a live one.
   * It is returned only when hasHeader is true.
   */
  public final com.obmelia.drmagent.v2.internal.manifest.MediaSegment findValidationSegment() throws Exception {
    com.obmelia.drmagent.v2.internal.manifest.MediaSegment mediaSegment;
    HlsPlaylist2 variant = this;
    while (!variant.hasSegments()) {
      if (variant.hasVariants()) {
        variant = (HlsPlaylist2) variant.getVariants().get(0);
      } else {
        return null;
      }
    }
    if (variant.selectedIndex != -1) {
      mediaSegment = (com.obmelia.drmagent.v2.internal.manifest.MediaSegment) variant.getSegments().get(variant.selectedIndex);
    } else if (variant.sampleUri != null) {
      // The sample URI resolves against the variant's own URL, not against a redirect target.
      URI sampleMediaSegmentUri = new URI(variant.sampleUri);
      if (!sampleMediaSegmentUri.isAbsolute()) {
        sampleMediaSegmentUri = variant.url.toURI().resolve(sampleMediaSegmentUri);
      }

      mediaSegment = new com.obmelia.drmagent.v2.internal.manifest.MediaSegment(sampleMediaSegmentUri.toURL());
      mediaSegment.setCacheEnabled(variant.cacheEnabled);
      mediaSegment.buildSegmentUrl(variant);
    } else if (!variant.isLive()) {
      mediaSegment = (com.obmelia.drmagent.v2.internal.manifest.MediaSegment) variant.getSegments().get(0);
    } else {
      mediaSegment = (com.obmelia.drmagent.v2.internal.manifest.MediaSegment) variant.getSegments().get(variant.getSegments().size() - 1);
    }
    if (mediaSegment.hasHeader())
      return mediaSegment;
    return null;
  }

  /**
   * Walks down first variants, parsing each child on the way; parse returns at once for children
   * already parsed. The root is not parsed here because its variant flag is false, so an unparsed
   * root has neither segments nor variants and yields false.
   */
  public final boolean canPlay() throws Exception {
    HlsPlaylist2 playlist = this;
    while (true) {
      if (playlist.variant) {
        playlist.parse((PlaylistVisitor) null);
      }
      if (playlist.hasSegments()) {
        return playlist.findValidationSegment() != null;
      } else if (playlist.hasVariants()) {
        playlist = (HlsPlaylist2) playlist.getVariants().get(0);
      } else {
        return false;
      }
    }
  }

  /**
   * Asks every variant, recursively, and then each segment to cache its data, returning true if
   * any of them did; renditions are not visited. This playlist's own cache entry is deleted in
   * every case.
   */
  public final boolean cacheAll() {
    boolean cached = false;
    if (hasVariants()) {
      boolean variantCached = false;
      for (HlsPlaylist2 next : this.variants) {
        if (next.cacheAll()) {
          variantCached = true;
        }
      }
      cached = variantCached;
    }
    if (hasSegments()) {
      for (com.obmelia.drmagent.v2.internal.manifest.MediaSegment segment : this.segments) {
        if (segment.cacheData())
          cached = true;
      }
    }
    CacheManager.deleteItem(buildCacheKey(this), true);
    return cached;
  }

  /**
   * The key combines the parent's URL, or the playlist's own URL for a root, with its own URL when
   * it is a child. Example: a root at R gives buildKey(R, null, null), and its variant at V gives
   * buildKey(R, V, null).
   */
  private static String buildCacheKey(HlsPlaylist2 playlist) {
    URL keyUrl;
    if (playlist.parentPlaylist == null) {
      keyUrl = playlist.url;
    } else {
      keyUrl = playlist.parentPlaylist.url;
    }
    String ownUrl = null;
    if (playlist.variant) {
      ownUrl = playlist.url.toString();
    }
    return CacheManager.buildKey(keyUrl.toString(), ownUrl, null);
  }

  /**
   * Throws IllegalStateException only when the list was never created; a list emptied by reset
   * makes get(0) throw IndexOutOfBoundsException instead.
   */
  public final com.obmelia.drmagent.v2.internal.manifest.MediaSegment getFirstSegment() {
    if (this.segments != null) {
      return this.segments.get(0);
    }
    throw new IllegalStateException("No media segments available");
  }

  /**
   * Only a child playlist without #EXT-X-ENDLIST counts as live, so a root is never live.
   */
  public final boolean isLive() {
    return this.variant && this.ongoing;
  }

  /**
   * The URI text as written in the parent playlist, set when the child is created.
   */
  public final String getUri() {
    return this.uri;
  }

  public final void setUri(String uri) {
    this.uri = uri;
  }

  public final URL getRedirectUrl() {
    return this.redirectUrl;
  }

  public final int getTargetDuration() {
    return this.targetDuration;
  }

}
