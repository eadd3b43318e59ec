/*
 * Gives the feedback screen direct handles to its title, message field and two buttons, bound once
 * by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Feedback screen: the video title, the message field, close and submit. */
public class ActivityFeedbackBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final EditText etContent;
    public final TextView closeButton;
    public final TextView submitButton;

    private ActivityFeedbackBinding(View root) {
        // A root of another type throws ClassCastException here; any id absent from the layout
        // leaves its field null rather than failing.
        rootView = (LinearLayout) root;
        tvTitle = rootView.findViewById(R.id.tv_title);
        etContent = rootView.findViewById(R.id.et_content);
        closeButton = rootView.findViewById(R.id.close_button);
        submitButton = rootView.findViewById(R.id.submit_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFeedbackBinding inflate(LayoutInflater inflater) {
        // Inflated detached from any parent; the caller attaches the root.
        return new ActivityFeedbackBinding(inflater.inflate(R.layout.activity_feedback, null, false));
    }
}
