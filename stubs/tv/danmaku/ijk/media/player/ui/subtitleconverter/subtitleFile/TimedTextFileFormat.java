// Stand-in for the ijkplayer fork's subtitle converter: a subtitle file format that can be read.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {
    /** The captions of the file, or null when it holds none. */
    TimedTextObject parseFile(String fileName, InputStream is) throws IOException;
}
