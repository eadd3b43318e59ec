// Stand-in for androidx.tvprovider: the columns preview and watch-next programs share.
package androidx.tvprovider.media.tv;

import android.content.Intent;
import android.media.tv.TvContract;

public abstract class BasePreviewProgram extends BaseProgram {
    BasePreviewProgram(Builder<?> builder) {
        super(builder);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder> extends BaseProgram.Builder<T> {
        public T setType(int type) {
            values.put(TvContract.WatchNextPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setLastPlaybackPositionMillis(int positionMillis) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, positionMillis);
            return (T) this;
        }

        public T setDurationMillis(int durationMillis) {
            values.put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return (T) this;
        }

        /** Stored as the intent's URI form, which the launcher parses back to start it. */
        public T setIntent(Intent intent) {
            values.put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return (T) this;
        }
    }
}
