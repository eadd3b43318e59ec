// Stand-in for the ijkplayer fork's subtitle converter: a parsed subtitle file, captions by start time.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimedTextObject {
    /** Captions by start time in ms. */
    public final TreeMap<Integer, Caption> captions = new TreeMap<>();

    /** The caption on screen at the time, or null. */
    public Caption captionAt(int timeMs) {
        Map.Entry<Integer, Caption> entry = captions.floorEntry(timeMs);
        return entry != null && entry.getValue().end > timeMs ? entry.getValue() : null;
    }

    /** The first time after timeMs at which a caption starts or ends, or -1 when none is left. */
    public int nextChange(int timeMs) {
        Caption current = captionAt(timeMs);
        Integer nextStart = captions.higherKey(timeMs);
        if (current == null) {
            return nextStart == null ? -1 : nextStart;
        }
        return nextStart == null ? current.end : Math.min(current.end, nextStart);
    }

    void add(int start, int end, String content) {
        String text = content.trim();
        if (end <= start || text.isEmpty()) {
            return;
        }
        Caption same = captions.get(start);
        captions.put(start, same == null ? new Caption(start, end, text)
                : new Caption(start, Math.max(end, same.end), same.content + "\n" + text));
    }

    /** This object, or null when the file held no caption. */
    TimedTextObject orNull() {
        return captions.isEmpty() ? null : this;
    }

    /** h, m, s and a decimal fraction of a second ("5" = 500 ms, "05" = 50 ms). */
    static int clock(String h, String m, String s, String fraction) {
        String ms = (fraction + "000").substring(0, 3);
        return ((Integer.parseInt(h) * 60 + Integer.parseInt(m)) * 60 + Integer.parseInt(s)) * 1000 + Integer.parseInt(ms);
    }

    static List<String> readLines(InputStream is) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(lines.isEmpty() && line.startsWith("\uFEFF") ? line.substring(1) : line);
        }
        return lines;
    }

    public static final class Caption {
        public final int start;
        public final int end;
        public final String content;

        Caption(int start, int end, String content) {
            this.start = start;
            this.end = end;
            this.content = content;
        }
    }
}
