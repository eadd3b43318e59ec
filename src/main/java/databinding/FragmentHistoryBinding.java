/*
 * Inflates a history tab and caches its scroll view, today title and list, earlier title and list,
 * and empty text. All six are found once by id under the FrameLayout root in the private
 * constructor; inflate resolves layout parameters against the parent and attaches only when
 * attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** One history tab: today and earlier lists, or the empty view. */
public class FragmentHistoryBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final NestedScrollView scrollView;
    public final TextView todayTitle;
    /**
     * todayList and earlierList are two separate TvRecyclerView objects with their own titles, so
     * each section is filled and shown independently.
     */
    public final TvRecyclerView todayList;
    public final TextView earlierTitle;
    public final TvRecyclerView earlierList;
    public final TextView emptyView;

    private FragmentHistoryBinding(View root) {
        rootView = (FrameLayout) root;
        scrollView = rootView.findViewById(R.id.scroll_view);
        todayTitle = rootView.findViewById(R.id.today_title);
        todayList = rootView.findViewById(R.id.today_list);
        earlierTitle = rootView.findViewById(R.id.earlier_title);
        earlierList = rootView.findViewById(R.id.earlier_list);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHistoryBinding(root);
    }
}
