/*
 * Holds a section title row: inflate builds the FrameLayout root from the title layout, and the
 * constructor looks up its single text view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Section title row. */
public class TitleBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView text;

    private TitleBinding(View root) {
        rootView = (FrameLayout) root;
        text = rootView.findViewById(R.id.text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static TitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets its layout params. Attaching happens
        // separately, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TitleBinding(root);
    }
}
