/*
 * Holds the title, message and confirm views of the AI subtitle generation dialog. inflate builds
 * the LinearLayout root with no parent, and the constructor resolves the three views once.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** AI subtitle generation dialog. */
public class AiGenerateDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final TextView btnConfirm;

    private AiGenerateDialogBinding(View root) {
        rootView = (LinearLayout) root;
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvMessage = rootView.findViewById(R.id.tv_message);
        // btnConfirm is typed as TextView, so the confirm view in the layout must be a TextView or
        // a subclass such as Button, or the inferred cast fails.
        btnConfirm = rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AiGenerateDialogBinding inflate(LayoutInflater inflater) {
        return new AiGenerateDialogBinding(inflater.inflate(R.layout.ai_generate_dialog, null, false));
    }
}
