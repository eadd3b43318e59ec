// Stand-in for the ijkplayer fork's subtitle converter: reads Scenarist (.scc) CEA-608 pop-on captions.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each line is a 29.97 fps timecode followed by byte pairs in hex. Text is loaded off screen and
 * shown by "end of caption" at that line's time; "erase displayed memory" or the next caption ends
 * it. Control pairs are sent twice and count once.
 */
public class FormatSCC implements TimedTextFileFormat {
    private static final Pattern LINE = Pattern.compile("(\\d{1,2}):(\\d{2}):(\\d{2})[:;.](\\d{2})\\s+(.*)");
    private static final String SPECIAL = "\u00AE\u00B0\u00BD\u00BF\u2122\u00A2\u00A3\u266A\u00E0\u00A0\u00E8\u00E2\u00EA\u00EE\u00F4\u00FB";

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        StringBuilder loading = new StringBuilder();
        String shown = null;
        int shownStart = 0;
        for (String line : TimedTextObject.readLines(is)) {
            Matcher m = LINE.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            int time = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                    + Integer.parseInt(m.group(3))) * 1000 + (int) Math.round(Integer.parseInt(m.group(4)) * 1000 / 29.97);
            int previous = -1;
            for (String word : m.group(5).trim().split("\\s+")) {
                int code;
                try {
                    code = Integer.parseInt(word, 16);
                } catch (NumberFormatException e) {
                    continue;
                }
                int b1 = (code >> 8) & 0x7f;
                int b2 = code & 0x7f;
                if (b1 >= 0x20) {
                    appendChar(loading, b1);
                    appendChar(loading, b2);
                    previous = -1;
                    continue;
                }
                if (code == previous) {
                    previous = -1;
                    continue;
                }
                previous = code;
                if ((b1 == 0x14 || b1 == 0x1c) && b2 >= 0x20 && b2 <= 0x2f) {
                    if (b2 == 0x2f) {
                        if (shown != null) {
                            tto.add(shownStart, time, shown);
                        }
                        shown = loading.toString();
                        shownStart = time;
                        loading.setLength(0);
                    } else if (b2 == 0x2c) {
                        if (shown != null) {
                            tto.add(shownStart, time, shown);
                        }
                        shown = null;
                    } else if (b2 == 0x2e) {
                        loading.setLength(0);
                    } else if (b2 == 0x2d) {
                        loading.append('\n');
                    } else if (b2 == 0x21 && loading.length() > 0) {
                        loading.setLength(loading.length() - 1);
                    }
                } else if ((b1 == 0x11 || b1 == 0x19) && b2 >= 0x30 && b2 <= 0x3f) {
                    loading.append(SPECIAL.charAt(b2 - 0x30));
                } else if (b1 >= 0x10 && b2 >= 0x40 && loading.length() > 0 && loading.charAt(loading.length() - 1) != '\n') {
                    // A row address starts a new line.
                    loading.append('\n');
                }
            }
        }
        if (shown != null) {
            tto.add(shownStart, Integer.MAX_VALUE, shown);
        }
        return tto.orNull();
    }

    private static void appendChar(StringBuilder sb, int c) {
        switch (c) {
            case 0x2a: sb.append('\u00E1'); break;
            case 0x5c: sb.append('\u00E9'); break;
            case 0x5e: sb.append('\u00ED'); break;
            case 0x5f: sb.append('\u00F3'); break;
            case 0x60: sb.append('\u00FA'); break;
            case 0x7b: sb.append('\u00E7'); break;
            case 0x7c: sb.append('\u00F7'); break;
            case 0x7d: sb.append('\u00D1'); break;
            case 0x7e: sb.append('\u00F1'); break;
            case 0x7f: sb.append('\u25A0'); break;
            default:
                if (c >= 0x20) {
                    sb.append((char) c);
                }
        }
    }
}
