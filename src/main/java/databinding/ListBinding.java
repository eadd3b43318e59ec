/*
 * Inflates the list layout and exposes its TvRecyclerView, footer row and close button. inflate
 * takes no parent, so the root comes back unattached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** List dialog. */
public class ListBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TvRecyclerView recyclerView;
    public final LinearLayout footerView;
    public final TextView closeButton;

    private ListBinding(View root) {
        // The root must be a LinearLayout for this cast.
        rootView = (LinearLayout) root;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        footerView = rootView.findViewById(R.id.footer_view);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ListBinding inflate(LayoutInflater inflater) {
        // With a null parent, the inflater drops the root's layout_ attributes and leaves sizing
        // to whatever container later holds getRoot.
        return new ListBinding(inflater.inflate(R.layout.list, null, false));
    }
}
