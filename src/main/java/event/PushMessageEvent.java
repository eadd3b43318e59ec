package event;

/** A push message arrived; action is its "type" data value, or null. */
public class PushMessageEvent {
    public final String action;

    public PushMessageEvent(String action) {
        this.action = action;
    }
}
