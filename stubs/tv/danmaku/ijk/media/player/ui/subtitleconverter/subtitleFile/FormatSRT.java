// Stand-in for the ijkplayer fork's subtitle converter: reads SubRip (.srt) files.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Blocks of: a number, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines, a blank line. */
public class FormatSRT implements TimedTextFileFormat {
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        List<String> lines = TimedTextObject.readLines(is);
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = TIMES.matcher(lines.get(i));
            if (!m.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.size() && !lines.get(i + 1).trim().isEmpty()) {
                text.append(lines.get(++i)).append('\n');
            }
            tto.add(TimedTextObject.clock(m.group(1), m.group(2), m.group(3), m.group(4)),
                    TimedTextObject.clock(m.group(5), m.group(6), m.group(7), m.group(8)), text.toString());
        }
        return tto.orNull();
    }
}
