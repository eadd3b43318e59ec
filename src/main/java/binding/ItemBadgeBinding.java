/*
 * Wraps an already inflated title bar and finds its title text and badge views by id; nothing is
 * inflated here.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.TriangleView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Page title bar with the message badge (included by the side-bar pages). */
public class ItemBadgeBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView titleText;
    public final TextView tvTitle;
    public final TriangleView badgeArrow;
    public final LinearLayout badgeGroup;
    public final TextView badgeText;

    private ItemBadgeBinding(View root) {
        rootView = (LinearLayout) root;
        title = rootView.findViewById(R.id.title_text);
        // titleText and tvTitle are the same TextView as title under other names, so a change
        // through one shows in all three.
        titleText = title;
        tvTitle = title;
        badgeArrow = rootView.findViewById(R.id.badge_arrow);
        badgeGroup = rootView.findViewById(R.id.badge_group);
        badgeText = rootView.findViewById(R.id.badge_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root passed in must be the title bar's LinearLayout itself, or the cast in the
     * constructor fails.
     */
    public static ItemBadgeBinding bind(View root) {
        return new ItemBadgeBinding(root);
    }
}
