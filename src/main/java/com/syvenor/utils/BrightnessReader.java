/*
 * Reads the system screen brightness setting through the content resolver taken at construction,
 * returning 255 when the setting is not found.
 */
package com.syvenor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class BrightnessReader {
    public final ContentResolver contentResolver;

    public int getScreenBrightness() {
        return Settings.System.getInt(contentResolver, "screen_brightness", 255);
    }

    public BrightnessReader(Context context) {
        this.contentResolver = context.getContentResolver();
    }

}
