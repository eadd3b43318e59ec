/*
 * Stores search, live-play and video-play records in Cloud Firestore. Play and live records go
 * through saveEventWithTime, which writes a server timestamp to the shared timestamps/current_time
 * document, reads it back and names the event document after that server time; if the write or
 * read fails, or the document is missing, the record is stored under the device-time id built by
 * the caller. Search records are written directly, keyed by the search text. Each record method
 * catches exceptions thrown while building or starting the write and only logs them.
 */
package com.syvenor.utils;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public abstract class FirestoreLogger {

    // Reads back the stored server time and uses it (formatted in UTC) as the document id's prefix
    private static void fetchServerTimeAndSave(FirebaseFirestore db, String collectionName, String documentId,
                                               Map<String, Object> eventData) {
        // Runs only after the server_time write succeeded, so the read normally returns a time set
        // by the Firestore server rather than by the device clock.
        db.collection("timestamps")
                .document("current_time")
                .get()
                .addOnSuccessListener((DocumentSnapshot snapshot) -> {
                    if (snapshot != null && snapshot.exists()) {
                        Timestamp serverTimestamp = snapshot.getTimestamp("server_time");
                        if (serverTimestamp != null) {
                            Date serverDate = serverTimestamp.toDate();

                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            // UTC makes the id independent of the device time zone; the random
                            // suffix keeps two events in the same second in separate documents.
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String finalDateTime = dateFormat.format(serverDate);

                            // serverTime is a sentinel filled in by the server, added to the
                            // caller's map, so the stored event carries a server timestamp beside
                            // its id prefix.
                            eventData.put("serverTime", FieldValue.serverTimestamp());
                            db.collection(collectionName)
                                    .document(finalDateTime + "_" + UUID.randomUUID())
                                    .set(eventData);
                        }
                    } else {
                        // The fallback id is the one the record methods pass: the device-side
                        // UTC time string with a random suffix.
                        db.collection(collectionName)
                                .document(documentId)
                                .set(eventData);
                    }
                })
                .addOnFailureListener((Exception e) -> {
                    // A failed read is logged, and the event is stored under the caller's fallback
                    // id.
                    AppLogUtils.getInstance().log("firestore_timestamp_error: " + e.getMessage());
                    db.collection(collectionName)
                            .document(documentId)
                            .set(eventData);
                });
    }

    // Writes the server time first; on failure the event is stored under the given document id
    public static void saveEventWithTime(String collectionName, Map<String, Object> eventData, String documentId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> timeData = new HashMap<>();
        timeData.put("server_time", FieldValue.serverTimestamp());

        // Every event writes to the same shared document, so events saved close together each read
        // whatever server_time was stored last when their own read runs.
        db.collection("timestamps")
                .document("current_time")
                .set(timeData)
                .addOnSuccessListener((Void aVoid) -> fetchServerTimeAndSave(db, collectionName, documentId, eventData))
                .addOnFailureListener((Exception e) -> db.collection(collectionName)
                        .document(documentId)
                        .set(eventData));
    }

    /**
     * Search records skip the server-time step; updateAt and localDateTime come from DeviceInfo's
     * UTC and local time readers.
     */
    public static void recordSearch(String key) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("searchKey", key);
            data.put("updateAt", DeviceInfo.getCurrentDateTimeUtc());
            data.put("localDateTime", DeviceInfo.getCurrentDateTime());
            data.put("searchType", 1);
            data.put("appVersion", AppContextHolder.getInstance().getVersion());
            // On phones the flavor is reported with a "_mobile" suffix, e.g. flavor x becomes
            // x_mobile.
            data.put("flavorName", SettingsManager.getInstance().isPhone ? AppContextHolder.getInstance().getFlavorName() + "_mobile" :
                    AppContextHolder.getInstance().getFlavorName());
            // The key itself is the document id, so the same key always addresses the same
            // document; a '/' in the key is replaced so it cannot add path segments.
            FirebaseFirestore.getInstance()
                    .collection("searchHistory")
                    .document(key.replace("/", "%2F"))
                    .set(data);
            // set only starts an asynchronous write, so this log line and the catch below cover
            // building the record, not whether Firestore stored it.
            AppLogUtils.getInstance().log("firestore_search: " + new Gson().toJson(data));
        } catch (Exception e) {
            AppLogUtils.getInstance().log("firestore_search_error: " + e.getMessage());
        }
    }

    /**
     * Builds one live first-frame record, sends it to analytics, then saves it to the live
     * collection through the server-time step.
     */
    public static void recordLiveEvent(int channelId, String channelName, String userId, String deviceInfo,
                                       String firstFrameTime) {
        try {
            // Taken once so that updateAt is the fallback document id's prefix.
            String currentTime = DeviceInfo.getCurrentDateTimeUtc();
            String mac = NetworkUtils.getWifiMacAddress();
            Map<String, Object> data = new HashMap<>();
            data.put("userId", userId);
            data.put("channelId", channelId);
            data.put("updateAt", currentTime);
            data.put("macAddress", mac);
            data.put("channelName", channelName);
            data.put("deviceType", SettingsManager.getInstance().getDeviceType());
            data.put("flavorName", SettingsManager.getInstance().isPhone ? AppContextHolder.getInstance().getFlavorName() + "_mobile" :
                    AppContextHolder.getInstance().getFlavorName());
            data.put("localDateTime", DeviceInfo.getCurrentDateTime());
            // locale is the stored sp_language preference, empty when none has been saved.
            data.put("locale", PrefsManager.getInstance().getString("sp_language", ""));
            data.put("firstFrame", firstFrameTime);
            data.put("device", deviceInfo);
            data.put("appVersion", AppContextHolder.getInstance().getVersion());

            // Runs before saveEventWithTime, so the analytics copy has no serverTime; logEvent
            // stringifies every value, so a null field throws, which is only logged here.
            try {
                AnalyticsReporter.logEvent("live_play_first_frame", data);
            } catch (Exception e) {
                AppLogUtils.getInstance().log("firestore_live_error: " + e.getMessage());
            }
            saveEventWithTime("live", data, currentTime + "_" + UUID.randomUUID());
        } catch (Exception e) {
            AppLogUtils.getInstance().log("firestore_live_error: " + e.getMessage());
        }
    }

    /**
     * Builds the same record as recordLiveEvent but keyed by video and IMDb id and saved to the
     * play collection; no analytics call is made here.
     */
    public static void recordPlayEvent(String videoId, String userId, String deviceInfo, String firstFrameTime,
                                       String imdbId) {
        try {
            String currentTime = DeviceInfo.getCurrentDateTimeUtc();
            String mac = NetworkUtils.getWifiMacAddress();
            Map<String, Object> data = new HashMap<>();
            data.put("userId", userId);
            data.put("videoId", videoId);
            data.put("imdbId", imdbId);
            data.put("updateAt", currentTime);
            data.put("macAddress", mac);
            data.put("deviceType", SettingsManager.getInstance().getDeviceType());
            data.put("flavorName", SettingsManager.getInstance().isPhone ? AppContextHolder.getInstance().getFlavorName() + "_mobile" :
                    AppContextHolder.getInstance().getFlavorName());
            data.put("localDateTime", DeviceInfo.getCurrentDateTime());
            data.put("locale", PrefsManager.getInstance().getString("sp_language", ""));
            data.put("firstFrame", firstFrameTime);
            data.put("device", deviceInfo);
            data.put("appVersion", AppContextHolder.getInstance().getVersion());

            // Logged as JSON before the save starts, so the log shows the record without
            // serverTime.
            AppLogUtils.getInstance().log("firestore_play: " + new Gson().toJson(data));
            saveEventWithTime("play", data, currentTime + "_" + UUID.randomUUID());
        } catch (Exception e) {
            AppLogUtils.getInstance().log("firestore_play_error:  " + e.getMessage());
        }
    }
}
