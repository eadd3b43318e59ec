/*
 * Extends the Flutter standard message codec with one custom type tag, so SharedPreferencesOptions
 * values travel as their field list. writeValue emits the tag and readValueOfType recognises it,
 * so both ends must use the same tag. All other values fall through to the standard encoding.
 */
package pigeon;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Message codec that also handles {@link SharedPreferencesOptions} values. */
public final class PigeonCodec extends StandardMessageCodec {
    public static final PigeonCodec INSTANCE = new PigeonCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        // The byte 128 written in writeValue reads back as -128 once held in a signed byte.
        if (type == (byte) -128) {
            Object obj = readValue(buffer);
            // A payload that is not a list decodes to null rather than throwing.
            List list = obj instanceof List ? (List) obj : null;
            return list != null ? SharedPreferencesOptions.COMPANION.fromList(list) : null;
        } else {
            return super.readValueOfType(type, buffer);
        }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {

        if (value instanceof SharedPreferencesOptions) {
            stream.write(128);
            writeValue(stream, ((SharedPreferencesOptions) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
