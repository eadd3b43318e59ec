package com.syvenor.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.tvprovider.media.tv.WatchNextProgram;
import androidx.tvprovider.media.tv.b_2;

import com.syvenor.bean.ProgramBean;
import com.syvenor.bean.VideoInfoBean;

/**
 * Singleton that writes playback progress into the TV watch-next list. The position argument is
 * the row id, the id used for delete, and the "videoId" extra.
 */
public class WatchNextManager {

    public final Context appContext;
    public static volatile WatchNextManager instance;

    /**
     * Keeps only the application context, so the singleton never holds on to an activity.
     */
    public WatchNextManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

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

    /**
     * Runs only when init() marked the device as TV. Any exception is swallowed, so a failed
     * insert or update changes nothing and reports nothing. A null video picture throws inside the
     * try, so nothing is written. A null backdrop becomes "".
     */
    public void addToWatchNext(VideoInfoBean movie, int position, int duration, int progress, Class activity) {
        if (!SettingsManager.getInstance().isTv) return;
        try {
            if (isBlocked(appContext)) return;
            ProgramBean program = new ProgramBean(
                    movie.getId(),
                    movie.getSourceType(),
                    movie.getTitle(),
                    movie.getDescription(),
                    movie.getVideoPic().startsWith("/") ? "https://image.tmdb.org/t/p/w342" + movie.getVideoPic() : movie.getVideoPic(),
                    movie.getBackdropPath() == null ? "" : movie.getBackdropPath().startsWith("/") ? "https://image.tmdb.org/t/p/w780" + movie.getBackdropPath() : movie.getBackdropPath());

            WatchNextProgram.a_2 watchNextProgram = new WatchNextProgram.a_2();
            Intent detailsIntent = new Intent(appContext, activity);
            detailsIntent.putExtra("videoId", position);

            androidx.tvprovider.media.tv.a_2.a_3 programBuilder = (WatchNextProgram.a_2) ((WatchNextProgram.a_2) ((WatchNextProgram.a_2) ((WatchNextProgram.a_2) ((WatchNextProgram.a_2) ((WatchNextProgram.a_2) watchNextProgram.i(0))
                    .l(0)
                    .k(System.currentTimeMillis())
                    .e(progress))
                    .h(duration))
                    .d(program.getTitle()))
                    .a(program.getDescription()))
                    .c(Uri.parse(program.getBackdropPath()));
            long programId = position;
            ((WatchNextProgram.a_2) programBuilder.b(programId)).f(detailsIntent);

            // Scans every watch-next row for an _ID equal to position. A match is updated in
            // place. With no match, or no rows at all, a new row is inserted.
            Cursor cursor = appContext.getContentResolver().query(b_2.a_2.a, null, null, null, null);
            boolean isExists = false;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (position == cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))) {
                        isExists = true;
                        break;
                    }
                }
                cursor.close();
                if (isExists) {
                    appContext.getContentResolver().update(b_2.a(programId), watchNextProgram.j().b(), null, null);
                    return;
                }
            }
            appContext.getContentResolver().insert(b_2.a_2.a, watchNextProgram.j().b());
        } catch (Exception ignored) {}
    }

    public boolean isBlocked(Context context) {
        return false;
    }

    /**
     * A null position is ignored. Delete errors are swallowed.
     */
    public void removeFromWatchNext(Integer position) {
        if (!SettingsManager.getInstance().isTv) return;
        if (isBlocked(appContext)) return;
        if (position == null) return;
        try {
            appContext.getContentResolver().delete(b_2.a(position.intValue()), null, null);
        } catch (Exception ignored) {}
    }
}
