/*
 * Inflates the player_view layout and exposes the views a TV player drives: the gesture-aware
 * frame, the video container, subtitle views, play-state icon, loading spinner, title, seek
 * controller and a nested exit-hint binding. Two pairs of fields point at the same objects, so
 * code written against either name reaches one view. The constructor is protected, letting
 * subclasses bind a layout of the same shape.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.ui.player.view.CustomSeekView;
import com.syvenor.view.VideoGestureFrameLayout;

import hc.ExitHintBinding;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.SubtitleView;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** TV player: video container with gestures, subtitles, state icon and control bar. */
public class PlayerViewBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final VideoGestureFrameLayout gestureLayout;
    public final FrameLayout videoContainer;
    public final SubtitleView tvSubtitle;
    public final SubtitleView subtitleView;
    public final TextView subtitleLayer;
    public final ImageView ivPlayState;
    public final ProgressBar loadingView;
    public final TextView tvTitle;
    public final CustomSeekView controllerView;
    public final CustomSeekView seekView;
    public final ExitHintBinding exitHint;

    protected PlayerViewBinding(View root) {
        rootView = (FrameLayout) root;
        gestureLayout = rootView.findViewById(R.id.gesture_layout);
        videoContainer = rootView.findViewById(R.id.video_container);
        tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
        // subtitleView and tvSubtitle are one object; changing either changes the same on-screen
        // view.
        subtitleView = tvSubtitle;
        subtitleLayer = rootView.findViewById(R.id.subtitle_layer);
        ivPlayState = rootView.findViewById(R.id.iv_play_state);
        loadingView = rootView.findViewById(R.id.loading_view);
        tvTitle = rootView.findViewById(R.id.tv_title);
        controllerView = rootView.findViewById(R.id.controller_view);
        // seekView is the same CustomSeekView as controllerView, not a second control.
        seekView = controllerView;
        // The exit_hint view is passed to ExitHintBinding.bind, so the hint's children are reached
        // through exitHint rather than through this class.
        exitHint = ExitHintBinding.bind(rootView.findViewById(R.id.exit_hint));
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PlayerViewBinding inflate(LayoutInflater inflater) {
        return new PlayerViewBinding(inflater.inflate(R.layout.player_view, null, false));
    }
}
