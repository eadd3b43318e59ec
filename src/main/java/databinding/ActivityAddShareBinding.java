/*
 * Keeps the add-share layout's root and its single button, looked up once when inflate builds the
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Add-share screen: the coming-soon notice and its button. */
public class ActivityAddShareBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView btnOk;

    private ActivityAddShareBinding(View root) {
        rootView = (LinearLayout) root;
        btnOk = rootView.findViewById(R.id.btn_ok);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityAddShareBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is left unattached for the caller to use, for example
        // with setContentView.
        return new ActivityAddShareBinding(inflater.inflate(R.layout.activity_add_share, null, false));
    }
}
