/*
 * Inflates the live layout and caches a back button, three TvRecyclerViews for groups, channels
 * and EPG, and an empty-state text. The only factory inflates without a parent, so layout params
 * come from whatever container later receives the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Channel list screen: groups, channels and EPG. */
public class LiveBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView backButton;
    public final TvRecyclerView groupRecycler;
    public final TvRecyclerView channelRecycler;
    public final TextView emptyView;
    public final TvRecyclerView epgRecycler;

    private LiveBinding(View root) {
        // The cast needs a LinearLayout root. Each missing id leaves its field null, and the three
        // recyclers are distinct views.
        rootView = (LinearLayout) root;
        backButton = rootView.findViewById(R.id.back_button);
        groupRecycler = rootView.findViewById(R.id.group_recycler);
        channelRecycler = rootView.findViewById(R.id.channel_recycler);
        emptyView = rootView.findViewById(R.id.empty_view);
        epgRecycler = rootView.findViewById(R.id.epg_recycler);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveBinding inflate(LayoutInflater inflater) {
        return new LiveBinding(inflater.inflate(R.layout.live, null, false));
    }
}
