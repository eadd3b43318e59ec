package callback;

/** An episode was chosen on the episodes screen. */
public interface EpisodeSelectListener {
    void onEpisodeSelected(int videoId);
}
