package callback;

/** Timed callbacks of a playback monitor to the player screen, on the main thread. */
public interface PlaybackListener {
    /** Every second while playing (resync subtitles, remember the position). */
    void onProgressTick();

    /** Every five minutes (report the play state). */
    void onHeartbeat();

    /** Every second, with the current time text. */
    void onStorageTick(String time);
}
