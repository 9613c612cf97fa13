// Stand-in for ExoPlayer 2.5's text.TextRenderer: shows the selected caption track. It reads whole-file captions
// (WebVTT, SubRip, TTML) and hands the cues active at the playback position to its Output on the player's thread.
package com.google.android.exoplayer2.text;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextRenderer implements RendererCapabilities {

    public interface Output {

        void onCues(List<Cue> cues);
    }

    private Output output;
    private List<SubtitleParser.Entry> entries = Collections.emptyList();
    private List<Cue> shown = Collections.emptyList();

    public TextRenderer(Output output, Looper outputLooper) {
        this.output = output;
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    public int supportsFormat(Format format) {
        return MimeTypes.isText(format.sampleMimeType) ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    /**
     * A new caption track (or none): its cues come from sampleData when the whole track was given.
     */
    public void onTrackSelected(Format format, byte[] sampleData) {
        entries = format == null || sampleData == null ? Collections.<SubtitleParser.Entry>emptyList()
                : SubtitleParser.parse(format.sampleMimeType, sampleData);
    }

    /**
     * Shows the cues active at positionMs if they changed, and returns the time in ms until they next
     * change (-1 if they never do).
     */
    public long render(long positionMs) {
        List<Cue> cues = new ArrayList<>();
        long next = Long.MAX_VALUE;
        for (SubtitleParser.Entry entry : entries) {
            if (entry.startMs <= positionMs && positionMs < entry.endMs) {
                cues.add(new Cue(entry.text));
                next = Math.min(next, entry.endMs);
            } else if (entry.startMs > positionMs) {
                next = Math.min(next, entry.startMs);
            }
        }
        if (!sameText(cues, shown)) {
            shown = cues;
            if (output != null) {
                output.onCues(cues);
            }
        }
        return next == Long.MAX_VALUE ? -1 : next - positionMs;
    }

    private static boolean sameText(List<Cue> a, List<Cue> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).text.toString().equals(b.get(i).text.toString())) {
                return false;
            }
        }
        return true;
    }
}
