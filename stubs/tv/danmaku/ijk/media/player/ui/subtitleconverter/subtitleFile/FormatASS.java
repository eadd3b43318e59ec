// Stand-in for the ijkplayer fork's subtitle converter: reads Advanced SubStation Alpha (.ass/.ssa) files.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the "Dialogue:" lines of [Events] in the column order its "Format:" line gives; style tags are dropped. */
public class FormatASS implements TimedTextFileFormat {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})[.:](\\d{1,3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        List<String> columns = Arrays.asList("layer", "start", "end", "style", "name", "marginl", "marginr", "marginv", "effect", "text");
        boolean inEvents = false;
        for (String line : TimedTextObject.readLines(is)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inEvents = trimmed.equalsIgnoreCase("[Events]");
            } else if (inEvents && trimmed.regionMatches(true, 0, "Format:", 0, 7)) {
                columns = Arrays.asList(trimmed.substring(7).toLowerCase().replace(" ", "").split(","));
            } else if (inEvents && trimmed.regionMatches(true, 0, "Dialogue:", 0, 9)) {
                String[] values = trimmed.substring(9).split(",", columns.size());
                int start = columns.indexOf("start");
                int end = columns.indexOf("end");
                int text = columns.indexOf("text");
                if (values.length < columns.size() || start < 0 || end < 0 || text < 0) {
                    continue;
                }
                Matcher from = TIME.matcher(values[start].trim());
                Matcher to = TIME.matcher(values[end].trim());
                if (from.matches() && to.matches()) {
                    String content = values[text].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ");
                    tto.add(TimedTextObject.clock(from.group(1), from.group(2), from.group(3), from.group(4)),
                            TimedTextObject.clock(to.group(1), to.group(2), to.group(3), to.group(4)), content);
                }
            }
        }
        return tto.orNull();
    }
}
