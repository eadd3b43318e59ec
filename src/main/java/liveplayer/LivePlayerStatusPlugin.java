package liveplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.plugin.common.EventChannel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Tells the Dart side whether the activity that hosts the live player is in the foreground, so the
 * live player can be paused while the app is in the background and resumed when it comes back.
 * Events on "com.syvenor/playerStatus": "resumed" or "paused", the current one as soon as a
 * listener attaches.
 */
public class LivePlayerStatusPlugin implements FlutterPlugin, Application.ActivityLifecycleCallbacks {
    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    public String status;

    public final Activity activity;

    public LivePlayerStatusPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "com.syvenor/playerStatus");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
                if (status != null) {
                    events.success(status);
                }
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        eventChannel.setStreamHandler(null);
        eventSink = null;
    }

    public final void report(Activity a, String newStatus) {
        if (a != activity) {
            return;
        }
        status = newStatus;
        EventChannel.EventSink sink = this.eventSink;
        if (sink != null) {
            sink.success(newStatus);
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        report(a, "resumed");
    }

    @Override
    public void onActivityPaused(Activity a) {
        report(a, "paused");
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
    }
}
