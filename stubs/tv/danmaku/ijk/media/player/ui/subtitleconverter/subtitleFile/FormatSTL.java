// Stand-in for the ijkplayer fork's subtitle converter: reads EBU STL (.stl, Tech 3264) binary subtitle files.
package tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A 1024-byte GSI header (frame rate from "STL25"/"STL30") then 128-byte TTI blocks: times in
 * h/m/s/frame bytes at 5 and 9, the comment flag at 15, 112 text bytes from 16 (0x8A new line,
 * 0x8F padding). Blocks with extension number 0xFF end a subtitle; 0xFE blocks are user data.
 * Only the ASCII range of the text is kept.
 */
public class FormatSTL implements TimedTextFileFormat {
    @Override
    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = is.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        byte[] data = out.toByteArray();
        if (data.length < 1024 + 128) {
            return null;
        }
        int fps = new String(data, 3, 8, StandardCharsets.US_ASCII).startsWith("STL30") ? 30 : 25;
        TimedTextObject tto = new TimedTextObject();
        StringBuilder text = new StringBuilder();
        for (int off = 1024; off + 128 <= data.length; off += 128) {
            int extension = data[off + 3] & 0xff;
            if (extension == 0xfe) {
                continue;
            }
            for (int i = off + 16; i < off + 128; i++) {
                int b = data[i] & 0xff;
                if (b == 0x8f) {
                    break;
                } else if (b == 0x8a) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append('\n');
                    }
                } else if (b >= 0x20 && b < 0x7f) {
                    text.append((char) b);
                }
            }
            if (extension == 0xff) {
                if (data[off + 15] != 1) {
                    tto.add(time(data, off + 5, fps), time(data, off + 9, fps), text.toString());
                }
                text.setLength(0);
            }
        }
        return tto.orNull();
    }

    private static int time(byte[] data, int at, int fps) {
        return ((data[at] * 60 + data[at + 1]) * 60 + data[at + 2]) * 1000 + data[at + 3] * 1000 / fps;
    }
}
