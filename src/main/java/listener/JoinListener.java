package listener;

/** A related ("more like this") video was chosen. */
public interface JoinListener {
    void onVideoSwitch(int videoId, int sourceType);
}
