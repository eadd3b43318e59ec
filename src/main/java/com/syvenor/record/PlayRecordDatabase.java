/*
 * Defines the Room database for four record tables without generated code: it builds the single
 * instance, creates and drops tables from two parallel arrays, checks on open that each table
 * exists, and registers the tables with the invalidation tracker. getInstance must be called
 * first; the DAO getters then build one impl per database over this instance. TABLES and
 * CREATE_TABLES have to name the same tables, because creation uses one array while dropping,
 * validation, tracking and clearing use the other.
 */
package com.syvenor.record;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.download.db.DownloadFileDao;
import app.download.db.DownloadFileDaoImpl;
import app.playrecord.LiveRecordDao;
import app.playrecord.LiveRecordDaoImpl;
import app.playrecord.PlayRecordDaoImpl;
import app.playrecord.RecordDao;

import java.util.HashMap;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The app's own records (play records, live history, live favourites, downloads) in play_record.db,
 * on the Room runtime. No annotation processor runs in this build, so this class does by hand what
 * Room would generate: the table definitions (the columns the DAO impls bind and read), the
 * invalidation tracker and the DAO getters that build the existing impls.
 */
public class PlayRecordDatabase extends RoomDatabase {

    /**
     * Name passed to the Room builder as the database file.
     */
    public static final String DATABASE_NAME = "play_record.db";

    /** Raise with every change of the tables below (there is no migration yet). */
    public static final int VERSION = 1;

    /** Stored by Room in room_master_table; a different stored hash means another schema. */
    public static final String IDENTITY_HASH = "syvenor-records-v1";

    /**
     * Used for dropping, the schema check, the invalidation tracker and clearing; a table created
     * but missing here would never be checked, tracked or cleared.
     */
    public static final String[] TABLES = {"play_record", "live_history", "live_favorite", "download_file"};

    /**
     * IF NOT EXISTS makes each statement do nothing when its table is already there.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `play_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video_id` INTEGER, "
                    + "`series_id` INTEGER, `title` TEXT, `play_time` INTEGER, `source_type` INTEGER, `update_date` TEXT, "
                    + "`total_time` INTEGER, `season_number` INTEGER, `episode_number` INTEGER, `video_pic` TEXT, "
                    + "`role_id` TEXT, `imdb_id` TEXT, `subtitle_delay` REAL, `hardware_decode` INTEGER)",
            "CREATE TABLE IF NOT EXISTS `live_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `channel_id` INTEGER, "
                    + "`tvg_name` TEXT, `tvg_logo` TEXT, `group_id` INTEGER, `group_title` TEXT, `extra` TEXT, "
                    + "`region` TEXT, `url` TEXT, `updated_at` INTEGER, `role_id` TEXT, `update_date` TEXT)",
            "CREATE TABLE IF NOT EXISTS `live_favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `channel_id` INTEGER, "
                    + "`tvg_name` TEXT, `tvg_logo` TEXT, `group_id` INTEGER, `group_title` TEXT, `extra` TEXT, "
                    + "`region` TEXT, `url` TEXT, `updated_at` INTEGER, `role_id` TEXT, `update_date` TEXT)",
            "CREATE TABLE IF NOT EXISTS `download_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video_id` INTEGER, "
                    + "`episode_id` INTEGER, `download_id` TEXT, `download_url` TEXT, `file_path` TEXT, `file_name` TEXT, "
                    + "`status` INTEGER, `source_type` INTEGER, `progress` INTEGER, `total_bytes` INTEGER, "
                    + "`current_bytes` INTEGER, `backdrop_path` TEXT, `episode_pic` TEXT, `episode_runtime` INTEGER, "
                    + "`title` TEXT, `duration` TEXT, `role_id` TEXT, `created_at` INTEGER)"
    };

    /**
     * Volatile so a thread that sees a non-null value outside the lock also sees the fully built
     * database.
     */
    public static volatile PlayRecordDatabase instance;

    private RecordDao recordDao;
    private LiveRecordDao liveRecordDao;
    private DownloadFileDao downloadFileDao;

    /**
     * Main-thread queries are allowed because the download list is read from the UI (VideoController).
     */
    public static PlayRecordDatabase getInstance(Context context) {
        // Double-checked locking: the unlocked check skips the lock once built, and the second
        // check inside the lock stops two threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (PlayRecordDatabase.class) {
                if (instance == null) {
                    // The application context is passed so the database does not keep the first
                    // calling activity alive.
                    instance = new RoomDatabase.Builder<>(JvmClassMappingKt.getKotlinClass(PlayRecordDatabase.class),
                            DATABASE_NAME, PlayRecordDatabase::new, context.getApplicationContext())
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public synchronized RecordDao recordDao() {
        // Built lazily under this object's lock, so every caller gets the same impl for the life
        // of this database.
        if (recordDao == null) {
            recordDao = new PlayRecordDaoImpl(this);
        }
        return recordDao;
    }

    public synchronized LiveRecordDao liveRecordDao() {
        if (liveRecordDao == null) {
            liveRecordDao = new LiveRecordDaoImpl(this);
        }
        return liveRecordDao;
    }

    public synchronized DownloadFileDao downloadFileDao() {
        if (downloadFileDao == null) {
            downloadFileDao = new DownloadFileDaoImpl(this);
        }
        return downloadFileDao;
    }

    @NonNull
    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        // The identity hash and the legacy hash are given the same constant.
        return new RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
            @Override
            public void createAllTables(@NonNull SQLiteConnection connection) {
                for (String sql : CREATE_TABLES) {
                    // Run in array order on the connection Room supplies while creating the
                    // database.
                    SQLite.execSQL(connection, sql);
                }
            }

            @Override
            public void dropAllTables(@NonNull SQLiteConnection connection) {
                for (String table : TABLES) {
                    // Names come from TABLES wrapped in backticks; IF EXISTS lets the drop pass
                    // over a table that was never created.
                    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onOpen(@NonNull SQLiteConnection connection) {
                // Starts the invalidation tracker on the opened connection, so writes to the
                // tables in TABLES can reach observers.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onPostMigrate(@NonNull SQLiteConnection connection) {
            }

            /**
             * Valid when every table exists; the columns are fixed by CREATE_TABLES of this version.
             */
            @NonNull
            @Override
            public ValidationResult onValidateSchema(@NonNull SQLiteConnection connection) {
                for (String table : TABLES) {
                    // A fresh statement per table, closed in finally even on the early return
                    // below.
                    SQLiteStatement statement = connection.prepare(
                            "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?");
                    try {
                        statement.bindText(1, table);
                        // step() returning false means no row came back and a count of 0 means no
                        // such table; either one makes the schema invalid with the table name in
                        // the message.
                        if (!statement.step() || statement.getLong(0) == 0) {
                            return new ValidationResult(false, "missing table " + table);
                        }
                    } finally {
                        statement.close();
                    }
                }
                return new ValidationResult(true, null);
            }
        };
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps for shadow tables and view tables; the tracked names are exactly those in
        // TABLES.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Empties every table listed in TABLES through Room's performClear.
        performClear(true, TABLES);
    }
}
