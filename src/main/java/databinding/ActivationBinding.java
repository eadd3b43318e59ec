/*
 * Holds the activation dialog's views, each found once by id at construction, so callers set texts
 * and clicks without further lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Activation / "work on it" dialog. */
public class ActivationBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView leftButton;
    public final FrameLayout rightButton;
    public final TextView rightLabel;

    private ActivationBinding(View root) {
        // The cast throws ClassCastException if the layout's top element is not a LinearLayout;
        // findViewById yields null for an id the layout lacks.
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        messageText = rootView.findViewById(R.id.message_text);
        leftButton = rootView.findViewById(R.id.left_button);
        rightButton = rootView.findViewById(R.id.right_button);
        rightLabel = rootView.findViewById(R.id.right_label);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivationBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and unattached; the caller must place getRoot itself.
        return new ActivationBinding(inflater.inflate(R.layout.activation, null, false));
    }
}
