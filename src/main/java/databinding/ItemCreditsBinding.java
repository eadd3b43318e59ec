/*
 * Binds a credit tile layout and holds its head image and its name and role texts in final fields
 * set during construction.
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

/** Cast member tile. */
public class ItemCreditsBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivHead;
    public final TextView tvName;
    public final TextView tvRole;

    private ItemCreditsBinding(View root) {
        // Roots that are not a LinearLayout fail this cast. Ids missing from the layout give null
        // fields.
        rootView = (LinearLayout) root;
        ivHead = rootView.findViewById(R.id.iv_head);
        tvName = rootView.findViewById(R.id.tv_name);
        tvRole = rootView.findViewById(R.id.tv_role);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemCreditsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. The view joins parent only when attachToParent is
        // true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.item_credits, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemCreditsBinding(root);
    }
}
