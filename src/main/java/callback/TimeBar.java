package callback;

/** The seek bar of the player controls; passed to {@link SeekListener} as the scrubbed bar. */
public interface TimeBar {
}
