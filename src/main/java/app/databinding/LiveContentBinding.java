/*
 * Wraps an inflated live_page_footer layout, exposing its channel_list_button text view as b.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Footer of the live page list: the "channel list" button. */
public class LiveContentBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView b;

    private LiveContentBinding(View root) {
        rootView = (FrameLayout) root;
        b = rootView.findViewById(R.id.channel_list_button);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveContentBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout_ attributes of the XML root are dropped, so the container it
        // goes into decides its size.
        return new LiveContentBinding(inflater.inflate(R.layout.live_page_footer, null, false));
    }
}
