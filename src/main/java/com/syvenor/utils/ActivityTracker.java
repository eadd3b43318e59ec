/*
 * Keeps the activities that currently exist in the application and a count of started activities,
 * once init has registered the single shared instance with the Application. The resumed flag is
 * set by any resume and cleared when the count falls to zero. position is only stored and
 * returned, with -1 as its initial value.
 */
package com.syvenor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static ActivityTracker instance;
    public int position = -1;

    /**
     * Only the first call builds the tracker and registers it for lifecycle callbacks; later calls
     * do nothing, and getInstance returns null until this has run.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new ActivityTracker(application);
        }
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int startedCount;
    public boolean resumed;
    public final List activities = new ArrayList<>();

    public ActivityTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // resumed stays true until the last started activity stops, e.g. start A (1), start B (2),
        // stop A (1) keeps it true, and stop B (0) clears it.
        if (startedCount == 0) {
            resumed = false;
        }
    }
}
