/*
 * Inflates the live panel's group layout and holds its single ViewPager2 found by id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Group pager of the live TV side panel. */
public class LiveTopBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final ViewPager2 groupPager;

    private LiveTopBinding(View root) {
        rootView = (FrameLayout) root;
        groupPager = rootView.findViewById(R.id.group_pager);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveTopBinding inflate(LayoutInflater inflater) {
        return new LiveTopBinding(inflater.inflate(R.layout.live_top, null, false));
    }
}
