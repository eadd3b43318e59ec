/*
 * Holds the title, message and hint texts of the AI subtitle loading dialog. inflate builds the
 * LinearLayout root with no parent, and the constructor resolves the three TextViews once.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** AI subtitle loading dialog. */
public class AiLoadingDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final TextView tvHint;

    private AiLoadingDialogBinding(View root) {
        rootView = (LinearLayout) root;
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvMessage = rootView.findViewById(R.id.tv_message);
        tvHint = rootView.findViewById(R.id.tv_hint);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AiLoadingDialogBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root stays detached until the caller adds getRoot somewhere.
        return new AiLoadingDialogBinding(inflater.inflate(R.layout.ai_loading_dialog, null, false));
    }
}
