/*
 * Inflates popup_list with no parent and keeps the title TextView and a TvRecyclerView that holds
 * the options, both found once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Option pop-up of the settings page: title and option list. */
public class PopupListBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TvRecyclerView recyclerView;

    private PopupListBinding(View root) {
        rootView = (LinearLayout) root;
        tvTitle = rootView.findViewById(R.id.tv_title);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PopupListBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's layout_width and layout_height are not applied until
        // a caller gives it LayoutParams.
        return new PopupListBinding(inflater.inflate(R.layout.popup_list, null, false));
    }
}
