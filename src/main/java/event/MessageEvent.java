package event;

/**
 * Sticky text message: the remaining-membership badge text from CountdownManager (empty clears
 * the badge), also forwarded to the embedded UI's message stream.
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
