/*
 * Binds an option row layout with a name text, an ivAi text view and a check image. Each is found
 * once in the constructor.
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

/** Track option row: name, AI badge and check icon. */
public class ItemOptionBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvName;
    public final TextView ivAi;
    public final ImageView ivCheck;

    private ItemOptionBinding(View root) {
        rootView = (LinearLayout) root;
        tvName = rootView.findViewById(R.id.tv_name);
        // ivAi is declared as TextView, so the layout must put that id on a TextView or a
        // subclass, or the assignment throws ClassCastException.
        ivAi = rootView.findViewById(R.id.iv_ai);
        ivCheck = rootView.findViewById(R.id.iv_check);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent provides layout params, and addView runs only on request.
        View root = inflater.inflate(R.layout.item_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemOptionBinding(root);
    }
}
