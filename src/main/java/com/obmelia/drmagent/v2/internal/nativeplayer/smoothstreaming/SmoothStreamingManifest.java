/*
 * Turns a Smooth Streaming XML manifest into a tree of element objects and answers lookups and
 * codec checks against that tree. fetchManifest downloads the bytes through HttpDataRetriever
 * under a URL-based cache key. parseManifest passes the bytes through
 * DRMAgentImpl.notifyMediaDescriptor, detects the charset and calls parseXml. parseXml drives a
 * pull parser over a stack of SmoothElement objects. Each start tag pushes an element that reads
 * its own attributes; each end tag pops it, hands it to an accepting parent and calls finish.
 * StreamIndex resolves chunk times, durations and repeat counts as chunks arrive, and
 * reparseLiveStream replaces the tree and renumbers the new chunks so they continue the old
 * numbering.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerUtils;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;
import com.obmelia.drmagent.v2.utils.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The SmoothStreaming manifest.
 *
 */
public final class SmoothStreamingManifest {

    private static final String LOG_TAG = "SmoothStreamingManifest";

    /**
     * Root of the parsed tree. Each successful parse replaces it as a whole, and every public
     * accessor reads through it. parseManifest always runs parseXml before returning a manifest,
     * so a returned manifest has a root.
     */
    private SmoothStreamingMedia root;

    /**
     * The media descriptor of each individual audio tracks.
     */
    private List<DRMContent.AudioTrack> audioTracks;

    /**
     * The media descriptor of each individual subtitle tracks.
     */
    private List<DRMContent.SubtitleTrack> subtitleTracks;

    /**
     * The source URI.
     */
    private URL sourceUrl;

    /**
     * Wall-clock milliseconds of the last successful parse, or of the last live reparse that
     * finished merging. It is set by parseManifest and reparseLiveStream.
     */
    private long lastParsedTime;

    /**
     * URI of the redirected stream (if any).
     */
    private URL redirectedUrl;

    /**
     * Shared placeholder level with bitrate 0 and every other attribute null.
     */
    public static final QualityLevel ZERO_QUALITY = new QualityLevel(0);

    /**
     * Gets the audio streams present in that manifest.
     */
    public List<StreamIndex> getAudioStreams() {
        // Returns the list held by the root itself, or an immutable empty list when the manifest
        // has no audio StreamIndex.
        return root.getAudioStreams();
    }

    /**
     * Obtains the video quality levels.
     */
    public List<QualityLevel> getVideoQualityLevels() {
        // Only the first video StreamIndex is consulted, so levels of any further video stream
        // indexes are not returned here.
        if (root.getVideoStreams().isEmpty()) {
            return Collections.emptyList();
        } else {
            return root.getVideoStreams().get(0).getQualityLevels(); // NOSONAR
        }
    }

    private static String getCacheKey(URL url) {
        // The key is built only from the URL text and a fixed tag. fetchManifest and clearCache
        // therefore address the same cache entry for the same URL.
        return CacheManager.buildKey(url.toString(), "MEDIA-DESCRIPTOR", null);
    }

    /**
     * Parses the manifest provided as a byte array.
     *
     * @param manifestUrl The manifest's URL.
     * @param mediaDescriptorData The bytes of the manifest.
     * @return The new manifest.
     * @throws Exception If parsing the manifest failed.
     */
    public static SmoothStreamingManifest parseManifest(URL manifestUrl, byte[] mediaDescriptorData) throws Exception {
        long startTime = System.currentTimeMillis();
        // The array returned by the notification replaces the input bytes, so charset detection
        // and parsing work on that returned data rather than on the argument.
        mediaDescriptorData = DRMAgentImpl.notifyMediaDescriptor(mediaDescriptorData, manifestUrl);
        String charset = DRMUtilities.detectXmlCharset(mediaDescriptorData);

        SmoothStreamingManifest manifest = new SmoothStreamingManifest(manifestUrl);
        // parseXml logs and throws DRMAgentException on any failure, so no manifest is returned
        // for unparsable data.
        manifest.parseXml(mediaDescriptorData, charset);

        DRMAgentLogger.d(LOG_TAG, "SmoothStreaming manifest retrieved and parsed in %d millisecond(s)", System.currentTimeMillis() - startTime);
        manifest.lastParsedTime = System.currentTimeMillis();

        return manifest;
    }

    /**
     * Fetches the manifest of a stream located at the provided URL.
     *
     * @param manifestUrl The manifest URL.
     * @param requires3xx Flag passed on to the retrieval request.
     * @return The new manifest.
     * @throws Exception If fetching the manifest failed.
     */
    public static SmoothStreamingManifest fetchManifest(URL manifestUrl, boolean requires3xx) throws Exception {
        long startTime = System.currentTimeMillis();
        final String cacheKey = getCacheKey(manifestUrl);
        // The cache key lets the retriever store or serve the response for this URL. Offset 0 and
        // requires3xx are passed straight into the request.
        HttpDataRetriever.RetrievalRequest request = new HttpDataRetriever.RetrievalRequest(cacheKey,
                HttpDataRetriever.RequestMethod.GET, manifestUrl, 0, requires3xx);
        request.clearCache = false;
        HttpDataRetriever.Response response = HttpDataRetriever.retrieve(request, null);
        byte[] mediaDescriptorData = response.data;

        URL lastRetrievedUrl = null;
        // The last entry of redirectUrls is taken as the final location. With an empty list,
        // redirectedUrl stays null and getEffectiveUrl falls back to the requested URL.
        if (!response.redirectUrls.isEmpty()) {
            lastRetrievedUrl = response.redirectUrls.get(response.redirectUrls.size() - 1);
        }

        // Parsing receives the originally requested URL, so sourceUrl, and with it the key used by
        // clearCache, stays that of the request even after redirects.
        SmoothStreamingManifest manifest = parseManifest(manifestUrl, mediaDescriptorData);
        if (lastRetrievedUrl != null) {
            manifest.redirectedUrl = lastRetrievedUrl;
        }

        // A live manifest changes between requests, so its cached copy under this key is deleted
        // once parsing succeeds. Non-live manifests stay cached.
        if (manifest.root.isLive()) {
            DRMAgentLogger.d(LOG_TAG, "Live or redirected stream found, will clear the cache");
            CacheManager.deleteItem(cacheKey, true);
        }

        return manifest;
    }

    /**
     *
     * @return SmoothStreaming URL after redirections.
     */
    public URL getEffectiveUrl() {
        // Prefers the final redirect target recorded by fetchManifest. Manifests built through
        // parseManifest alone have none and return the source URL.
        return this.redirectedUrl == null ? this.sourceUrl : this.redirectedUrl;
    }

    /**
     * Reparses a Manifest for a live stream.
     *
     * @param inputStream The stream of the manifest.
     * @throws Exception If parsing the Manifest fails.
     * @throws DRMAgentException If there is any issue with the reparsing.
     */
    public void reparseLiveStream(InputStream inputStream) throws Exception {
        DRMAgentLogger.d(LOG_TAG, "Reparsing the Live stream for URL [%s]", this.sourceUrl);

        // Read the manifest
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads the whole stream into memory first, because charset detection and the parser both
        // work on the complete byte array.
        StreamBufferUtils.copyStream(inputStream, byteArrayOutputStream, 0, 16555);
        byte[] mediaDescriptorData = byteArrayOutputStream.toByteArray();
        String charset = DRMUtilities.detectXmlCharset(mediaDescriptorData);

        // The old tree is kept so its chunk numbering can be carried over. parseXml replaces root
        // and the track lists only on success, so if it throws, this manifest keeps its previous
        // state.
        SmoothStreamingMedia previousRoot = this.root;
        this.parseXml(mediaDescriptorData, charset); // reparse!

        // Merging happens only when the previous tree was live. Otherwise the new tree simply
        // replaces the old one, with chunk numbers starting at zero.
        if (previousRoot.isLive()) {
            if (!this.root.isLive()) {
                DRMAgentLogger.w(LOG_TAG, "After re-parsing a Live stream, the new stream is not \"Live\" anymore.");
            }

            // Check the Chunk Start time
            if (!previousRoot.getVideoStreams().isEmpty() && !this.root.getVideoStreams().isEmpty()) {
                // Compares the first chunk time of the first video stream before and after; equal
                // times mean the window did not advance. Both first video streams need at least
                // one chunk, because get(0) on the empty chunk list throws.
                Long oldChunkStartTime = previousRoot.getVideoStreams().get(0).getChunks().get(0).time;
                Long newChunkStartTime = this.root.getVideoStreams().get(0).getChunks().get(0).time;

                if (oldChunkStartTime.equals(newChunkStartTime)) {
                    DRMAgentLogger.w(LOG_TAG, "Manifest seems to not have updated, maybe the encoder is gone: %d == %d", oldChunkStartTime,
                            newChunkStartTime);
                }
            }

            // Merge the Live chunks!
            mergeLiveChunks(previousRoot.getVideoStreams(), this.root.getVideoStreams());
            // Each stream type is merged separately. If a merge throws, root already holds the new
            // tree: streams merged before the failure are renumbered, and the rest keep numbers
            // counted from zero.
            mergeLiveChunks(previousRoot.getAudioStreams(), this.root.getAudioStreams());
            mergeLiveChunks(previousRoot.getTextStreams(), this.root.getTextStreams());
        }

        // Updated only after every merge has completed without throwing.
        this.lastParsedTime = System.currentTimeMillis();
    }

