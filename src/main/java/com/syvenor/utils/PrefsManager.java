/*
 * Wraps one SharedPreferences file behind a process-wide instance. It stores primitives and
 * strings directly, and stores objects and lists as Gson JSON strings that it parses back on read.
 * init must run before any other method, because preferences and editor stay null until then.
 * Every put goes through the same editor and commits synchronously, while remove2 uses a fresh
 * editor and apply.
 */
package com.syvenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences Manager
 * Singleton pattern for SharedPreferences operations
 */
public class PrefsManager {

    private static volatile PrefsManager instance;
    private SharedPreferences preferences;
    /**
     * Created once in init and reused by every put, so edits from different calls go through this
     * single editor.
     */
    private SharedPreferences.Editor editor;

    /**
     * Get singleton instance (double-checked locking)
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize SharedPreferences
     */
    public void init(Context context) {
        // All keys live in the private preferences file named here.
        preferences = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE
        );
        editor = preferences.edit();
    }

    /**
     * Store Boolean value
     */
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * Get Boolean value
     */
    public boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Store Integer value
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Get Integer value
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Store String value
     */
    public void putString(String key, String value) {
        // A null key is dropped silently, and nothing is written.
        if (key == null) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get String value
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Remove value by key
     */
    public void remove2(String key) {
        // A new editor with apply schedules the removal asynchronously, unlike the committed puts.
        preferences.edit().remove(key).apply();
    }

    /**
     * Store object as JSON string
     */
    public void putObject(String key, Object value) {
        Gson gson = new Gson();
        // Gson turns a null value into the text "null", which getObject reads back as absent.
        String jsonValue = gson.toJson(value);
        editor.putString(key, jsonValue);
        editor.commit();
    }

    /**
     * Get object from JSON string
     */
    public <T> T getObject(String key, Class<T> objectClass) {
        String json = preferences.getString(key, null);
        // An absent key, the literal "null" or an empty string all return null without calling
        // Gson.
        if (json == null || json.equals("null") || json.equals("")) {
            return null;
        }
        return new Gson().fromJson(json, objectClass);
    }

    /**
     * Store list as JSON string
     */
    public void putList(String key, List<?> dataList) {
        Gson gson = new Gson();
        String jsonList = gson.toJson(dataList);
        editor.putString(key, jsonList);
        editor.commit();
    }

    /**
     * Get list from JSON string
     */
    public <T> List<T> getList(String key, Class<T> entityClass) {
        List<T> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        // A missing key yields a new empty list; any stored string is passed to parseList.
        if (json == null) {
            return list;
        }
        return parseList(json, entityClass);
    }

    /**
     * Parse JSON array string to list
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // Empty or "null" input gives an empty list. Other input must be a JSON array, or
        // getAsJsonArray throws.
        if (json != null && json.length() > 0 && !json.equals("null")) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(json).getAsJsonArray();
            for (JsonElement element : array) {
                // Each element is deserialized into clazz separately, so the list keeps the
                // element type that was passed in.
                list.add(gson.fromJson(element, clazz));
            }
        }
        return list;
    }
}
