// Stand-in for Firebase Analytics: records the user id, settings and logged events in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each logged event with its parameters (defaults merged in), in order. */
    public final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    public volatile String userId;
    public volatile boolean collectionEnabled = true;
    private volatile Bundle defaultParameters;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Parameters added to every later event; null clears them. */
    public void setDefaultEventParameters(Bundle parameters) {
        defaultParameters = parameters == null ? null : new Bundle(parameters);
    }

    /** Kept only while collection is enabled. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Bundle event = defaultParameters == null ? new Bundle() : new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        loggedEvents.add(new Pair<>(name, event));
    }
}
