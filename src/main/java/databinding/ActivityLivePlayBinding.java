/*
 * Resolves the live player's views once by id: the same player, loading and info fields as the
 * live screen, plus a guide panel with two lists, dayList for days and programList for the
 * programmes. The root is a FrameLayout, so its children are layered on one another in drawing
 * order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live player: the player, its loading and channel info, and the programme guide (days and programmes). */
public class ActivityLivePlayBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final IjkVideoView videoView;
    public final ProgressBar loadingView;
    public final LinearLayout infoPanel;
    public final TextView channelName;
    public final TextView epgText;
    public final LinearLayout epgPanel;
    public final TvRecyclerView dayList;
    public final TvRecyclerView programList;

    private ActivityLivePlayBinding(View root) {
        // Throws ClassCastException unless activity_live_play's top element is a FrameLayout; any
        // absent id leaves its field null.
        rootView = (FrameLayout) root;
        videoView = rootView.findViewById(R.id.video_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        infoPanel = rootView.findViewById(R.id.info_panel);
        channelName = rootView.findViewById(R.id.channel_name);
        epgText = rootView.findViewById(R.id.epg_text);
        epgPanel = rootView.findViewById(R.id.epg_panel);
        dayList = rootView.findViewById(R.id.day_list);
        programList = rootView.findViewById(R.id.program_list);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityLivePlayBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, unattached; the caller attaches the root, for example through
        // setContentView.
        return new ActivityLivePlayBinding(inflater.inflate(R.layout.activity_live_play, null, false));
    }
}
