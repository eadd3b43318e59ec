package com.syvenor.ui.player.controller;

import android.view.View;

import com.syvenor.bean.AudioBean;
import com.syvenor.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

/**
 * The audio tracks of the playing media and the choice among them (TV player and phone player).
 * Tracks are read again by refreshTracks once a source is playing. The audio button, when there
 * is one, shows only when there is a choice.
 */
public class AudioTrackController {
    private static final int TRACK_AUDIO = 1;

    private final IjkVideoView videoView;
    private final View btnAudio;
    private final List<ITrackInfo> trackInfos = new ArrayList<>();
    private final List<AudioBean> tracks = new ArrayList<>();
    private int selectedIndex = -1;

    /** btnAudio may be null where the screen has no audio button of its own. */
    public AudioTrackController(IjkVideoView videoView, View btnAudio) {
        this.videoView = videoView;
        this.btnAudio = btnAudio;
    }

    public void refreshTracks() {
        trackInfos.clear();
        tracks.clear();
        selectedIndex = -1;
        int playing = videoView.getSelectedTrack(TRACK_AUDIO);
        int playingGroup = videoView.getSelectedGroupTrack(TRACK_AUDIO);
        List<ITrackInfo> all = videoView.getTrackInfo();
        if (all != null) {
            for (ITrackInfo info : all) {
                if (info.getTrackType() != TRACK_AUDIO) continue;
                String name = info.getLanguage() == null ? null : LanguageUtils.getInstance().getAudioName(info.getLanguage());
                if (name == null || name.isEmpty()) {
                    name = "Audio " + (tracks.size() + 1);
                }
                if (info.getIndex() == playing && info.getGroupIndex() == playingGroup) {
                    selectedIndex = tracks.size();
                }
                trackInfos.add(info);
                tracks.add(new AudioBean(name, info.getIndex(), info.getLanguage(), 0, null));
            }
        }
        if (btnAudio != null) {
            btnAudio.setVisibility(tracks.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public List<AudioBean> getAudioTracks() {
        return new ArrayList<>(tracks);
    }

    public List<String> getTrackNames() {
        List<String> names = new ArrayList<>();
        for (AudioBean track : tracks) {
            names.add(track.getTitle());
        }
        return names;
    }

    /** Position of the playing track in the lists above; -1 when none is known. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Switches the player to the track at index; fromUser is true for a choice made in a menu. */
    public void selectTrack(int index, boolean fromUser) {
        if (index < 0 || index >= trackInfos.size() || index == selectedIndex) {
            return;
        }
        ITrackInfo info = trackInfos.get(index);
        videoView.selectGroupTrack(TRACK_AUDIO, info.getGroupIndex(), info.getIndex());
        selectedIndex = index;
    }

    public void release() {
        trackInfos.clear();
        tracks.clear();
        selectedIndex = -1;
    }
}
