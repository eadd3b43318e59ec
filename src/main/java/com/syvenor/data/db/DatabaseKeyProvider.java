package com.syvenor.data.db;

/**
 * Key of the content database (video.db) and password of the diff archives. The video.db shipped in
 * the assets is a plain SQLite file, which SQLCipher opens with the empty key; a build that ships an
 * encrypted file gives its key here.
 */
public abstract class DatabaseKeyProvider {

    public static final String KEY = "";

    public static String getKey() {
        return KEY;
    }
}
