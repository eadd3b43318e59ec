/*
 * Sends app events to Firebase Analytics and, for two playback events, to Firestore through
 * FirestoreLogger. logEventOrRoute is the entry point: first_screen_time is stored as a Firestore
 * play record and still logged to analytics, while live_play_first_frame goes only to
 * FirestoreLogger.recordLiveEvent, which calls logEvent itself. Each method returns without doing
 * anything while AppContextHolder has no context. Before logging, each analytics call sets the
 * user id to the device id and enables collection.
 */
package com.syvenor.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Map;

public abstract class AnalyticsReporter {

    public static void logEventOrRoute(String eventName, Map<String, Object> params) {
        if (AppContextHolder.getInstance().getContext() == null) return;

        // This event does not stop here: after the Firestore record it falls through to the
        // analytics branch below. Only the part of duration before the first comma is kept, so
        // "1200,ms" becomes "1200".
        if (eventName.equals("first_screen_time")) {
            FirestoreLogger.recordPlayEvent(
                    String.valueOf(params.get("video_id")),
                    AppContextHolder.getInstance().getDeviceId(),
                    DeviceInfo.getBuildInfo(),
                    String.valueOf(params.get("duration")).split(",")[0],
                    String.valueOf(params.get("imdb_id"))
            );
        }

        if (eventName.equals("live_play_first_frame")) {
            // channel_id must be a decimal integer string, or parseInt throws; this branch skips
            // the extra fields and logEvent, since recordLiveEvent sends the analytics event
            // itself.
            logLivePlayFirstFrame(Integer.parseInt(String.valueOf(params.get("channel_id"))),
                    String.valueOf(params.get("duration")).split(",")[0],
                    String.valueOf(params.get("channel_name"))
            );
        } else {
            // These puts write into the caller's map, so params must be mutable, and any id,
            // version or channelName entry it already holds is overwritten.
            params.put("id", AppContextHolder.getInstance().getDeviceId());
            params.put("version", AppContextHolder.getInstance().getVersion());
            params.put("channelName", AppContextHolder.getInstance().getFlavorName());
            logEvent(eventName, params);
        }
    }

    public static void logLivePlayFirstFrame(int channelId, String firstFrameTime, String channelName) {
        if (AppContextHolder.getInstance().getContext() == null) return;
        FirestoreLogger.recordLiveEvent(
                channelId,
                channelName,
                AppContextHolder.getInstance().getDeviceId(),
                DeviceInfo.getBuildInfo(),
                firstFrameTime
        );
    }

    public static void logEvent(String eventName, Map<String, Object> params) {
        if (AppContextHolder.getInstance().getContext() == null) return;
        AppLogUtils.getInstance().log(eventName + ": " + new Gson().toJson(params));

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());

        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setUserId(AppContextHolder.getInstance().getDeviceId());
        analytics.setDefaultEventParameters(null);

        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value is sent as its toString text, so a null value throws here and the event
            // is not logged.
            bundle.putString(entry.getKey(), entry.getValue().toString());
        }

        analytics.logEvent(eventName, bundle);
    }


    public static void logPlayButtonClick(int videoId) {
        if (AppContextHolder.getInstance().getContext() == null) return;

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());

        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setUserId(AppContextHolder.getInstance().getDeviceId());
        analytics.setDefaultEventParameters(null);

        Bundle bundle = new Bundle();
        // The event carries the current UTC time from DeviceInfo and the video id as text.
        bundle.putString("time", DeviceInfo.getCurrentDateTimeUtc());
        bundle.putString("video_id", String.valueOf(videoId));

        analytics.logEvent("play_button_click", bundle);
    }

    public static void logScreenView(String screenName) {
        if (AppContextHolder.getInstance().getContext() == null) return;

        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
        fa.setUserId(AppContextHolder.getInstance().getDeviceId());
        fa.setAnalyticsCollectionEnabled(true);
        fa.setDefaultEventParameters(null);

        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        fa.logEvent("screen_view", params);
        AppLogUtils.getInstance().log("go screen: " + screenName);
    }
}
