package listener;

/** The phone video screen as seen by VideoController. */
public interface PlayerListener {
    /** Play the episode with this video id. */
    void onEpisodeClick(int videoId);

    /** Rebuild the player, e.g. after the decoder setting changed to the given value. */
    void onPlayerRetry(int hardwareDecode);

    /** The video info is loaded: set up the subtitles for it. */
    void onSubtitleReload();

    /** A finished download of the playing source exists at this path; it is played from there. */
    void onSourceSelected(String path);

    /** The play source is chosen: start it at resumePosition (ms). */
    void onSourceReady(int resumePosition, String source);
}
