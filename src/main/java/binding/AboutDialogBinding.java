/*
 * Inflates the about dialog layout and looks up its six text views once by id. They are exposed as
 * fields, so callers use them without their own lookups.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** About dialog of the app settings. */
public class AboutDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView logTrigger;
    public final TextView versionText;
    public final TextView dataVersionText;
    public final TextView androidIdText;
    public final TextView checkUpdateButton;
    public final TextView feedbackButton;

    /**
     * The cast needs the layout's root to be a LinearLayout, and each field is null when the
     * layout lacks that id.
     */
    private AboutDialogBinding(View root) {
        rootView = (LinearLayout) root;
        logTrigger = rootView.findViewById(R.id.log_trigger);
        versionText = rootView.findViewById(R.id.version_text);
        dataVersionText = rootView.findViewById(R.id.data_version_text);
        androidIdText = rootView.findViewById(R.id.android_id_text);
        checkUpdateButton = rootView.findViewById(R.id.check_update_button);
        feedbackButton = rootView.findViewById(R.id.feedback_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AboutDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes are not applied until the
        // dialog adds the view.
        return new AboutDialogBinding(inflater.inflate(R.layout.about_dialog, null, false));
    }
}
