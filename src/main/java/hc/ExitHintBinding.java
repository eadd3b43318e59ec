package hc;

import android.view.View;
import android.widget.FrameLayout;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** "Press back again to exit" hint of the TV player. */
public class ExitHintBinding implements BaseBinding {
    private final FrameLayout rootView;

    private ExitHintBinding(View root) {
        rootView = (FrameLayout) root;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ExitHintBinding bind(View root) {
        return new ExitHintBinding(root);
    }
}
