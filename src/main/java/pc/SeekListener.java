package pc;

/** Answer to the "resume from the saved position?" dialog. */
public interface SeekListener {
    /** Resume from pos (ms). */
    void onSeekConfirmed(int pos);

    /** Start from the beginning. */
    void onSeekCancelled();
}
