/*
 * Gives the live TV screen direct handles to its IjkVideoView player, loading indicator, info
 * fields and menu container, all found once by id when inflate runs. The root is a FrameLayout,
 * whose children are drawn in order over one another.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV screen: the player, its loading and channel info, and the container of the live menu. */
public class ActivityLiveBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final IjkVideoView videoView;
    public final ProgressBar loadingView;
    public final LinearLayout infoPanel;
    public final TextView channelName;
    public final TextView epgText;
    public final FrameLayout menuContainer;

    private ActivityLiveBinding(View root) {
        // Throws ClassCastException unless activity_live's root is a FrameLayout; absent ids leave
        // their fields null.
        rootView = (FrameLayout) root;
        videoView = rootView.findViewById(R.id.video_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        infoPanel = rootView.findViewById(R.id.info_panel);
        channelName = rootView.findViewById(R.id.channel_name);
        epgText = rootView.findViewById(R.id.epg_text);
        menuContainer = rootView.findViewById(R.id.menu_container);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityLiveBinding inflate(LayoutInflater inflater) {
        // Left without a parent; the caller installs the root.
        return new ActivityLiveBinding(inflater.inflate(R.layout.activity_live, null, false));
    }
}
