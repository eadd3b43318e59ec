/*
 * Binds a tile layout with a card frame holding two ShapeableImageViews, placeholder and logo,
 * plus a badge text and a name text. The fields are final and found once in the constructor after
 * inflate builds the tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Recently watched channel tile. */
public class LiveHistoryBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final FrameLayout card;
    public final ShapeableImageView placeholder;
    public final ShapeableImageView logo;
    public final TextView badge;
    public final TextView nameText;

    private LiveHistoryBinding(View root) {
        rootView = (LinearLayout) root;
        card = rootView.findViewById(R.id.card);
        // placeholder and logo are separate views, so showing one does not hide the other. Any
        // swap between them is up to the caller.
        placeholder = rootView.findViewById(R.id.placeholder);
        logo = rootView.findViewById(R.id.logo);
        badge = rootView.findViewById(R.id.badge);
        nameText = rootView.findViewById(R.id.name_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // addView is called only on request and then needs a non-null parent.
        View root = inflater.inflate(R.layout.live_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LiveHistoryBinding(root);
    }
}
