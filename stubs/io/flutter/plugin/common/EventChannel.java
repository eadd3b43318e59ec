// Stand-in for the Flutter embedding: named event stream; the Dart side's "listen"/"cancel" calls drive the StreamHandler.
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        final AtomicReference<EventSink> activeSink = new AtomicReference<>();
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            if (call.method.equals("listen")) {
                // A second listen replaces the first stream, which is cancelled.
                if (activeSink.getAndSet(null) != null) {
                    // An exception thrown by onCancel here reaches the messenger, while Flutter's
                    // EventChannel logs it and ignores it.
                    handler.onCancel(null);
                }
                EventSink sink = new EventSink() {
                    @Override
                    public void success(Object event) {
                        if (activeSink.get() == this) {
                            messenger.send(name, codec.encodeSuccessEnvelope(event), null);
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (activeSink.get() == this) {
                            messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                        }
                    }
                };
                activeSink.set(sink);
                try {
                    handler.onListen(call.arguments, sink);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    activeSink.set(null);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else if (call.method.equals("cancel")) {
                if (activeSink.getAndSet(null) != null) {
                    // Flutter turns an exception from onCancel into an error reply, while here the
                    // exception propagates and no reply is sent.
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } else {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                }
            } else {
                reply.reply(null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Sends events to the Dart listener while its stream is active. */
    public interface EventSink {
        /**
         * This sink has no endOfStream, which Flutter's EventSink also offers.
         */
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
