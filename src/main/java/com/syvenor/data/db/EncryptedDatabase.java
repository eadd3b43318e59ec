/*
 * Keeps one process-wide holder for a SQLCipher database opened with the key from
 * DatabaseKeyProvider and with write-ahead logging on. Each open call replaces the stored database
 * reference.
 */
package com.syvenor.data.db;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedDatabase {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile EncryptedDatabase instance;
    public final Context context;
    public SQLiteDatabase database;

    public EncryptedDatabase(Context context) {
        this.context = context;
       // SQLCipher's native libraries must be loaded before any openDatabase call.
       SQLiteDatabase.loadLibs(context);
    }

    public SQLiteDatabase openDatabaseByName(String str) {
        try {
            // Copies the bundled database from the assets before opening it
            DatabaseFileManager.copyAssetToFile(this.context, "video.db", this.context.getDatabasePath(str).getAbsolutePath());
            this.database = SQLiteDatabase.openDatabase(this.context.getDatabasePath(str).getAbsolutePath(), DatabaseKeyProvider.getKey(), (SQLiteDatabase.CursorFactory) null, SQLiteDatabase.OPEN_READWRITE);
            this.database.enableWriteAheadLogging();
            return this.database;
        } catch (Exception e) {
            // On failure the previous reference is returned, which is null if nothing was opened
            // before.
            e.printStackTrace();
            return this.database;
        }
    }

    public SQLiteDatabase openDatabaseFile(File file) {
        this.database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), DatabaseKeyProvider.getKey(), (SQLiteDatabase.CursorFactory) null, SQLiteDatabase.OPEN_READWRITE);
        this.database.enableWriteAheadLogging();
        return this.database;
    }


    /**
     * Only the first caller's context is kept; later arguments are ignored.
     */
    public static EncryptedDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EncryptedDatabase.class) {
                if (instance == null) {
                    instance = new EncryptedDatabase(context);
                }
            }
        }
        return instance;
    }
}
