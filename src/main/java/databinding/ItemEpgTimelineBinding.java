/*
 * Binds an EPG timeline row with an icon, a time text and a title text. It has the same fields as
 * the detail row, minus the description and divider.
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

/** EPG timeline row. */
public class ItemEpgTimelineBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView iconImage;
    public final TextView timeText;
    public final TextView titleText;

    private ItemEpgTimelineBinding(View root) {
        // The cast requires a LinearLayout root. Each lookup yields null if its id is absent.
        rootView = (LinearLayout) root;
        iconImage = rootView.findViewById(R.id.icon_image);
        timeText = rootView.findViewById(R.id.time_text);
        titleText = rootView.findViewById(R.id.title_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemEpgTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation uses parent only for layout params. Attaching happens through addView when
        // asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_epg_timeline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemEpgTimelineBinding(root);
    }
}
