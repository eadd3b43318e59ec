/*
 * Wraps the dashboard layout so the screen reaches its card list through recyclerView instead of
 * searching the view tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Dashboard screen: the rows of dashboard cards. */
public class ActivityDashboardBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TvRecyclerView recyclerView;

    private ActivityDashboardBinding(View root) {
        // Fails with ClassCastException unless the layout's top element is a LinearLayout; a
        // missing recycler_view id leaves recyclerView null.
        rootView = (LinearLayout) root;
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        return new ActivityDashboardBinding(inflater.inflate(R.layout.activity_dashboard, null, false));
    }
}
