/*
 * Inflates the history page layout and keeps its header, three tab labels and content container in
 * final fields, so each view is looked up only once. Instances come only from inflate, which
 * builds the view tree and hands its root to the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** History page: live / series / movie tabs over the tab fragment container. */
public class HistoryPageBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout header;
    public final TextView liveTab;
    public final TextView movieTab;
    public final TextView seriesTab;
    public final FrameLayout container;

    /**
     * The cast throws ClassCastException if the layout root is not a LinearLayout.
     */
    private HistoryPageBinding(View root) {
        rootView = (LinearLayout) root;
        header = rootView.findViewById(R.id.header);
        liveTab = rootView.findViewById(R.id.live_tab);
        movieTab = rootView.findViewById(R.id.movie_tab);
        seriesTab = rootView.findViewById(R.id.series_tab);
        container = rootView.findViewById(R.id.container);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static HistoryPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching still applies the parent's layout params.
        // addView then attaches the view by hand, so parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.history_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new HistoryPageBinding(root);
    }
}
