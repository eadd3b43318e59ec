/*
 * Inflates the channel search layout and holds its input, the history title and list, and the
 * result title, count and pager.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Channel search pane: input, history and result pages. */
public class LiveSearchBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final EditText searchInput;
    public final TextView historyTitle;
    public final TvRecyclerView historyList;
    /**
     * The result title is a LinearLayout group, not a TextView; resultCount is a separate view
     * found by its own id.
     */
    public final LinearLayout resultTitle;
    public final TextView resultCount;
    public final ViewPager2 resultPager;

    /**
     * The layout's root must be a LinearLayout for this cast; a missing id leaves that field null.
     */
    private LiveSearchBinding(View root) {
        rootView = (LinearLayout) root;
        searchInput = rootView.findViewById(R.id.search_input);
        historyTitle = rootView.findViewById(R.id.history_title);
        historyList = rootView.findViewById(R.id.history_list);
        resultTitle = rootView.findViewById(R.id.result_title);
        resultCount = rootView.findViewById(R.id.result_count);
        resultPager = rootView.findViewById(R.id.result_pager);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveSearchBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the root where it is shown.
        return new LiveSearchBinding(inflater.inflate(R.layout.live_search, null, false));
    }
}
