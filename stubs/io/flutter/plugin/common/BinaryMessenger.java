// Stand-in for the Flutter embedding: the byte-message pipe between the platform side and Dart.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message on the channel; callback (may be null) gets the reply, or null when no handler answers. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or with null removes) the handler of messages arriving on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
