// Stand-in for androidx.tvprovider: a TV provider program row, kept as the column values it will be written with.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BaseProgram {
    final ContentValues values;

    BaseProgram(Builder<?> builder) {
        this.values = new ContentValues(builder.values);
    }

    /** The columns to insert or update, _id included when one was set. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder> {
        final ContentValues values = new ContentValues();

        public T setId(long programId) {
            values.put(BaseColumns._ID, programId);
            return (T) this;
        }

        public T setTitle(String title) {
            values.put(TvContract.WatchNextPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(TvContract.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setPosterArtUri(Uri posterArtUri) {
            values.put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, posterArtUri == null ? null : posterArtUri.toString());
            return (T) this;
        }
    }
}
