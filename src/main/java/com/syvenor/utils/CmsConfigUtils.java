/*
 * Holds two JSON config maps read from files in the app's files directory. saveConfig stores new
 * config text, or falls back to the existing file or the bundled asset. It then reloads configMap
 * and passes its three language sections to LanguageUtils. saveGenre keeps one file mapping each
 * type to its genre data and rewrites it only when that type's entry differs. The getters return
 * the stored value re-serialized as JSON, or an empty string when it is absent or not yet loaded.
 */
package com.syvenor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CmsConfigUtils {

    private static volatile CmsConfigUtils instance;

    private CmsConfigUtils() {
    }

    /**
     * 使用双重校验锁保证函数安全
     */
    public static CmsConfigUtils getInstance() {
        if (instance == null) {
            synchronized (CmsConfigUtils.class) {
                if (instance == null) {
                    instance = new CmsConfigUtils();
                }
            }
        }
        return instance;
    }

    private Map<String, Object> configMap;
    private Map<String, Object> genreMap;

    public String getConfig(String name) {
        if (configMap != null && configMap.containsKey(name)) {
            return new Gson().toJson(configMap.get(name));
        }
        return "";
    }

    public String getGenre(int id) {
        if (genreMap != null && genreMap.containsKey(String.valueOf(id))) {
            return new Gson().toJson(genreMap.get(String.valueOf(id)));
        }
        return "";
    }

    public void saveConfig(String json) {
        File configFile = new File(AppContextHolder.getInstance().getContext().getFilesDir(), "cms_config.json");
        // Empty text, the literal null and {} count as no new config, so the saved file, or
        // failing that the asset, is used instead.
        if (json != null && !json.isEmpty() && !json.equals("null") && !json.equals("{}")) {
            configFile.delete();
            FileUtils.writeFile(configFile, json);
        } else {
            if (!configFile.exists()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_config.json", configFile.getAbsolutePath());
            }
        }
        if (configFile.exists()) {
            String cacheJson = FileUtils.readFile(configFile);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(cacheJson, new TypeToken<Map<String, Object>>() {
            }.getType());
            configMap = map;
            // getConfig re-serializes each value, so the language loader receives JSON text. A
            // missing key yields an empty string, which the loader skips.
            String subtitleLanguagesJson = getConfig("subtitle_language");
            String audioLanguagesJson = getConfig("audio_language");
            String subtitleAudioJson = getConfig("subtitle_audio");
            LanguageUtils.getInstance().loadLanguagesAsync(subtitleLanguagesJson, audioLanguagesJson, subtitleAudioJson);
        }
    }

    public void saveGenre(String json, int type) {
        File genreFile = new File(AppContextHolder.getInstance().getContext().getFilesDir(), "cms_genre.json");
        if (json != null && !json.isEmpty() && !json.equals("null") && !json.equals("{}")) {
            String cacheJson = FileUtils.readFile(genreFile);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(cacheJson, new TypeToken<Map<String, Object>>() {
            }.getType());
            genreMap = map;
            if (genreMap != null && genreMap.containsKey(String.valueOf(type))) {
                // Compares Gson's re-serialization of the stored value with the incoming text, so
                // formatting matters. Parsed as Object, the number 1 becomes 1.0, so a stored
                // [1.0] and an incoming [1] differ and the entry is rewritten.
                if (Objects.equals(new Gson().toJson(genreMap.get(String.valueOf(type))), json)) {
                    return;
                }
                genreMap.put(String.valueOf(type), new Gson().fromJson(json, Object.class));
                FileUtils.writeFile(genreFile, new Gson().toJson(genreMap));
            } else {
                if (genreMap == null) {
                    genreMap = new HashMap<>();
                }
                genreMap.put(String.valueOf(type), new Gson().fromJson(json, Object.class));
                FileUtils.writeFile(genreFile, new Gson().toJson(genreMap));
            }
        } else {
            // With no new genre text, the file is seeded from the asset if needed and genreMap is
            // only reloaded.
            if (!genreFile.exists()) {
                FileUtils.copyAssetToFile(AppContextHolder.getInstance().getContext(), "cms_genre.json", genreFile.getAbsolutePath());
            }
            String cacheJson = FileUtils.readFile(genreFile);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(cacheJson, new TypeToken<Map<String, Object>>() {
            }.getType());
            genreMap = map;
        }
    }
}
