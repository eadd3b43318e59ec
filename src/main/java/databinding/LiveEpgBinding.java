/*
 * Binds an EPG row layout with an icon, time, title and description, and exposes the root a second
 * time as itemContainer.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** EPG programme row of the live side panel. */
public class LiveEpgBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout itemContainer;
    public final ImageView iconView;
    public final TextView timeText;
    public final TextView titleText;
    public final TextView descriptionText;

    private LiveEpgBinding(View root) {
        rootView = (LinearLayout) root;
        // itemContainer is an alias of the root, not a child lookup. Focus or click handlers set
        // on it land on the same LinearLayout that getRoot returns.
        itemContainer = rootView;
        iconView = rootView.findViewById(R.id.icon_view);
        timeText = rootView.findViewById(R.id.time_text);
        titleText = rootView.findViewById(R.id.title_text);
        descriptionText = rootView.findViewById(R.id.description_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveEpgBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params. addView runs only when attachToParent is true, and then
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.live_epg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LiveEpgBinding(root);
    }
}
