/*
 * Inflates the live main layout. It binds two tab rows, each with an icon and a text, the menu and
 * channels frames, the navigation and content frames, and an EPG TvRecyclerView. Three fields are
 * aliases rather than lookups: menuPane shares tabMenu, headerView shares tabChannels, and
 * container shares flContent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV side panel: menu / channels tabs, navigation and content panes, EPG. */
public class LiveMainBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout tabMenu;
    public final LinearLayout menuPane;
    public final ImageView ivMenu;
    public final TextView tvMenu;
    public final LinearLayout tabChannels;
    public final LinearLayout headerView;
    public final ImageView ivChannels;
    public final TextView tvChannels;
    public final FrameLayout layoutMenu;
    public final FrameLayout layoutChannels;
    public final FrameLayout flNavigation;
    public final FrameLayout flContent;
    public final FrameLayout container;
    public final TvRecyclerView rvEpg;

    private LiveMainBinding(View root) {
        rootView = (LinearLayout) root;
        tabMenu = rootView.findViewById(R.id.tab_menu);
        // Reading tabMenu here compiles only because the line above assigns it. The alias and the
        // tab are one object.
        menuPane = tabMenu;
        ivMenu = rootView.findViewById(R.id.iv_menu);
        tvMenu = rootView.findViewById(R.id.tv_menu);
        tabChannels = rootView.findViewById(R.id.tab_channels);
        // headerView is the same LinearLayout as tabChannels, so it must stay after that lookup.
        headerView = tabChannels;
        ivChannels = rootView.findViewById(R.id.iv_channels);
        tvChannels = rootView.findViewById(R.id.tv_channels);
        layoutMenu = rootView.findViewById(R.id.layout_menu);
        layoutChannels = rootView.findViewById(R.id.layout_channels);
        flNavigation = rootView.findViewById(R.id.fl_navigation);
        flContent = rootView.findViewById(R.id.fl_content);
        // container and flContent are one FrameLayout, so views placed through either name end up
        // in the same frame.
        container = flContent;
        rvEpg = rootView.findViewById(R.id.rv_epg);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveMainBinding inflate(LayoutInflater inflater) {
        return new LiveMainBinding(inflater.inflate(R.layout.live_main, null, false));
    }
}
