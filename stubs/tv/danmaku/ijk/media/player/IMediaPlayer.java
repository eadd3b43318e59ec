// Stand-in for the ijkplayer fork: player event codes and the listener the player calls.
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    /** Callbacks arrive on the main thread. */
    interface Listener {
        void onPrepared(IMediaPlayer mp);

        void onCompletion(IMediaPlayer mp);

        boolean onError(IMediaPlayer mp, int what, int extra);

        void onInfo(IMediaPlayer mp, int what, int extra);

        void onLog(IMediaPlayer mp, String message);

        default void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        }

        default void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        }

        default void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }

        default void onBufferingUpdate(IMediaPlayer mp, long bytes) {
        }

        default void onBitrateChange(int height, long bandwidth, long previousBandwidth) {
        }

        default void onAudioTrackSelect(ITrackInfo info) {
        }

        default void onVideoTrackSelect(ITrackInfo info) {
        }

        default void onSubtitleTrackSelect(ITrackInfo info) {
        }
    }
}
