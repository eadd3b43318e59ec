/*
 * Maps language codes to display names for audio and subtitle tracks, using three maps filled from
 * JSON objects sent by the config loader. loadLanguagesAsync parses them on a background thread,
 * so lookups made before it finishes see empty or partial maps. The lookups try exact matches
 * before substring matches. When several entries match, the winner follows ConcurrentHashMap's
 * iteration order, not the JSON order.
 */
package com.syvenor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanguageUtils {

    /**
     * Code-to-name maps. Entries are only ever added, and concurrent maps let the loader thread
     * write while lookups read.
     */
    private final Map<String, String> subtitleLanguages = new ConcurrentHashMap<>();
    private final Map<String, String> subtitleAudio = new ConcurrentHashMap<>();
    private final Map<String, String> audioLanguages = new ConcurrentHashMap<>();

    private LanguageUtils() {
    }

    private static volatile LanguageUtils instance;

    public static LanguageUtils getInstance() {
        if (instance == null) {
            synchronized (LanguageUtils.class) {
                if (instance == null) {
                    instance = new LanguageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Reverse lookup: returns the first code whose name appears in label, ignoring case. For
     * example, with en mapped to English, "English (Stereo)" gives "en". Returns null on null,
     * empty, or no match.
     */
    public String getAudioCode(String label) {
        if (label != null && !label.isEmpty()) {
            for (Map.Entry<String, String> item : audioLanguages.entrySet()) {
                if (label.toLowerCase().contains(item.getValue().toLowerCase())) {
                    return item.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Exact code match first, then any key containing code, so "en" can match "en-US". Falls back
     * to code itself. code must not be null.
     */
    public String getAudioName(String code) {
        for (Map.Entry<String, String> item : audioLanguages.entrySet()) {
            if (item.getKey().equalsIgnoreCase(code)) {
                return item.getValue();
            }
        }
        for (Map.Entry<String, String> item : audioLanguages.entrySet()) {
            if (item.getKey().toLowerCase()
                    .contains(code.toLowerCase())) {
                return item.getValue();
            }
        }
        return code;
    }

    /**
     * Works in three passes: an exact code match ignoring case, then any key containing code with
     * case kept, then any key containing the part before the first hyphen, ignoring case. Example:
     * with only pt mapped, pt-BR fails the first two passes and matches on pt. Unlike
     * getAudioName, it returns an empty string when nothing matches, not the code.
     */
    public String getSubtitleName(String code) {
        if (code != null && !code.isEmpty()) {
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (item.getKey().equalsIgnoreCase(code)) {
                    return item.getValue();
                }
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (item.getKey().contains(code)) {
                    return item.getValue();
                }
            }
            String[] split = code.split("-");
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (item.getKey().toLowerCase().contains(split[0].toLowerCase())) {
                    return item.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Same reverse lookup as getAudioCode, over the subtitle names.
     */
    public String getSubtitleCode(String label) {
        if (label != null && !label.isEmpty()) {
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (label.toLowerCase().contains(item.getValue().toLowerCase())) {
                    return item.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Derives a display name from a subtitle file name by trying patterns from most to least
     * specific. (CC) is appended for closed-caption names. Example: movie_cc.en.srt matches .en.
     * and gives the name mapped for en plus (CC). With no match it returns the name minus its last
     * extension, so subs.srt gives subs. It returns null only for null or empty input.
     */
    public String getSubtitleLabel(String label) {
        if (label != null && !label.isEmpty()) {
            String extra = "";
            if (label.contains("_cc.") || label.contains(".closedcaptions")) {
                extra = "(CC)";
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (label.toLowerCase().contains("." + item.getKey().toLowerCase() + ".")) {
                    return item.getValue() + extra;
                }
            }
            // Here and in the next pass the key is used as stored, so only keys already in
            // lowercase can match the lowercased label.
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (label.toLowerCase().contains("_" + item.getKey() + ".")) {
                    return item.getValue() + extra;
                }
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                // The last extension counts only as a whole code, so "sr" does not take "foo.srt".
                if (label.toLowerCase().contains("." + item.getKey()) && (label.toLowerCase().indexOf("." + item.getKey()) != label.lastIndexOf(".")
                        || label.toLowerCase().endsWith("." + item.getKey()))) {
                    return item.getValue() + extra;
                }
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (label.toLowerCase().contains("_" + item.getKey().toLowerCase())) {
                    return item.getValue() + extra;
                }
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                if (label.toLowerCase().contains("[" + item.getKey().toLowerCase())) {
                    return item.getValue() + extra;
                }
            }
            for (Map.Entry<String, String> item : subtitleLanguages.entrySet()) {
                // Matches a bare code as the whole base name. Example: en.srt passes every earlier
                // test and matches here on en.
                if (label.contains(".") && label.substring(0, label.lastIndexOf(".")).equalsIgnoreCase(item.getKey())) {
                    return item.getValue() + extra;
                }
            }
            if (label.contains(".")) {
                return label.substring(0, label.lastIndexOf("."));
            }
            return label;
        }
        return null;
    }

    /**
     * Merges each non-empty JSON object into its map. A key whose lowercase form is already
     * present keeps its old value. A parse error silently skips the remaining sections, but maps
     * filled before it keep their entries.
     */
    private void loadLanguageMaps(String subtitleLanguagesJson, String audioLanguagesJson, String subtitleAudioJson) {
        try {
            Gson gson = new Gson();
            if (subtitleLanguagesJson != null && !subtitleLanguagesJson.isEmpty()) {
                Map<String, String> map = gson.fromJson(subtitleLanguagesJson, new TypeToken<Map<String, String>>() {
                }.getType());
                for (Map.Entry<String, String> itemVal : map.entrySet()) {
                    if (!subtitleLanguages.containsKey(itemVal.getKey().toLowerCase())) {
                        subtitleLanguages.put(itemVal.getKey(), itemVal.getValue());
                    }
                }
            }
            if (audioLanguagesJson != null && !audioLanguagesJson.isEmpty()) {
                Map<String, String> map = gson.fromJson(audioLanguagesJson, new TypeToken<Map<String, String>>() {
                }.getType());
                for (Map.Entry<String, String> itemVal : map.entrySet()) {
                    if (!audioLanguages.containsKey(itemVal.getKey().toLowerCase())) {
                        audioLanguages.put(itemVal.getKey(), itemVal.getValue());
                    }
                }
            }
            if (subtitleAudioJson != null && !subtitleAudioJson.isEmpty()) {
                Map<String, String> map = gson.fromJson(subtitleAudioJson, new TypeToken<Map<String, String>>() {
                }.getType());
                for (Map.Entry<String, String> itemVal : map.entrySet()) {
                    if (!subtitleAudio.containsKey(itemVal.getKey().toLowerCase())) {
                        subtitleAudio.put(itemVal.getKey(), itemVal.getValue());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void loadLanguagesAsync(String subtitleLanguagesJson, String audioLanguagesJson, String subtitleAudioJson) {
        // Creates a new one-thread executor per call. shutdown lets the queued task run and then
        // ends the thread, so separate calls may run at the same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            loadLanguageMaps(subtitleLanguagesJson, audioLanguagesJson, subtitleAudioJson);
        });
        executor.shutdown();
    }
}
