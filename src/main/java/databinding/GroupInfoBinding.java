/*
 * Inflates a channel group row and caches its logo image, name text and count text, found once by
 * id under a LinearLayout root. inflate builds layout parameters from the parent, then adds the
 * row only when attachToParent is true.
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

/** Channel group row. */
public class GroupInfoBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView logoView;
    public final TextView nameText;
    public final TextView countText;

    private GroupInfoBinding(View root) {
        rootView = (LinearLayout) root;
        logoView = rootView.findViewById(R.id.logo_view);
        nameText = rootView.findViewById(R.id.name_text);
        countText = rootView.findViewById(R.id.count_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GroupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.group_info, parent, false);
        if (attachToParent) {
            // Adding manually keeps the row root, not the parent, as the view the binding wraps.
            parent.addView(root);
        }
        return new GroupInfoBinding(root);
    }
}
