/*
 * Inflates the item_binding2 layout and exposes a header row, with previous and next buttons
 * around a season label, and a TvRecyclerView below it. The only factory takes no parent, so the
 * returned root is unattached and has no parent-derived layout params.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Season picker dialog. */
public class ItemBinding2 implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout headerView;
    public final TextView previousButton;
    public final TextView seasonText;
    public final TextView nextButton;
    public final TvRecyclerView recyclerView;

    private ItemBinding2(View root) {
        // The cast throws ClassCastException unless the layout root is a LinearLayout.
        rootView = (LinearLayout) root;
        headerView = rootView.findViewById(R.id.header_view);
        previousButton = rootView.findViewById(R.id.previous_button);
        seasonText = rootView.findViewById(R.id.season_text);
        nextButton = rootView.findViewById(R.id.next_button);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemBinding2 inflate(LayoutInflater inflater) {
        // Each call inflates a new view tree, so every instance owns its own separate views.
        return new ItemBinding2(inflater.inflate(R.layout.item_binding2, null, false));
    }
}
