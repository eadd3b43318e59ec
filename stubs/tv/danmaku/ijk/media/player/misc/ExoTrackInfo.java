// Stand-in for the ijkplayer fork: a track as type, index in its group, group and name (a language code or a label).
package tv.danmaku.ijk.media.player.misc;

public class ExoTrackInfo implements ITrackInfo {
    private final int trackType;
    private final int index;
    private final int groupIndex;
    private final String name;

    public ExoTrackInfo(int trackType, int index, int groupIndex, String name) {
        this.trackType = trackType;
        this.index = index;
        this.groupIndex = groupIndex;
        this.name = name;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getGroupIndex() {
        return groupIndex;
    }

    @Override
    public String getLanguage() {
        return name;
    }
}
