/*
 * Inflates settings_panel with no parent and exposes four entries: ratio, subtitle, refresh and
 * clear-recent. Each entry is a LinearLayout row with a trailing arrow; the ratio and subtitle
 * rows also have a separate TextView, while refresh and clear-recent have only the arrow.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV settings pane. */
public class SettingsPanelBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout itemRatio;
    public final TextView tvRatio;
    /**
     * All four arrow fields are typed TextView, so only TextView members reach them without a
     * cast.
     */
    public final TextView ivArrowRatio;
    public final LinearLayout itemSubtitle;
    public final TextView tvSubtitle;
    public final TextView ivArrowSubtitle;
    public final LinearLayout itemRefresh;
    public final TextView ivArrowRefresh;
    public final LinearLayout itemClearRecent;
    public final TextView ivArrowClear;

    private SettingsPanelBinding(View root) {
        // Throws ClassCastException if the top element is not a LinearLayout; every lookup below
        // searches only beneath this root.
        rootView = (LinearLayout) root;
        itemRatio = rootView.findViewById(R.id.item_ratio);
        tvRatio = rootView.findViewById(R.id.tv_ratio);
        ivArrowRatio = rootView.findViewById(R.id.iv_arrow_ratio);
        itemSubtitle = rootView.findViewById(R.id.item_subtitle);
        tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
        ivArrowSubtitle = rootView.findViewById(R.id.iv_arrow_subtitle);
        itemRefresh = rootView.findViewById(R.id.item_refresh);
        ivArrowRefresh = rootView.findViewById(R.id.iv_arrow_refresh);
        itemClearRecent = rootView.findViewById(R.id.item_clear_recent);
        ivArrowClear = rootView.findViewById(R.id.iv_arrow_clear);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsPanelBinding inflate(LayoutInflater inflater) {
        return new SettingsPanelBinding(inflater.inflate(R.layout.settings_panel, null, false));
    }
}
