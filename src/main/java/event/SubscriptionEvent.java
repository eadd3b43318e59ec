package event;

/** Asks the home shell to switch to the named tab, e.g. "subscription". */
public class SubscriptionEvent {
    public final String tab;

    public SubscriptionEvent(String tab) {
        this.tab = tab;
    }
}
