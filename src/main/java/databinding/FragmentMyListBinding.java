/*
 * Inflates the My List page and keeps a nested title bar binding and the TvRecyclerView grid. The
 * title bar view is found by id and passed to ItemBadgeBinding.bind in the private constructor;
 * inflate builds layout parameters from the parent and attaches only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** My List page: title bar and the video grid. */
public class FragmentMyListBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ItemBadgeBinding titleBar;
    public final TvRecyclerView recyclerView;

    private FragmentMyListBinding(View root) {
        rootView = (LinearLayout) root;
        // The nested binding is made once here, so titleBar stays tied to this root's view tree.
        titleBar = ItemBadgeBinding.bind(rootView.findViewById(R.id.title_bar));
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentMyListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_my_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentMyListBinding(root);
    }
}
