package listener;

/** Progress of applying a diff update to the content database. */
public interface DiffListener {
    /** Percentage of the diff lines applied so far. */
    void onProgress(int progress);

    /** Every line of the diff was applied. */
    void onDiffFinished();
}
