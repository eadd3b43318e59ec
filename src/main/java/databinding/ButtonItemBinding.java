/*
 * Inflates a one-text button row under a FrameLayout root and keeps the text view found by id.
 * inflate resolves layout parameters against the given parent, then attaches the row only on
 * request.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Text button row. */
public class ButtonItemBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView buttonText;

    private ButtonItemBinding(View root) {
        rootView = (FrameLayout) root;
        buttonText = rootView.findViewById(R.id.button_text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ButtonItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_item, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent fails here with NullPointerException.
            parent.addView(root);
        }
        return new ButtonItemBinding(root);
    }
}
