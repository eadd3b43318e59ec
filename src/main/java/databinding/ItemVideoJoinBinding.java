/*
 * Binds a video tile layout: a card frame with a cover image, a rating group with its text, and a
 * title. Every field is final and filled once from the inflated tree, so callers binding many
 * tiles can reuse them without further lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile video tile. */
public class ItemVideoJoinBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final FrameLayout layoutCard;
    public final CustomImageView ivCover;
    public final LinearLayout layoutRating;
    public final TextView tvRating;
    public final TextView tvTitle;

    private ItemVideoJoinBinding(View root) {
        // The root must be a LinearLayout. layoutRating and tvRating are separate fields, so
        // hiding the group and setting its text are independent steps.
        rootView = (LinearLayout) root;
        layoutCard = rootView.findViewById(R.id.layout_card);
        ivCover = rootView.findViewById(R.id.iv_cover);
        layoutRating = rootView.findViewById(R.id.layout_rating);
        tvRating = rootView.findViewById(R.id.tv_rating);
        tvTitle = rootView.findViewById(R.id.tv_title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemVideoJoinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_video_join, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemVideoJoinBinding(root);
    }
}
