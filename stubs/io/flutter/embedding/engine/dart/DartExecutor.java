// Stand-in for the Flutter embedding: the engine's message pipe, a loopback between the platform end and a Dart end.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * No Dart program runs here. The platform end (getBinaryMessenger) is what the app's plugins use;
 * the Dart end (getDartMessenger) is for whoever plays the Dart program, e.g. a test. A message
 * sent on one end is delivered, on the main looper, to the handler set for that channel on the
 * other end, and its reply is posted back to the sender's callback.
 */
public class DartExecutor implements BinaryMessenger {
    private final Endpoint platform = new Endpoint();
    private final Endpoint dart = new Endpoint();

    public DartExecutor() {
        platform.peer = dart;
        dart.peer = platform;
    }

    public BinaryMessenger getBinaryMessenger() {
        return platform;
    }

    /** Stand-in only: the Dart end of the pipe. */
    public BinaryMessenger getDartMessenger() {
        return dart;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    private static final class Endpoint implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private Endpoint peer;

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            mainHandler.post(() -> {
                BinaryMessageHandler handler = peer.handlers.get(channel);
                if (handler == null) {
                    if (callback != null) {
                        callback.reply(null);
                    }
                    return;
                }
                AtomicBoolean replied = new AtomicBoolean();
                handler.onMessage(message, reply -> {
                    if (replied.getAndSet(true)) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    if (callback != null) {
                        mainHandler.post(() -> callback.reply(reply));
                    }
                });
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