    /**
     * Renumbers the chunks of the new stream indexes so that they continue the numbering of the old ones.
     *
     * @param oldStreamIndexes The stream indexes before the reparsing.
     * @param newStreamIndexes The stream indexes after the reparsing.
     */
    private void mergeLiveChunks(List<StreamIndex> oldStreamIndexes, List<StreamIndex> newStreamIndexes) {
        // Each new stream index is matched to an old one by name. Its chunks are then renumbered
        // from the number the old list gave to the chunk with the same start time.
        for (StreamIndex newStreamIndex : newStreamIndexes) {
            String oldName = newStreamIndex.getName();

            StreamIndex previousStreamIndex = null;

            // Identify the corresponding streamIndex
            for (StreamIndex oldStreamIndex : oldStreamIndexes) {
                // The first old index with an equal name wins, so among repeated names only the
                // earliest old index is ever matched. A null name on the new index makes equals
                // return false for every old one.
                if (oldStreamIndex.getName().equals(oldName)) {
                    previousStreamIndex = oldStreamIndex;

                    DRMAgentLogger.d(LOG_TAG, "Reparsing a Live stream: identified the old stream index [%s]", oldName);

                    break;
                }
            }

            if (previousStreamIndex == null) {
                // A stream index that is new in the reparsed manifest cannot be placed, so the
                // whole reparse fails with a parse error.
                throw new DRMAgentException("Error after reparsing a Live stream: the new stream doesn't contain the stream index [ " + oldName
                        + " ] anymore.", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
            }

            // The new stream index needs at least one chunk; get(0) on the empty chunk list
            // throws.
            Chunk2 newFirstChunk = newStreamIndex.getChunks().get(0);

            // Identify the first new chunk index
            Integer firstNewChunkIndex = null;
            // Example: old chunks numbered 0 to 4 at times 0, 20, 40, 60 and 80, with the new
            // first chunk at 40, give firstNewChunkIndex 2. The new chunks are then numbered 2, 3,
            // 4 and onward.
            for (Chunk2 previousChunk : previousStreamIndex.getChunks()) {
                if (newFirstChunk.time.equals(previousChunk.time)) {
                    firstNewChunkIndex = previousChunk.number;

                    DRMAgentLogger.d(LOG_TAG, "Reparsing a Live stream: identified the first new chunk index [%d] (position [%d] in the old array.",
                            firstNewChunkIndex, previousStreamIndex.getChunks().indexOf(previousChunk));

                    break;
                }
            }

            if (firstNewChunkIndex == null) { // If the chunk wasn't found, try options.
                // The old index must hold at least one chunk for this lookup.
                Chunk2 previousLastChunk = previousStreamIndex.getChunks().get(previousStreamIndex.getChunks().size() - 1);

                // A new first chunk starting before the old last chunk cannot be placed
                if (newFirstChunk.time < previousLastChunk.time) {
                    throw new DRMAgentException("Error after reparsing a Live stream: first new chunk index cannot be identified for stream index name [" + oldName
                            + "].", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);

                } else if (newFirstChunk.time.equals(previousLastChunk.time + previousLastChunk.duration)) {
                    // Example: an old last chunk numbered 9 at time 180 with duration 20, and a
                    // new first chunk at 200, give 10. Numbering continues with no gap.
                    firstNewChunkIndex = previousLastChunk.number + 1;

                    DRMAgentLogger.d(LOG_TAG, "Reparsing a Live stream: the first new chunk index [%d] is the very next after the old last chunk.", firstNewChunkIndex);
                }else {
                    // The windows do not meet, so numbering is left as parsed: the new chunks keep
                    // the numbers StreamIndex.addChild gave them from zero. The gap is logged in
                    // milliseconds using the root timescale; 5000000 ticks at 10000000 ticks per
                    // second logs 500 ms.
                    DRMAgentLogger.w(LOG_TAG, "Error after reparsing a Live stream: The old and new stream indexes name [%s] do not overlap, the difference is: [%d] ms.", oldName, (newFirstChunk.time - (previousLastChunk.time + previousLastChunk.duration)) * 1000L / this.root.getTimeScale());
                }

            }

            // Renumbers every chunk in list order, including copies expanded from repeat counts,
            // since each copy is a separate list entry.
            if (firstNewChunkIndex != null) {
                // Set the correct Index
                for (Chunk2 newChunk : newStreamIndex.getChunks()) {
                    newChunk.number = firstNewChunkIndex;
                    firstNewChunkIndex = firstNewChunkIndex + 1;
                }
            }

        }
    }

    /**
     * Builds into local objects and assigns them to the fields only after parseDocument returns. A
     * failed parse therefore leaves the previous root and track lists untouched.
     */
    private void parseXml(byte[] xmlData, String charset) {
        InputStream stream = new ByteArrayInputStream(xmlData);
        List<DRMContent.AudioTrack> audioTracks = new ArrayList<>();
        List<DRMContent.SubtitleTrack> subtitleTracks = new ArrayList<>();
        Stack<SmoothElement> elementStack = new Stack<>();

        SmoothStreamingMedia smoothStreamingMedia = new SmoothStreamingMedia();

        try {
            parseDocument(charset, stream, audioTracks, subtitleTracks, elementStack, smoothStreamingMedia);
            root = smoothStreamingMedia;
            this.audioTracks = audioTracks;
            this.subtitleTracks = subtitleTracks;
            // The dump runs only at verbose log level, so it costs nothing otherwise.
            if (DRMAgentLogger.isLoggableV()) {
                // Dump information about the manifest
                dumpManifest(this);
            }
        } catch (DRMAgentException e) { // NOSONAR
            DRMAgentLogger.e(LOG_TAG, "Error while parsing XML: " + e.getMessage(), e);
            // A DRMAgentException is rethrown unchanged, keeping its own error code.
            throw e;
        } catch (Exception e) { // NOSONAR
            DRMAgentLogger.e(LOG_TAG, "Error while parsing XML: " + e.getMessage(), e);
            // Any other failure, such as malformed XML or an IllegalStateException from an
            // element, is wrapped as MEDIA_DESCRIPTOR_PARSE_ERROR with the cause attached.
            throw new DRMAgentException("Error while parsing XML: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }

    /**
     * Verbose diagnostics only. Any exception, such as get(0) on a manifest without video streams
     * or a stream without chunks, is caught and logged as a warning, so dumping never fails a
     * parse.
     */
    private static void dumpManifest(SmoothStreamingManifest smoothStreamingManifest) {
        // Dump information about the manifest
        try {
            List<StreamIndex> videoStreams = smoothStreamingManifest.root.getVideoStreams();
            List<StreamIndex> audioStreams = smoothStreamingManifest.root.getAudioStreams();
            List<StreamIndex> subtitleStreams = smoothStreamingManifest.root.getTextStreams();

            Pair<Long, Long> videoStartEnd = getTimeRange(videoStreams.get(0));
            DRMAgentLogger.v(LOG_TAG, "Video Stream: %s (%s)", videoStreams.get(0).getName(), videoStreams.get(0).getLanguage());
            DRMAgentLogger.v(LOG_TAG, "  Duration: %f", videoStreams.get(0).getTotalDurationTicks());
            DRMAgentLogger.v(LOG_TAG, "  Start: %d", videoStartEnd.first);
            DRMAgentLogger.v(LOG_TAG, "  End:   %d", videoStartEnd.second);

            for (StreamIndex audioStream : audioStreams) {
                Pair<Long, Long> startEnd = getTimeRange(audioStream);
                DRMAgentLogger.v(LOG_TAG, "Audio Stream: %s (%s)", audioStream.getName(), audioStream.getLanguage());
                DRMAgentLogger.v(LOG_TAG, "  Duration: %f", audioStream.getTotalDurationTicks());
                DRMAgentLogger.v(LOG_TAG, "  Start:    %d", startEnd.first);
                DRMAgentLogger.v(LOG_TAG, "  End:      %d", startEnd.second);
            }

            for (StreamIndex subtitleStream : subtitleStreams) {
                Pair<Long, Long> startEnd = getTimeRange(subtitleStream);
                DRMAgentLogger.v(LOG_TAG, "Audio Stream: %s (%s)", subtitleStream.getName(), subtitleStream.getLanguage());
                DRMAgentLogger.v(LOG_TAG, "  Duration: %f", subtitleStream.getTotalDurationTicks());
                DRMAgentLogger.v(LOG_TAG, "  Start:    %d", startEnd.first);
                DRMAgentLogger.v(LOG_TAG, "  End:      %d", startEnd.second);
            }
        } catch (Exception e) { // NOSONAR
            DRMAgentLogger.w(LOG_TAG, "Got exception while dumping out manifest info: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the start as the first chunk time and the end as the last chunk time plus its
     * duration, both in ticks. Example: two chunks at 0 and 20000000, each lasting 20000000, give
     * (0, 40000000). An empty chunk list throws.
     */
    private static Pair<Long, Long> getTimeRange(StreamIndex feature) {
        List<Chunk2> chunks = feature.getChunks();
        long start = chunks.get(0).time;
        long end = chunks.get(chunks.size() - 1).time + chunks.get(chunks.size() - 1).duration;
        return new Pair<>(start, end);
    }

    private static void parseDocument(
            String charset,
            InputStream stream,
            List<DRMContent.AudioTrack> audioTracks,
            List<DRMContent.SubtitleTrack> subtitleTracks,
            Stack<SmoothElement> elementStack,
            SmoothStreamingMedia smoothStreamingMedia) throws XmlPullParserException, IOException {
        // A new parser is created for each document. The input is buffered and decoded with the
        // charset detected from the bytes.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new BufferedInputStream(stream), charset);

        int parserEvent = xpp.getEventType();
        String currentElementName = null;
        // Counts the open tags inside an unrecognized element. While it is above zero, start and
        // end tags only adjust this count, so nothing is pushed or popped and the stack stays
        // matched to recognized elements.
        int recursionDepth = 0;

        while (parserEvent != XmlPullParser.END_DOCUMENT) {
            switch (parserEvent) {
            case XmlPullParser.START_TAG:
                currentElementName = xpp.getName();
                if (recursionDepth > 0) {
                    DRMAgentLogger.w(LOG_TAG, "Currently in an unrecognized element, will ignore child content: " + currentElementName);
                    recursionDepth += 1;
                } else {
                    SmoothElement parent = elementStack.isEmpty() ? null : elementStack.peek();
                    if ("SmoothStreamingMedia".equals(currentElementName)) {
                        // Java assertions are disabled unless the runtime enables them, so this
                        // check only marks that SmoothStreamingMedia must be the outermost
                        // element.
                        assert (elementStack.isEmpty());
                        // The caller's root object is pushed rather than a new one, so its fields
                        // are filled in place.
                        elementStack.push(smoothStreamingMedia);
                    } else if ("StreamIndex".equals(currentElementName)) {
                        elementStack.push(new StreamIndex());
                    } else if ("c".equals(currentElementName)) {
                        elementStack.push(new Chunk2());
                    } else if ("f".equals(currentElementName)) {
                        elementStack.push(new Fragment2());
                    } else if ("QualityLevel".equals(currentElementName)) {
                        elementStack.push(new QualityLevel());
                    } else if ("Protection".equals(currentElementName)) {
                        elementStack.push(new Protection());
                    } else if ("CustomAttributes".equals(currentElementName)) {
                        elementStack.push(new CustomAttributes());
                    } else if ("Attribute".equals(currentElementName)) {
                        elementStack.push(new Attribute());
                    } else if ("ProtectionHeader".equals(currentElementName)) {
                        elementStack.push(new ProtectionHeader());
                    } else {
                        DRMAgentLogger.w(LOG_TAG, "Unrecognized element, will ignore content: " + currentElementName);
                        // The count starts at 1 for the unrecognized element itself. The break
                        // leaves the switch and skips attribute parsing for it.
                        recursionDepth = 1;
                        break;
                    }
                    parent = elementStack.peek();
                    // Each element reads its own attributes as soon as it is pushed. Every type
                    // pushed above overrides parse, so the throwing default in SmoothElement is
                    // not reached from here.
                    parent.parse(xpp);
                }
                break;
            case XmlPullParser.TEXT:
                String text = xpp.getText();
                // Whitespace-only text between tags is dropped. Other text goes to the element on
                // top of the stack, and only ProtectionHeader overrides addText; any other element
                // receiving text throws IllegalStateException.
                if (text != null && text.trim().length() > 0) {
                    elementStack.peek().addText(text);
                }
                break;
            case XmlPullParser.END_TAG:
                // Each end tag inside an ignored element lowers the count. When the count reaches
                // zero, the ignored element's own end tag has been consumed.
                if (recursionDepth > 0) {
                    DRMAgentLogger.w(LOG_TAG, "Leaving unrecognized element: " + currentElementName + "(" + recursionDepth + ")");
                    recursionDepth -= 1;
                } else {
                    SmoothElement closedElement = elementStack.pop();
                    if (closedElement instanceof StreamIndex) {
                        StreamIndex streamIndex = (StreamIndex)closedElement;
                        // Track descriptors are built from the completed StreamIndex, with all its
                        // quality levels attached, before it is handed to the root.
                        if ("audio".equals(streamIndex.getType())) {
                            addAudioTrack(streamIndex, audioTracks);
                        } else if ("text".equals(streamIndex.getType())) {
                            // The subtitle codec comes from the Subtype attribute, and the track
                            // carries an empty attribute map.
                            DRMContent.SubtitleTrack subtitleTrack = new DRMContent.SubtitleTrack(
                                    ((StreamIndex)closedElement).getLanguage(),
                                    ((StreamIndex)closedElement).getName(),
                                    NativePlayerUtils.getSubtitleCodec(((StreamIndex)closedElement).getSubtype()),
                                    Collections.<String, String>emptyMap(),
                                    DRMContent.FourCC.UNKNOWN);
                            DRMContent.FourCC fourCC = DRMContent.FourCC.UNKNOWN;
                            // A text StreamIndex must contain at least one QualityLevel; otherwise
                            // get(0) throws, and parseXml wraps that as a parse error.
                            QualityLevel qualityLevel = streamIndex.getQualityLevels().get(0);
                            // Case-insensitive match on the first level's FourCC. Any value other
                            // than TTML or DFXP leaves the track UNKNOWN.
                            if ("TTML".equalsIgnoreCase(qualityLevel.getFourCC())) {
                                fourCC = DRMContent.FourCC.TTML;
                            } else if ("DFXP".equalsIgnoreCase(qualityLevel.getFourCC())) {
                                fourCC = DRMContent.FourCC.DFXP;
                            }
                            subtitleTrack.mFourCC = fourCC;
                            subtitleTracks.add(subtitleTrack);
                        }
                    }

                    if (!elementStack.isEmpty()) {
                        // A child the parent does not accept is dropped. For example, a
                        // StreamIndex rejects anything but QualityLevel and Chunk2, and the base
                        // class logs a warning when it refuses.
                        if (elementStack.peek().acceptsChild(closedElement)) {
                            elementStack.peek().addChild(closedElement);
                        }
                    }
                    // finish runs last: the element's own children were already added during their
                    // end tags, so a StreamIndex computes its totals over the complete chunk list.
                    closedElement.finish();
                }
                break;
            default:
                // Ignored
            }
            parserEvent = xpp.next();
        }
        // Detaches the input from the parser once the document end is reached.
        xpp.setInput(null);
    }

    /**
     * Builds one AudioQualityLevel per QualityLevel, tagged with a codec mapped from its FourCC,
     * then derives the track codec from the set of codecs seen.
     */
    private static void addAudioTrack(StreamIndex streamIndex, List<DRMContent.AudioTrack> audioTracks) {
        List<QualityLevel> qualityLevels = streamIndex.getQualityLevels();
        List<DRMContent.AudioQualityLevel> audioQualityLevels = new ArrayList<>();
        Set<DRMContent.AudioCodec> audioCodecs = new HashSet<>();
        for (QualityLevel qualityLevel : qualityLevels) {
            DRMContent.AudioQualityLevel audioQualityLevel = new DRMContent.AudioQualityLevel(qualityLevel.getBitrate());
            String fourCC = qualityLevel.getFourCC();
            DRMContent.AudioCodec audioCodec = DRMContent.AudioCodec.UNKNOWN;
            // FourCC values are compared ignoring case, and any unlisted value maps to UNKNOWN.
            if ("AAC".equalsIgnoreCase(fourCC) ||
                "AACL".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.AAC_LC;
            } else if ("AACH".equalsIgnoreCase(fourCC) ||
                       "AACP".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.HE_AAC;
            } else if ("WMAP".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.WMA;
            } else if ("DTSE".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.DTSE;
            } else if ("AC-3".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.AC3;
            } else if ("EC-3".equalsIgnoreCase(fourCC) ||
                       "EAC-3".equalsIgnoreCase(fourCC)) {
                audioCodec = DRMContent.AudioCodec.EC3;
            }
            audioQualityLevel.mAudioCodec = audioCodec;
            audioQualityLevels.add(audioQualityLevel);
            audioCodecs.add(audioCodec);
            // This overwrites the stream's fourCC on every pass. After the loop it holds the last
            // level's FourCC, which QualityLevel.parse defaults to AACL when absent.
            streamIndex.fourCC = fourCC;
        }
        DRMContent.AudioTrack audioTrack = new DRMContent.AudioTrack(
                streamIndex.getLanguage(),
                streamIndex.getName(),
                audioQualityLevels,
                Collections.<String, String>emptyMap());
        // One distinct codec becomes the track codec, several become MIXED, and none (no quality
        // levels) gives UNKNOWN. Example: AACL and AAC both map to AAC_LC, so the set has one
        // entry and the track is AAC_LC.
        if (audioCodecs.size() == 1) {
            audioTrack.mAudioCodec = audioCodecs.iterator().next();
        } else if (audioCodecs.size() > 1) {
            audioTrack.mAudioCodec = DRMContent.AudioCodec.MIXED;
        } else {
            audioTrack.mAudioCodec = DRMContent.AudioCodec.UNKNOWN;
        }
        audioTracks.add(audioTrack);
    }

    public boolean isLive() {
        return this.root.isLive();
    }

    public boolean hasNoVideoStreams() {
        // getVideoStreams substitutes an empty list for null, so emptiness alone decides the
        // result.
        return (this.root.getVideoStreams() == null || this.root.getVideoStreams().isEmpty());
    }

    public StreamIndex getFirstVideoStream() {
        // Throws when there are no video streams; check hasNoVideoStreams first.
        return this.root.getVideoStreams().get(0);
    }

    public StreamIndex getFirstAudioStream() {
        // Throws when the manifest has no audio StreamIndex.
        return this.root.getAudioStreams().get(0);
    }

    public URL getSourceUrl() {
        return this.sourceUrl;
    }

    public List<DRMContent.AudioTrack> getAudioTracks() {
        // Rebuilt on every successful parse, including live reparses, from the manifest that was
        // parsed last.
        return audioTracks;
    }

    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    /**
     * Validates the video codecs of the first video stream.
     *
     * @param codecs The codecs.
     *
     * @throws DRMAgentException If an error is detected.
     */
    public void validateVideoCodecs(String... codecs) {
        // A manifest without video streams passes. Otherwise every level of the first video stream
        // must match one of the codecs ignoring case, and the first mismatch throws
        // MEDIA_UNSUPPORTED_CODEC. An empty codecs array rejects any stream that has levels.
        if (this.root.getVideoStreams().size() == 0) {
            return;
        }

        List<QualityLevel> allowedLevels = getFirstVideoStream().getQualityLevels();
        for (QualityLevel qualityLevel : allowedLevels) {
            boolean valid = false;
            for (String codec : codecs) {
                // Each codec argument must be non-null, since equalsIgnoreCase is called on it.
                if (codec.equalsIgnoreCase(qualityLevel.getFourCC())) {
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                throw new DRMAgentException("Invalid video codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
            }
        }
    }

    /**
     * Validates the audio codecs of all audio streams.
     *
     * @param codecs The desired codecs.
     */
    public void validateAudioCodecs(String... codecs) {
        // A manifest without audio streams passes unchecked.
        if (this.root.getAudioStreams().size() == 0) {
            return;
        }

        // Try all audio streams
        for (StreamIndex audioStream : this.root.getAudioStreams()) {
            // Every level of every audio stream is checked. A level without a FourCC was given
            // AACL during parsing, so it passes only if AACL is allowed.
            for (QualityLevel qualityLevel : audioStream.getQualityLevels()) {
                boolean valid = false;
                for (String codec : codecs) {
                    if (codec.equalsIgnoreCase(qualityLevel.getFourCC())) {
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    throw new DRMAgentException("Invalid audio codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
                }
            }
        }
    }

    public void validateStreamsPresent() {
        List<StreamIndex> videoStreams = this.root.getVideoStreams();
        List<StreamIndex> audioStreams = this.root.getAudioStreams();
        // The order sets the error code. With both lists empty the general error is thrown; with
        // only audio missing the audio error is thrown; a manifest with audio but no video passes.
        if (videoStreams.isEmpty() && audioStreams.isEmpty()) {
            throw new DRMAgentException("No streams available", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
        }
        if (audioStreams.isEmpty()) {
            throw new DRMAgentException("No audio stream available", DRMError.MEDIA_NO_AUDIO_STREAM_AVAILABLE);
        }
    }

    public void clearCache() {
        // Uses the source URL, so it removes the same entry fetchManifest stored, even after a
        // redirect.
        String cacheKey = getCacheKey(this.sourceUrl);
        CacheManager.deleteItem(cacheKey, true);
    }

    public int getTimeScale() {
        // The root timescale defaults to 10000000 when the manifest omits it, so the unboxed value
        // is never null.
        return this.root.getTimeScale();
    }

    public Protection getProtection() {
        return this.root.getProtection();
    }

    /**
     * Gets the subtitle streams present in that manifest.
     */
    public List<StreamIndex> getTextStreams() {
        return this.root.getTextStreams();
    }

    /**
     * Gets the DVR window length.
     */
    public Long getDvrWindowLength() {
        return this.root.getDvrWindowLength();
    }

    /**
     * Gets the look ahead fragment count.
     */
    public Integer getLookAheadFragmentCount() {
        if (!this.root.isLive()) {
            // Non-live manifests always report null. Live ones report null only when the attribute
            // is absent.
            return null;
        }

        return this.root.getLookAheadFragmentCount();
    }

    /**
     * Gets the content duration.
     */
    public long getDuration() {
        // The root's Long is unboxed here, so the manifest must carry a Duration attribute for
        // this call to return.
        return root.getDuration();
    }

    /**
     * Instances are created only through parseManifest, which parses immediately after
     * construction.
     */
    private SmoothStreamingManifest(URL manifestUrl) {
        this.sourceUrl = manifestUrl;
    }

    /**
     * Base type of the tree nodes. The defaults reject attributes, children and text by throwing,
     * and acceptsChild refuses with a warning, so each subclass opts in only to the content its
     * element may carry.
     */
    public static abstract class SmoothElement {
        public void parse(XmlPullParser xpp) {
            throw new IllegalStateException("Unhandled attributes"); // NOSONAR
        }

        protected void addChild(SmoothElement stackItem) {
            throw new IllegalStateException("Not a valid child element " + stackItem.getClass() + " to " + this.getClass()); // NOSONAR
        }

        protected void addText(String text) {
            throw new IllegalStateException("Unhandled text: " + text); // NOSONAR
        }

        public boolean acceptsChild(SmoothElement stackItem) {
            DRMAgentLogger.w(LOG_TAG, "Attempt to add element: " + stackItem.getClass());
            return false;

        }

        /**
         * Hook called by parseDocument after the element's end tag and after it was offered to its
         * parent.
         */
        protected void finish() {
        }
    }

    /**
     * Equivalent to the ProtectionHeader.
     *
     */
    public static final class ProtectionHeader extends SmoothElement {
        /**
         * systemId comes from the SystemID attribute. data holds the element text, which
         * getProtectionData decodes as Base64.
         */
        String systemId;
        String data;

        @Override
        public void addText(String text) {
            // Each call replaces the previous value rather than appending to it.
            this.data = text;
        }

        public String getSystemId() {
            return systemId;
        }

        @Override
        public void parse(XmlPullParser xpp) {
            systemId = parseString(xpp, "SystemID");
        }
    }

    /**
     * Represents key/value pairs attached to a quality level.
     *
     */
    public static final class CustomAttributes extends SmoothElement {
        /**
         * Stays null until the first Attribute child arrives.
         */
        private Map<String, String> attributes;

        @Override
        protected void addChild(SmoothElement stackItem) {
            Attribute attribute = (Attribute)stackItem;
            if (attributes == null) {
                attributes = new HashMap<>();
            }
            // A later Attribute with the same name overwrites the earlier value.
            attributes.put(attribute.name, attribute.value);
        }

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof Attribute;
        }

        @Override
        public void parse(XmlPullParser xpp) {
        }
    }

    /**
     * Equivalent to the Protection element at the root level.
     *
     */
    public static final class Protection extends SmoothElement {
        /**
         * Only one header is kept; a later ProtectionHeader replaces the earlier one.
         */
        private ProtectionHeader header;

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof ProtectionHeader;
        }

        @Override
        protected void addChild(SmoothElement stackItem) {
            this.header = (ProtectionHeader) stackItem;
        }

        public ProtectionHeader getHeader() {
            return this.header;
        }

        @Override
        public void parse(XmlPullParser xpp) {
        }
    }

    /**
     * SmoothStreamingMedia elements.
     *
     */
    public static final class SmoothStreamingMedia extends SmoothElement {
        private Integer majorVersion;
        private Integer minorVersion;
        private Integer timeScale;
        private Long duration;
        /**
         * Read with Boolean.parseBoolean, so an absent attribute, or anything other than true in
         * any case, gives false.
         */
        private boolean live;
        private Long dvrWindowLength;
        private Integer lookAheadFragmentCount;

        private Protection protection;

        /**
         * The lists are created lazily when the first stream of their type arrives; the getters
         * substitute empty lists.
         */
        private List<StreamIndex> videoStreams;
        private List<StreamIndex> audioStreams;
        private List<StreamIndex> textStreams;

        public Long getDuration() {
            return duration;
        }

        public boolean isLive() {
            return live;
        }

        public Integer getTimeScale() {
            return timeScale;
        }

        public Long getDvrWindowLength() {
            return dvrWindowLength;
        }

        public Integer getLookAheadFragmentCount() {
            return lookAheadFragmentCount;
        }

        public Protection getProtection() {
            return protection;
        }

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof StreamIndex || stackItem instanceof Protection;
        }

        @Override
        public void addChild(SmoothElement stackItem) {
            // Streams are grouped by an exact, case-sensitive Type. Any other Type falls through
            // to the base addChild, which throws IllegalStateException, and parseXml wraps that as
            // a parse error.
            if (stackItem instanceof StreamIndex) {
                StreamIndex streamItem = (StreamIndex)stackItem;
                if ("video".equals(streamItem.type)) {
                    if (videoStreams == null) {
                        videoStreams = new ArrayList<>();
                    }
                    videoStreams.add(streamItem);
                } else if ("audio".equals(streamItem.type)) {
                    if (audioStreams == null) {
                        audioStreams = new ArrayList<>();
                    }
                    audioStreams.add(streamItem);
                } else if ("text".equals(streamItem.type)) {
                    if (textStreams == null) {
                        textStreams = new ArrayList<>();
                    }
                    textStreams.add(streamItem);
                } else {
                    // Fallback
                    super.addChild(stackItem);
                }
            } else {
                // acceptsChild only admits StreamIndex or Protection, so anything reaching this
                // branch is a Protection. A later Protection replaces the earlier one.
                this.protection = (Protection)stackItem;
            }
        }

        @Override
        public void parse(XmlPullParser xpp) {
            majorVersion = parseInteger(xpp, "MajorVersion");
            minorVersion = parseInteger(xpp, "MinorVersion");
            timeScale = parseInteger(xpp, "TimeScale");
            duration = parseLong(xpp, "Duration");
            live = parseBoolean(xpp, "IsLive");
            dvrWindowLength = parseLong(xpp, "DVRWindowLength");
            lookAheadFragmentCount = parseInteger(xpp, "LookAheadFragmentCount");

            // 10000000 ticks per second is used when the attribute is absent.
            if (timeScale == null) {
                timeScale = 10000000;
            }
        }

        public List<StreamIndex> getVideoStreams() {
            return this.videoStreams == null ? Collections.<StreamIndex>emptyList() : videoStreams;
        }

        public List<StreamIndex> getAudioStreams() {
            return this.audioStreams == null ? Collections.<StreamIndex>emptyList() : audioStreams;
        }

        public List<StreamIndex> getTextStreams() {
            return this.textStreams == null ? Collections.<StreamIndex>emptyList() : textStreams;
        }
    }

    /**
     * Also known as StreamIndex in the manifest.
     *
     */
    public static final class StreamIndex extends SmoothElement {
        private String type;
        private String subtype;
        private String name;
        private String url;
        private Integer index;
        private Integer chunkCount;
        /**
         * Taken from the QualityLevels attribute. When that attribute is absent, addChild sets it
         * once, to 1, when the first level arrives.
         */
        private Integer qualityLevels;
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer displayWidth;
        private Integer displayHeight;

        private int calculatedChunkCount = 0; // calculated number of chunks

        private Integer timeScale;
        private String language;
        private String fourCC;

        private List<Chunk2> chunks;
        private List<QualityLevel> qualityLevelList;

        // extra processing
        private long totalDurationTicks = 0;
        private long durationSeconds = 0;
        private double maxChunkSeconds = 0.0;
        private long nextChunkTime = 0;
        private long maxChunkDuration = 0;
        private int chunkIndex = 0; // current chunk index
        private boolean hasExplicitTimes = false; // set once a chunk carries a repeat count (r=)
        private Chunk2 lastChunk;

        /**
         * The longest chunk duration in seconds, computed in finish.
         */
        public double getMaxChunkSeconds() {
            return maxChunkSeconds;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }

        /**
         * Returned as a double, although it is accumulated as a long count of ticks.
         */
        public double getTotalDurationTicks() {
            return totalDurationTicks;
        }

        public Integer getChunkCount() {
            return chunkCount;
        }

        public Integer getDisplayHeight() {
            return displayHeight;
        }

        public Integer getDisplayWidth() {
            return displayWidth;
        }

        public String getFourCC() {
            return fourCC;
        }

        public String getType() {
            return type;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public String getUrl() {
            return url;
        }

        public Integer getQualityLevelCount() {
            return qualityLevels;
        }

        public String getLanguage() {
            return language;
        }

        public Integer getTimeScale() {
            return timeScale;
        }

        public String getName() {
            return name;
        }

        public String getSubtype() {
            return subtype;
        }

        public Integer getMaxHeight() {
            return maxHeight;
        }

        public List<Chunk2> getChunks() {
            return chunks != null ? chunks : Collections.<Chunk2>emptyList();
        }

        public List<QualityLevel> getQualityLevels() {
            return qualityLevelList != null ? qualityLevelList : Collections.<QualityLevel>emptyList();
        }

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof QualityLevel || stackItem instanceof Chunk2;
        }

        @Override
        protected void finish() {
            // Sets the last chunk duration
            if (chunks != null && !chunks.isEmpty()) {
                // No following chunk can supply the last chunk's duration, so a missing d becomes
                // 0. addChild counts each duration only when the next chunk arrives, so the last
                // one is added to the totals here.
                Chunk2 finalChunk = chunks.get(chunks.size() - 1);
                if (finalChunk.duration == null) {
                    finalChunk.duration = 0L;
                }
                totalDurationTicks += finalChunk.duration;

                if (maxChunkDuration < finalChunk.duration) {
                    maxChunkDuration = finalChunk.duration;
                }
            }

            // Example: 1200000000 ticks at timescale 10000000 round to 120 seconds, and a longest
            // chunk of 20000000 ticks gives maxChunkSeconds 2.0. parse gives timeScale a default,
            // so the divisor is never null.
            durationSeconds = Math.round(totalDurationTicks / (double)timeScale);
            maxChunkSeconds = maxChunkDuration / (double)timeScale;

            // Reset
            lastChunk = null;
            nextChunkTime = 0;
            chunkIndex = 0;

            // Without repeat counts, a Chunks attribute that differs from the number of c elements
            // is replaced by that number, as in a live window. The Chunks attribute must be
            // present whenever chunks exist, because equals is called on it.
            if (!hasExplicitTimes && this.chunks != null && !this.chunkCount.equals(this.chunks.size())) {
                // Probably live manifest
                DRMAgentLogger.d(LOG_TAG, "Streaming index %s chunk count differs from actual chunks in the list, most likely live manifest (%d != %d)",
                        name, chunkCount, chunks.size());
                this.chunkCount = this.chunks.size();
            }

            // With repeat counts, the comparison uses calculatedChunkCount, which includes
            // expanded copies. Example: a single c with r=3 yields three chunks, so Chunks set to
            // 3 is kept as is.
            if (hasExplicitTimes && this.chunks != null) {
                if (!this.chunkCount.equals(this.calculatedChunkCount)) {
                    DRMAgentLogger.d(LOG_TAG, "Streaming index %s chunk count differs from actual calculated chunks (%d != %d)", name, this.chunkCount,
                            this.calculatedChunkCount);
                    this.chunkCount = this.calculatedChunkCount;
                }
            }
        }

        @Override
        public void addChild(SmoothElement stackItem) {
            // acceptsChild limits children to QualityLevel and Chunk2, so the else branch always
            // receives a chunk.
            if (stackItem instanceof QualityLevel) {
                if (qualityLevelList == null) {
                    qualityLevelList = new ArrayList<>();
                }
                qualityLevelList.add((QualityLevel)stackItem);
                if (qualityLevels == null) {
                    qualityLevels = qualityLevelList.size();
                }
            } else {
                if (chunks == null) {
                    chunks = new LinkedList<>();
                }

                Chunk2 newChunk = (Chunk2)stackItem;

                // 1) If second or last chunk
                if (chunks.size() > 0) {
                    // Check
                    if (newChunk.time == null && newChunk.duration == null) {
                        DRMAgentLogger.e(LOG_TAG, "Either the 'd' or 't' attribute must be specified in all <c> elements in the manifest");
                        throw new DRMAgentException("Either the 'd' or 't' attribute must be specified in all <c> elements in the manifest", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
                    }
                }

                // Numbers follow arrival order from zero, and repeat copies take consecutive
                // numbers of their own.
                newChunk.number = chunkIndex;

                // An explicit t resets the running clock; otherwise the chunk starts where the
                // previous one ended. Example: two chunks with d=20 and no t get times 0 and 20.
                if (newChunk.time != null) {
                    nextChunkTime = newChunk.time;
                } else {
                    newChunk.time = nextChunkTime; // null time, assume it starts where our time is at
                }

                // If the "d" attribute is not defined in the current chunk, the duration is inferred from value of the t attribute of the subsequent chunk
                if (lastChunk != null && lastChunk.duration == null) {
                    lastChunk.duration = newChunk.time - lastChunk.time;
                }

                // A chunk without d leaves the clock unchanged, so the next chunk needs its own t
                // to get a meaningful start.
                if (newChunk.duration != null) {
                    nextChunkTime += newChunk.duration;
                }

                if (lastChunk != null && lastChunk.duration == null) {
                    if (newChunk.time == null) {
                        DRMAgentLogger.e(LOG_TAG, "If a <c> element has only the 't' attribute, the following element must also have this attribute");
                        throw new DRMAgentException("If a <c> element has only the 't' attribute, the following element must also have this attribute",
                                DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
                    }
                    lastChunk.duration = newChunk.time - lastChunk.time;
                }

                if (lastChunk != null) {
                    // Any mismatch between the previous end and this start marks this chunk.
                    // Example: previous t=0, d=20 and this t=25 log 5 missing ticks and set
                    // discontinuity.
                    if (lastChunk.time + lastChunk.duration != newChunk.time) {
                        DRMAgentLogger.w(LOG_TAG, String.format("stream discontinuity detected between chunks #%d (%d) and #%d (%d), missing %d ticks",
                                lastChunk.number, lastChunk.time, newChunk.number, newChunk.time,
                                (newChunk.time - (lastChunk.time + lastChunk.duration))));
                        newChunk.discontinuity = true;
                    }

                    // Durations are counted one chunk late, once the following chunk is known;
                    // finish adds the final one.
                    totalDurationTicks += lastChunk.duration;
                    if (maxChunkDuration < lastChunk.duration) {
                        maxChunkDuration = lastChunk.duration;
                    }
                }

                chunkIndex++;
                calculatedChunkCount++;
                Integer chunkRepeatCount = newChunk.repeat;

                hasExplicitTimes = hasExplicitTimes || chunkRepeatCount != null;

                lastChunk = newChunk;

                chunks.add(newChunk);

                // Repeat chunks
                if (chunkRepeatCount != null) {
                    // r counts the chunk itself, so r-1 copies follow, and r of 0 or 1 adds none.
                    // Example: t=0, d=20, r=3 adds copies at 20 and 40 and leaves nextChunkTime at
                    // 60. A chunk with r must also carry d, because the loop unboxes it.
                    chunkRepeatCount--;
                    for (int i = 0; i < chunkRepeatCount; i++) {
                        Chunk2 repeatedChunk = new Chunk2(newChunk);
                        repeatedChunk.time = nextChunkTime;
                        // Copies carry repeat 0, so later code sees each copy as a single chunk.
                        repeatedChunk.repeat = 0;
                        repeatedChunk.number = chunkIndex;

                        // For the size / bandwidth calculation
                        totalDurationTicks += newChunk.duration;

                        nextChunkTime += newChunk.duration;
                        calculatedChunkCount++;
                        chunkIndex++;

                        chunks.add(repeatedChunk);

                        // The last copy becomes the reference for the next chunk's continuity
                        // check and for its delayed duration count.
                        lastChunk = repeatedChunk;
                    }
                }
            }
        }

        @Override
        public void parse(XmlPullParser xpp) {
            index = parseInteger(xpp, "Index");
            chunkCount = parseInteger(xpp, "Chunks");
            qualityLevels = parseInteger(xpp, "QualityLevels");
            maxWidth = parseInteger(xpp, "MaxWidth");
            maxHeight = parseInteger(xpp, "MaxHeight");
            displayWidth = parseInteger(xpp, "DisplayWidth");
            displayHeight = parseInteger(xpp, "DisplayHeight");
            timeScale = parseInteger(xpp, "TimeScale");
            // Same default ticks per second as the root; finish divides by this value.
            if (timeScale == null) {
                timeScale = 10000000;
            }
            // Type decides grouping in SmoothStreamingMedia.addChild and track building in
            // parseDocument.
            type = parseString(xpp, "Type");
            language = parseString(xpp, "Language");
            subtype = parseString(xpp, "Subtype");
            name = parseString(xpp, "Name");
            fourCC = parseString(xpp, "FourCC");
            url = parseString(xpp, "Url");
        }
    }

    /**
     * One encoding of a stream, read from QualityLevel attributes, with optional custom
     * attributes. Instances are ordered by bitrate.
     */
    public static final class QualityLevel extends SmoothElement implements Comparable {
        private Integer audioTag; // AudioTag="255"
        private Integer index;
        private Integer bitrate;
        private Integer maxWidth;
        private Integer maxHeight;
        private Integer samplingRate;
        private Integer channels;
        private Integer bitsPerSample;
        private Integer packetSize; // PacketSize="4070"
        private Integer nalUnitLengthField;
        private String fourCC;
        private byte[] codecPrivateData;
        Map <String, String> customAttributes;

        @Override
        public int compareTo(Object another) {
            QualityLevel other = (QualityLevel)another;
            // Orders by ascending bitrate: 300000 against 500000 gives -200000. Both bitrates must
            // be non-null, because they are unboxed.
            return this.bitrate - other.bitrate;
        }

        public QualityLevel() {
        }

        /**
         * Used for ZERO_QUALITY; every other field stays null.
         */
        public QualityLevel(Integer bitrate) {
            this.bitrate = bitrate;
        }

        public Integer getBitrate() {
            return bitrate;
        }

        public Integer getChannels() {
            return channels;
        }

        public byte[] getCodecPrivateData() {
            return codecPrivateData;
        }

        public Map<String, String> getCustomAttributes() {
            // Returns an empty map instead of null when no custom attributes were parsed.
            return this.customAttributes == null ? Collections.<String, String>emptyMap() : customAttributes;
        }

        public String getFourCC() {
            return fourCC;
        }

        public Integer getIndex() {
            return index;
        }

        public Integer getMaxHeight() {
            return maxHeight;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public Integer getSamplingRate() {
            return samplingRate;
        }

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof CustomAttributes;
        }

        @Override
        public void addChild(SmoothElement stackItem) {
            CustomAttributes ca = (CustomAttributes)stackItem;
            if (this.customAttributes == null) {
                this.customAttributes = new HashMap<>();
            }
            // The map from CustomAttributes replaces any existing map. It is null again when that
            // element held no Attribute children, and the getter then returns an empty map.
            this.customAttributes = ca.attributes;
        }

        @Override
        public void parse(XmlPullParser xpp) {
            index = parseInteger(xpp, "Index");
            bitrate = parseInteger(xpp, "Bitrate");
            maxWidth = parseInteger(xpp, "MaxWidth");
            maxHeight = parseInteger(xpp, "MaxHeight");
            samplingRate = parseInteger(xpp, "SamplingRate");
            channels = parseInteger(xpp, "Channels");
            bitsPerSample = parseInteger(xpp, "BitsPerSample");
            packetSize = parseInteger(xpp, "PacketSize");
            nalUnitLengthField = parseInteger(xpp, "NALUnitLengthField");
            // 4 is used when NALUnitLengthField is absent.
            if (nalUnitLengthField == null) {
                nalUnitLengthField = 4;
            }
            fourCC = parseString(xpp, "FourCC");
            if (fourCC == null || fourCC.length() <= 0) {
                // A missing or empty FourCC defaults to AAC-LC
                DRMAgentLogger.d(LOG_TAG, "FourCC attribute is empty, setting to default value: AACL");
                fourCC = "AACL";
            }
            audioTag = parseInteger(xpp, "AudioTag");
            // CodecPrivateData is converted from hex text into bytes by DRMUtilities.hexToBytes;
            // it is null when absent or empty.
            codecPrivateData = parseBytes(xpp, "CodecPrivateData");
        }

        /**
         * Compares every parsed attribute, including codec private data by content. hashCode uses
         * the same fields, so equal levels hash equally.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof QualityLevel)) return false;

            QualityLevel that = (QualityLevel) o;

            if (audioTag != null ? !audioTag.equals(that.audioTag) : that.audioTag != null) return false;
            if (bitrate != null ? !bitrate.equals(that.bitrate) : that.bitrate != null) return false;
            if (bitsPerSample != null ? !bitsPerSample.equals(that.bitsPerSample) : that.bitsPerSample != null)
                return false;
            if (channels != null ? !channels.equals(that.channels) : that.channels != null) return false;
            // Compares array contents, not identity; two null arrays count as equal.
            if (!Arrays.equals(codecPrivateData, that.codecPrivateData)) return false;
            if (customAttributes != null ? !customAttributes.equals(that.customAttributes) : that.customAttributes != null)
                return false;
            if (fourCC != null ? !fourCC.equals(that.fourCC) : that.fourCC != null) return false;
            if (index != null ? !index.equals(that.index) : that.index != null) return false;
            if (maxHeight != null ? !maxHeight.equals(that.maxHeight) : that.maxHeight != null) return false;
            if (maxWidth != null ? !maxWidth.equals(that.maxWidth) : that.maxWidth != null) return false;
            if (nalUnitLengthField != null ? !nalUnitLengthField.equals(that.nalUnitLengthField) : that.nalUnitLengthField != null)
                return false;
            if (packetSize != null ? !packetSize.equals(that.packetSize) : that.packetSize != null)
                return false;
            if (samplingRate != null ? !samplingRate.equals(that.samplingRate) : that.samplingRate != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = index != null ? index.hashCode() : 0;
            result = 31 * result + (bitrate != null ? bitrate.hashCode() : 0);
            result = 31 * result + (maxWidth != null ? maxWidth.hashCode() : 0);
            result = 31 * result + (maxHeight != null ? maxHeight.hashCode() : 0);
            result = 31 * result + (samplingRate != null ? samplingRate.hashCode() : 0);
            result = 31 * result + (channels != null ? channels.hashCode() : 0);
            result = 31 * result + (bitsPerSample != null ? bitsPerSample.hashCode() : 0);
            result = 31 * result + (packetSize != null ? packetSize.hashCode() : 0);
            result = 31 * result + (nalUnitLengthField != null ? nalUnitLengthField.hashCode() : 0);
            result = 31 * result + (fourCC != null ? fourCC.hashCode() : 0);
            result = 31 * result + (audioTag != null ? audioTag.hashCode() : 0);
            result = 31 * result + (codecPrivateData != null ? Arrays.hashCode(codecPrivateData) : 0);
            result = 31 * result + (customAttributes != null ? customAttributes.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Prints codecPrivateData element by element and appends the default Object text from
            // super.toString.
            return "QualityLevel{" +
                    "audioTag='" + audioTag + '\'' +
                    ", index=" + index +
                    ", bitrate=" + bitrate +
                    ", maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    ", samplingRate=" + samplingRate +
                    ", channels=" + channels +
                    ", bitsPerSample=" + bitsPerSample +
                    ", packetSize=" + packetSize +
                    ", nalUnitLengthField=" + nalUnitLengthField +
                    ", fourCC='" + fourCC + '\'' +
                    ", codecPrivateData=" + Arrays.toString(codecPrivateData) +
                    ", customAttributes=" + customAttributes +
                    "} " + super.toString();
        }
    }

    /**
     * One Name and Value pair, collected into the map of the enclosing CustomAttributes.
     */
    public static final class Attribute extends SmoothElement {
        String name; // Name="txtfmt"
        String value; // Value="tt"

        @Override
        public void parse(XmlPullParser xpp) {
            name = parseString(xpp, "Name");
            value = parseString(xpp, "Value");
        }

        /**
         * Two attributes are equal when both name and value match, null included.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Attribute)) return false;

            Attribute attribute = (Attribute) o;

            if (name != null ? !name.equals(attribute.name) : attribute.name != null) return false;
            if (value != null ? !value.equals(attribute.value) : attribute.value != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    /**
     * One c element. time and duration are in stream ticks, and number is assigned while parsing
     * rather than read from the XML. Missing attributes are resolved by StreamIndex.addChild.
     */
    public static final class Chunk2 extends SmoothElement {
        Long time; // t
        Long duration; // d
        Integer number;
        Integer repeat; // r
        /**
         * Set by StreamIndex.addChild when the previous chunk's end differs from this start.
         */
        boolean discontinuity = false;
        List<Fragment2> fragments;

        public Chunk2() {}

        /**
         * Copies every field, and builds new Fragment2 objects so that repeat copies do not share
         * fragment lists with their source.
         */
        public Chunk2(Chunk2 chunk) {
            this.time = chunk.time;
            this.duration = chunk.duration;
            this.number = chunk.number;
            this.discontinuity = chunk.discontinuity;
            this.repeat = chunk.repeat;

            if (chunk.fragments != null) {
                this.fragments = new ArrayList<>();
                for (Fragment2 fragment : chunk.fragments) {
                    this.fragments.add(new Fragment2(fragment));
                }
            }
        }

        public Long getDuration() {
            return duration;
        }

        public Integer getNumber() {
            return number;
        }

        public Long getTime() {
            return time;
        }

        @Override
        public void parse(XmlPullParser xpp) {
            // All three attributes are optional and stay null when absent. StreamIndex.addChild
            // fills in time and duration.
            time = parseLong(xpp, "t");
            duration = parseLong(xpp, "d");
            repeat = parseInteger(xpp, "r");
        }

        @Override
        protected void addChild(SmoothElement stackItem) {
            // The fragment list is created lazily; acceptsChild admits only Fragment2.
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.add((Fragment2) stackItem);
        }

        @Override
        public boolean acceptsChild(SmoothElement stackItem) {
            return stackItem instanceof Fragment2;
        }
    }

    /**
     * One f element, holding its i and s attributes.
     */
    public static final class Fragment2 extends SmoothElement {
        Integer index; // i
        Long startTime; // s

        public Fragment2() {}

        /**
         * Field-by-field copy, used when a chunk is duplicated.
         */
        public Fragment2(Fragment2 fragment) {
            index = fragment.index;
            startTime = fragment.startTime;
        }

        @Override
        public void parse(XmlPullParser xpp) {
            index = parseInteger(xpp, "i");
            startTime = parseLong(xpp, "s");
        }

    }

    private static Integer parseInteger(XmlPullParser xpp, String attributeName) {
        // An absent or empty attribute yields null rather than throwing.
        String value = xpp.getAttributeValue(null, attributeName);
        // Fast decimal parsing without validation: digits are accumulated as a negative number and the sign is applied at the end
        if (value != null && value.length() > 0) {
            // offset -1 turns the negative accumulation into a positive result; a leading minus
            // sets it to 1. Example: "42" gives -4, then -4*10+'0'-'2' = -42, then -1 * -42 = 42.
            // Accumulating downward lets -2147483648 be read without overflow.
            int offset = -1;
            int stop = value.length();
            int parsedValue = 0;
            char firstChar = value.charAt(0);
            // The first character has already been consumed as either the sign or the leading
            // digit.
            int i = 1;
            if (firstChar == '-') {
                offset = 1; // value is negative
            } else {
                // first char is number
                parsedValue = '0' - firstChar;
            }

            for (; i < stop; i++) {
                parsedValue = parsedValue * 10 + '0' - value.charAt(i);
            }

            return offset * parsedValue;

        }
        return null;
    }

    /**
     * Equivalent of parseInteger. Parse a long without exception.
     *
     * @param xpp The XML iterator.
     * @param attributeName the attribute name.
     * @return The extracted value or null.
     */
    private static Long parseLong(XmlPullParser xpp, String attributeName) {
        // Same scheme as parseInteger in 64 bits. Example: "20000000" accumulates to -20000000 and
        // returns 20000000.
        String value = xpp.getAttributeValue(null, attributeName);
        if (value != null && value.length() > 0) {
            long parsedValue = 0;
            long offset = -1;
            int stop = value.length();
            final char firstChar = value.charAt(0);

            if (firstChar == '-') {
                offset = 1; // value is negative
            } else {
                // first char is number
                parsedValue = '0' - firstChar;
            }

            for (int index = 1; index < stop; index++) {
                parsedValue = parsedValue * 10L + '0' - value.charAt(index);
            }

            return offset * parsedValue;

        }
        return null;
    }

    private static String parseString(XmlPullParser xpp, String attributeName) {
        // Returns null when the attribute is absent, because the namespace argument is null.
        return xpp.getAttributeValue(null, attributeName);
    }

    private static byte[] parseBytes(XmlPullParser xpp, String attributeName) {
        String value = xpp.getAttributeValue(null, attributeName);
        if (value != null && value.length() > 0) {
            return DRMUtilities.hexToBytes(value);
        }
        return null;
    }

    /**
     * Boolean.parseBoolean returns false for null, so an absent attribute reads as false.
     */
    private static boolean parseBoolean(XmlPullParser xpp, String attributeName) {
        String value = xpp.getAttributeValue(null, attributeName);
        return Boolean.parseBoolean(value);
    }

    /**
     * Gets a video quality level with a specified bitrate.
     *
     * @param bitrate The bitrate.
     * @return The QualityLevel found, or the first one if none matches.
     */
    public QualityLevel getQualityLevel(int bitrate) {
        // Only the first video stream is searched, and a manifest without video streams throws
        // here.
        StreamIndex videoStreamIndex = this.root.getVideoStreams().get(0);
        List<QualityLevel> levels = new ArrayList<>(); // NOSONAR
        if (levels.isEmpty()) {
            levels.addAll(videoStreamIndex.getQualityLevels());
        }

        QualityLevel result = null;

        // The first level whose bitrate equals the request wins. With no match, the first listed
        // level is returned: levels listed as 500000 then 300000 and a request for 400000 return
        // the 500000 level. An empty level list makes get(0) throw.
        for (QualityLevel qualityLevel : levels) {
            if (qualityLevel.getBitrate() == bitrate) {
                result = qualityLevel;

                break;
            }
        }

        if (result == null) {
            result = levels.get(0);
        }

        return result;
    }

    /**
     * @param name The name.
     * @return The QualityLevel with a specified name.
     */
    public QualityLevel getAudioQualityLevel(String name) {
        // The name is resolved with the fallbacks of getAudioStreamByName. Only a null result is
        // reported as MEDIA_NO_AUDIO_STREAM_AVAILABLE.
        StreamIndex streamIndex = getAudioStreamByName(name);
        if (streamIndex == null) {
            throw new DRMAgentException("No audio track found with name " + name, DRMError.MEDIA_NO_AUDIO_STREAM_AVAILABLE);
        }

        // Returns the first listed quality level of the stream; a stream without levels yields
        // null.
        List<QualityLevel> levels = streamIndex.getQualityLevels();
        if (!levels.isEmpty()) {
            return levels.get(0);
        }

        QualityLevel result = null;
        for (QualityLevel qualityLevel : levels) {
            if (qualityLevel.bitrate == 0) {
                result = qualityLevel;
                break;
            }
        }

        return result;
    }

    /**
     * @param name The name.
     * @return The StreamIndex with a specified name.
     */
    public StreamIndex getAudioStreamByName(String name) {
        // Resolution order: a null name gives the first stream, then an exact name match, then the
        // only stream when exactly one exists; otherwise null.
        final List<StreamIndex> availableStreams = root.getAudioStreams(); // no copy!
        if (!availableStreams.isEmpty()) {
            if (name == null) {
                return availableStreams.get(0); // get first stream
            }

            // Try to find the stream that matches the provided name, and return that as a result if exist
            for (StreamIndex streamIndex : availableStreams) {
                if (name.equals(streamIndex.getName())) {
                    return streamIndex;
                }
            }

            // If no match (and only one stream) use the first stream as a result
            if (availableStreams.size() == 1) {
                DRMAgentLogger.w(LOG_TAG, "Have a unmatched stream name '%s' and only a single audio stream, will return that", name);
                return availableStreams.get(0); // Here we use the first stream
            }
        }

        // Reached when there are no audio streams, or when several streams exist and none matches
        // the name.
        DRMAgentLogger.w(LOG_TAG, "Have a unmatched stream name '%s' and multiple streams, will return null", name);
        return null;
    }

    /**
     * @param name The name.
     * @return The text stream with a specified name.
     */
    public StreamIndex getTextStreamByName(final String name) {
        // Unlike the audio lookup, there is no single-stream fallback: an unmatched name returns
        // null even when only one text stream exists.
        final List<StreamIndex> availableStreams = root.getTextStreams(); // no copy
        StreamIndex result = null;
        if (!availableStreams.isEmpty()) {
            if (name == null) {
                result = availableStreams.get(0);
            } else {
                for (StreamIndex streamIndex : availableStreams) {
                    if (name.equals(streamIndex.getName())) {
                        result = streamIndex;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean hasProtection() {
        // True whenever a Protection element was parsed, even if it held no ProtectionHeader.
        return this.root.getProtection() != null;
    }

    public byte[] getProtectionData() {
        if (this.hasProtection()) {
            try {
                // Decodes the ProtectionHeader text as Base64. The Protection element must contain
                // a ProtectionHeader, because getHeader() is dereferenced directly.
                return Base64.decode(this.root.getProtection().getHeader().data);
            } catch (InterruptedIOException e) {
                // Restores the thread's interrupt flag before throwing INTERRUPTED, so callers
                // further up can still see the interruption.
                Thread.currentThread().interrupt();
                DRMAgentLogger.e(LOG_TAG, "Interrupted while decoding", e);
                throw new DRMAgentException("Interrupted while decoding: " + e.getMessage(), DRMError.INTERRUPTED);
            } catch (IOException e) {
                DRMAgentLogger.e(LOG_TAG, "Error while decoding", e);
                // Other decode errors are logged and reported as null, the same result as a
                // manifest without protection.
                return null;
            }
        } else {
            return null;
        }
    }
}
