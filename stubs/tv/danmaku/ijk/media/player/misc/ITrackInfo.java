// Stand-in for the ijkplayer fork: one track of the media (type 1 audio, 2 video, 3 text).
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int getTrackType();

    int getIndex();

    int getGroupIndex();

    String getLanguage();
}
