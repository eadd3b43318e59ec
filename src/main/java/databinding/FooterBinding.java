/*
 * Inflates a list footer whose FrameLayout root has no child fields. The one-argument inflate
 * forwards to the three-argument form with a null parent and no attaching, so the null parent
 * never reaches addView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Loading footer of a list. */
public class FooterBinding implements BaseBinding {
    private final FrameLayout rootView;

    private FooterBinding(View root) {
        rootView = (FrameLayout) root;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Given a parent, inflation builds the root's layout parameters from it before any optional
     * attach.
     */
    public static FooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FooterBinding(root);
    }
}
