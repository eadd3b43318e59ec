/*
 * Holds the single fileKey option that is sent through PigeonCodec. toList and Companion.fromList
 * convert it to and from a one-element list. Equality and hashing depend only on fileKey, which
 * may be null.
 */
package pigeon;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SharedPreferencesOptions {
    public static final Companion COMPANION = new Companion();

    public final String fileKey;


    public SharedPreferencesOptions(String fileKey) {
        this.fileKey = fileKey;
    }

    public List<String> toList() {
        // The returned list is immutable and may contain null.
        return Collections.singletonList(fileKey);
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SharedPreferencesOptions)) return false;
        SharedPreferencesOptions other = (SharedPreferencesOptions) o;
        if (!Objects.equals(fileKey, other.fileKey)) return false;
        return true;
    }


    public int hashCode() {
        String key = this.fileKey;
        // A null key hashes to 0, matching equals, which treats two null keys as equal.
        return key != null ? key.hashCode() : 0;
    }

    public String toString() {
        return "SharedPreferencesPigeonOptions(fileKey=" + this.fileKey + ")";
    }


    public static final class Companion {


        /**
         * Reads only index 0, so an empty list throws and any extra elements are ignored.
         */
        public SharedPreferencesOptions fromList(List<String> list) {
            String fileKey = list.get(0);
            return new SharedPreferencesOptions(fileKey);
        }
    }
}
