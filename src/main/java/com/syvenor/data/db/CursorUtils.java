/*
 * Static helpers for the database code. callSafely runs a Callable and turns any exception into a
 * logged null result. The column readers fall back to an empty string or zero when the cursor
 * lacks the named column. currentYear returns the current year.
 */
package com.syvenor.data.db;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class CursorUtils {
    public static Object callSafely(Callable callable, String methodName) {
        long startTime = System.currentTimeMillis();
        Object result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            VideoCloudLog.logDebug(methodName + ": " + e.getMessage());
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        return result;
    }

    public static String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, so the method returns an empty string
        // instead of throwing.
        return columnIndex != -1 ? cursor.getString(columnIndex) : "";
    }

    public static int getIntColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
    }

    public static int currentYear() {
        // Formats the current time with the yyyy pattern in Locale.US and parses it back, giving
        // the four-digit year in the default time zone.
        return Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(Long.valueOf(System.currentTimeMillis())));
    }
}
