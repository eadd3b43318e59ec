/*
 * Inflates the confirm dialog and caches its title text plus a left and a right button, each kept
 * both as its FrameLayout container and as its inner label. inflate passes no parent, so the
 * returned LinearLayout root is detached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Confirm dialog: title and two buttons. */
public class ConfirmBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    /**
     * Container and label are separate fields, so click handling can target the frame while text
     * goes to the label.
     */
    public final FrameLayout leftButton;
    public final TextView leftLabel;
    public final FrameLayout rightButton;
    public final TextView rightLabel;

    private ConfirmBinding(View root) {
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        leftButton = rootView.findViewById(R.id.left_button);
        leftLabel = rootView.findViewById(R.id.left_label);
        rightButton = rootView.findViewById(R.id.right_button);
        rightLabel = rootView.findViewById(R.id.right_label);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ConfirmBinding inflate(LayoutInflater inflater) {
        return new ConfirmBinding(inflater.inflate(R.layout.confirm, null, false));
    }
}
