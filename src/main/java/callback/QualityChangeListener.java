package callback;

/** A quality (play source) was chosen in a quality menu. */
public interface QualityChangeListener {
    void onSourceChanged(String url);
}
