// Stand-in for the ijkplayer fork's subtitle converter: reads TTML / DFXP (.xml) subtitle files.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each p element with begin and end (or dur) is a caption; br is a line break. Frames count at 30 fps. */
public class FormatTTML implements TimedTextFileFormat {
    private static final Pattern CLOCK = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})(?:\\.(\\d+)|:(\\d+))?");
    private static final Pattern OFFSET = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|ms|m|s|f)");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !localName(parser.getName()).equals("p")) {
                    continue;
                }
                int begin = time(attribute(parser, "begin"));
                int end = time(attribute(parser, "end"));
                int dur = time(attribute(parser, "dur"));
                int depth = parser.getDepth();
                StringBuilder text = new StringBuilder();
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                        && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    if (event == XmlPullParser.TEXT) {
                        text.append(parser.getText().replaceAll("\\s+", " "));
                    } else if (event == XmlPullParser.START_TAG && localName(parser.getName()).equals("br")) {
                        text.append('\n');
                    }
                }
                if (begin >= 0) {
                    tto.add(begin, end >= 0 ? end : dur >= 0 ? begin + dur : -1, text.toString().replace(" \n", "\n").replace("\n ", "\n"));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return tto.orNull();
    }

    private static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (localName(parser.getAttributeName(i)).equals(name)) {
                return parser.getAttributeValue(i).trim();
            }
        }
        return null;
    }

    /** A clock time (hh:mm:ss.fff or hh:mm:ss:ff) or an offset such as 1.5s in ms; -1 when absent or unreadable. */
    private static int time(String value) {
        if (value == null) {
            return -1;
        }
        Matcher clock = CLOCK.matcher(value);
        if (clock.matches()) {
            int ms = clock.group(4) != null ? Integer.parseInt((clock.group(4) + "000").substring(0, 3))
                    : clock.group(5) != null ? Integer.parseInt(clock.group(5)) * 1000 / 30 : 0;
            return TimedTextObject.clock(clock.group(1), clock.group(2), clock.group(3), "0") + ms;
        }
        Matcher offset = OFFSET.matcher(value);
        if (offset.matches()) {
            double n = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h": return (int) (n * 3600000);
                case "m": return (int) (n * 60000);
                case "s": return (int) (n * 1000);
                case "ms": return (int) n;
                default: return (int) (n * 1000 / 30);
            }
        }
        return -1;
    }
}
