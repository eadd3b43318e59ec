package event;

/** Result of a content database update: type 2 = new database swapped in, 3 = update failed. */
public class ClearCacheEvent {
    public final int type;

    public ClearCacheEvent(int type) {
        this.type = type;
    }
}
