package callback;

import com.syvenor.data.db.entity.CmsLiveChannel;

/** The live player behind the in-player live menu. */
public interface LiveCallback {
    void playChannel(CmsLiveChannel channel);

    /** The next key was pressed in the channel list. */
    void onNextKey();

    void hideMenu();

    /** The live subtitle switch ("sp_live_subtitle_enable") changed. */
    void onSubtitleChanged();

    /** The video ratio ("sp_live_video_ratio") changed to this resize mode. */
    void onVideoRatioChanged(int ratio);
}
