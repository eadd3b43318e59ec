/*
 * Inflates the feedback dialog and keeps its close and submit buttons, both TextViews, found once
 * by id under a LinearLayout root. inflate passes no parent, so the root comes back detached for
 * the caller to place.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Feedback dialog. */
public class FeedbackBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView closeButton;
    public final TextView submitButton;

    private FeedbackBinding(View root) {
        rootView = (LinearLayout) root;
        closeButton = rootView.findViewById(R.id.close_button);
        submitButton = rootView.findViewById(R.id.submit_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FeedbackBinding inflate(LayoutInflater inflater) {
        return new FeedbackBinding(inflater.inflate(R.layout.feedback, null, false));
    }
}
