package callback;

import android.view.View;

/** The TV player screen as seen by PlayerController (it also serves its SubtitleController). */
public interface PlayerControlListener extends player.PlayerControlListener {
    void OnBtnAudioClickListener(View button);

    void OnBtnSubtitleClickListener(View button);

    /** The decoder changed: 1 hardware, 0 software. */
    void onDecodeChanged(int decodeType);

    /**
     * Another episode was picked: its video id and sources, the position and duration reached in
     * the episode left, and the saved position of the new one.
     */
    void onSeriesEpisodeChanged(int videoId, String sources, int position, int duration, int savedPosition);

    /** The play sources of the loaded video, as CommonUtils.sourcesToString gives them. */
    void onUrlResolved(String sources);
}
