/*
 * Inflates the update dialog and finds its icon, version and notes texts, the button row and the
 * download progress group by id. Both the button row and the progress group are fields, so a
 * caller can show one group and hide the other.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Update dialog: version, notes, buttons and download progress. */
public class UpdateDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView iconImage;
    public final TextView versionText;
    public final TextView contentText;
    /**
     * Group holding the later button, the divider and the update button; the buttons are
     * FrameLayouts with their texts held as separate fields.
     */
    public final LinearLayout buttonLayout;
    public final FrameLayout laterButton;
    public final TextView laterText;
    /**
     * A plain View used between the two buttons, so it is typed as View.
     */
    public final View buttonDivider;
    public final FrameLayout updateButton;
    public final TextView updateText;
    /**
     * Group holding the progress bar and its text.
     */
    public final LinearLayout progressLayout;
    public final ProgressBar progressBar;
    public final TextView progressText;

    private UpdateDialogBinding(View root) {
        rootView = (LinearLayout) root;
        iconImage = rootView.findViewById(R.id.icon_image);
        versionText = rootView.findViewById(R.id.version_text);
        contentText = rootView.findViewById(R.id.content_text);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        laterButton = rootView.findViewById(R.id.later_button);
        laterText = rootView.findViewById(R.id.later_text);
        buttonDivider = rootView.findViewById(R.id.button_divider);
        updateButton = rootView.findViewById(R.id.update_button);
        updateText = rootView.findViewById(R.id.update_text);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressText = rootView.findViewById(R.id.progress_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static UpdateDialogBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the root to the dialog.
        return new UpdateDialogBinding(inflater.inflate(R.layout.update_dialog, null, false));
    }
}
