package app.bridge;

import io.flutter.plugin.common.EventChannel;

/**
 * The sink of one event stream while the embedded UI listens to it; null before it listens and
 * after it cancels.
 */
public final class EventSinkHolder {
    public volatile EventChannel.EventSink eventSink;
}
