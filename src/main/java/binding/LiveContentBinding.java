/*
 * Inflates the live panel's channel layout and holds its single ViewPager2 found by id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Channel pager of the live TV side panel. */
public class LiveContentBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final ViewPager2 channelPager;

    private LiveContentBinding(View root) {
        rootView = (FrameLayout) root;
        // Null if the layout has no view with this id.
        channelPager = rootView.findViewById(R.id.channel_pager);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveContentBinding inflate(LayoutInflater inflater) {
        return new LiveContentBinding(inflater.inflate(R.layout.live_content, null, false));
    }
}
