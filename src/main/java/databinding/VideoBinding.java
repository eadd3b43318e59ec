/*
 * Holds the views of a video poster tile. inflate builds the LinearLayout root and can add it to
 * the parent. The constructor then resolves the poster, rating layout and text, new badge and
 * title once, so a tile is filled through fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Video poster tile. */
public class VideoBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final CustomImageView poster;
    public final LinearLayout ratingLayout;
    public final TextView ratingText;
    public final TextView newBadge;
    public final TextView title;

    private VideoBinding(View root) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        rootView = (LinearLayout) root;
        poster = rootView.findViewById(R.id.poster);
        ratingLayout = rootView.findViewById(R.id.rating_layout);
        ratingText = rootView.findViewById(R.id.rating_text);
        newBadge = rootView.findViewById(R.id.new_badge);
        title = rootView.findViewById(R.id.title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static VideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.video, parent, false);
        // When this is true, parent must be non-null, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return new VideoBinding(root);
    }
}
