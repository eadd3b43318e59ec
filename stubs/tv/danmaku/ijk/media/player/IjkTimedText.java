// Stand-in for the ijkplayer fork: an in-stream subtitle cue (this player has no text renderer, so none are made).
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private IjkTimedText() {
    }
}
