package callback;

/** Scrubbing on the player's seek bar. */
public interface SeekListener {
    void onScrubStart(TimeBar timeBar, long position);

    void onScrubMove(TimeBar timeBar, long position);

    void onScrubStop(TimeBar timeBar, long position, boolean canceled);
}
