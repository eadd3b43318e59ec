/*
 * Inflates a dashboard card and caches its round card frame, background, icon, title, count,
 * update-time row and text, and overlay. The private constructor finds all eight once by id under
 * the FrameLayout root; inflate resolves layout parameters against the parent and adds the card
 * only when attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.RoundFrameLayout;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Dashboard card: background, icon, title, count and last-update time. */
public class DashboardItemBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final RoundFrameLayout cardView;
    /**
     * backgroundView and overlay are typed as plain View, so any view class in the layout fits
     * these fields.
     */
    public final View backgroundView;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView countText;
    /**
     * updateTimeContainer and updateTimeText are separate fields, so the row and its text can be
     * reached independently.
     */
    public final LinearLayout updateTimeContainer;
    public final TextView updateTimeText;
    public final View overlay;

    private DashboardItemBinding(View root) {
        rootView = (FrameLayout) root;
        cardView = rootView.findViewById(R.id.card_view);
        backgroundView = rootView.findViewById(R.id.background_view);
        iconImage = rootView.findViewById(R.id.icon_image);
        titleText = rootView.findViewById(R.id.title_text);
        countText = rootView.findViewById(R.id.count_text);
        updateTimeContainer = rootView.findViewById(R.id.update_time_container);
        updateTimeText = rootView.findViewById(R.id.update_time_text);
        overlay = rootView.findViewById(R.id.overlay);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dashboard_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DashboardItemBinding(root);
    }
}
