/*
 * Records, updates and deletes playback-progress rows in the Android TV watch-next list through
 * the TvContract content provider. Each call first checks SettingsManager's cached isTv flag, so
 * SettingsManager.init must have run, and any other device returns without changes. addToWatchNext
 * builds the row values, scans the existing rows for a matching id, then updates or inserts. The
 * singleton holds the application context.
 */
package com.syvenor.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.tvprovider.media.tv.WatchNextProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.syvenor.bean.ProgramBean;
import com.syvenor.bean.VideoInfoBean;

/**
 * Singleton that writes playback progress into the TV watch-next list. The videoId argument is
 * the row id, the id used for delete, and the "videoId" extra.
 */
public class WatchNextManager {

    public final Context appContext;
    public static volatile WatchNextManager instance;

    public WatchNextManager(Context context) {
        // Holds the application context, not the caller's, so an Activity passed in is not kept
        // alive by the singleton.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static WatchNextManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WatchNextManager.class) {
                if (instance == null) {
                    instance = new WatchNextManager(context);
                }
            }
        }
        return instance;
    }

    public void addToWatchNext(VideoInfoBean movie, int videoId, int positionMs, int durationMs, Class activity) {
        if (!SettingsManager.getInstance().isTv) return;
        try {
            if (isBlocked(appContext)) return;
            // The id, source type and other ProgramBean fields are built here, but only the title,
            // description and backdrop are read below.
            ProgramBean program = new ProgramBean(
                    movie.getId(),
                    movie.getSourceType(),
                    movie.getTitle(),
                    movie.getDescription(),
                    movie.getVideoPic().startsWith("/") ? "https://image.tmdb.org/t/p/w342" + movie.getVideoPic() : movie.getVideoPic(),
                    movie.getBackdropPath() == null ? "" : movie.getBackdropPath().startsWith("/") ? "https://image.tmdb.org/t/p/w780" + movie.getBackdropPath() : movie.getBackdropPath());

            WatchNextProgram.Builder watchNextProgram = new WatchNextProgram.Builder();
            Intent detailsIntent = new Intent(appContext, activity);
            // The same videoId is used as the row id, so a later remove with that id deletes this
            // row.
            detailsIntent.putExtra("videoId", videoId);

            watchNextProgram.setType(0)
                    .setWatchNextType(0)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setDurationMillis(durationMs)
                    .setLastPlaybackPositionMillis(positionMs)
                    .setTitle(program.getTitle())
                    .setDescription(program.getDescription())
                    .setPosterArtUri(Uri.parse(program.getBackdropPath()));
            long programId = videoId;
            watchNextProgram.setId(programId).setIntent(detailsIntent);

            // Scans every watch-next row for an _ID equal to videoId. A match is updated in
            // place. With no match, or no rows at all, a new row is inserted.
            Cursor cursor = appContext.getContentResolver().query(TvContractCompat.WatchNextPrograms.CONTENT_URI, null, null, null, null);
            boolean isExists = false;
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (videoId == cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))) {
                            isExists = true;
                            break;
                        }
                    }
                    // Closed before the update so the cursor is not held open while the provider
                    // writes.
                    cursor.close();
                    if (isExists) {
                        appContext.getContentResolver().update(TvContractCompat.buildWatchNextProgramUri(programId), watchNextProgram.build().toContentValues(), null, null);
                        return;
                    }
                }
            } finally {
                // Also covers an exception during the scan and an empty result, since only the
                // match branch closes the cursor earlier.
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            appContext.getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, watchNextProgram.build().toContentValues());
        } catch (Exception ignored) {}
    }

    public boolean isBlocked(Context context) {
        // Returns false, so the isBlocked checks never stop an add or a remove.
        return false;
    }

    /**
     * A null videoId is ignored. Delete errors are swallowed.
     */
    public void removeFromWatchNext(Integer videoId) {
        if (!SettingsManager.getInstance().isTv) return;
        if (isBlocked(appContext)) return;
        if (videoId == null) return;
        try {
            // Deletes the row whose URI is built from videoId; the delete has no effect if no such
            // row exists.
            appContext.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(videoId.intValue()), null, null);
        } catch (Exception ignored) {}
    }
}
