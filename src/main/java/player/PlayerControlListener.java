package player;

/** The player screen as seen by SubtitleController. */
public interface PlayerControlListener {
    /** The subtitle choice changed: show the subtitle button and resync to the playing position. */
    void onRefreshSubtitleRequested();

    /** Pause playback while a subtitle dialog is open. */
    void onPauseRequested();

    /** Resume playback after a subtitle dialog closed. */
    void onResumeRequested();

    /** Progress of an AI subtitle translation: the subtitle's title and the percentage. */
    void onSubtitleProgress(String title, int progress);
}
