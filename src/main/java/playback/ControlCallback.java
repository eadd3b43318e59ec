package playback;

/** Playback controls of the phone video screen, driven by PlaybackHelper. */
public interface ControlCallback {
    /** Start playback again from the current source and position. */
    void onPlayerReload();

    void onExit();
}
