package com.syvenor.data.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Names of the config files on the server. They are listed in the content database, config
 * content_files: a JSON object from content name (e.g. the platform, "diff") to file name, whose
 * entry "default" is the file used when no name applies.
 */
public class DatabaseUtils {

    public static final String CONFIG_KEY = "content_files";

    public static volatile DatabaseUtils instance;
    public final Context context;

    public DatabaseUtils(Context context) {
        this.context = context;
    }

    public static DatabaseUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseUtils.class) {
                if (instance == null) {
                    instance = new DatabaseUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * File name of the named content, or null when the list has no such entry.
     */
    public String getContentByName(String name) {
        Map<String, String> files = getContentFiles();
        return files == null ? null : files.get(name);
    }

    public String getDefaultContent() {
        return getContentByName("default");
    }

    public final Map<String, String> getContentFiles() {
        String json = DatabaseManager.getInstance(context).getConfigValue(CONFIG_KEY);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
