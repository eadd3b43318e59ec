/*
 * Holds the search page views. inflate builds the LinearLayout root. The constructor resolves the
 * input container and QR image, followed by a horizontal scroll view and the history, suggestion,
 * tag, empty-result and result-grid views.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Search page: keyboard and QR code, then history, suggestions, tags and results side by side. */
public class SearchResultBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * Only the container is exposed; this binding holds no field for any input view inside it.
     */
    public final FrameLayout inputContainer;
    public final ImageView qrCodeImage;
    public final HorizontalScrollView resultScrollView;
    /**
     * History, suggestion and empty-result parts each have their own LinearLayout field besides
     * their list or text views, so a whole part can be shown or hidden through one field.
     */
    public final LinearLayout historyLayout;
    public final TextView historyTitle;
    public final TextView clearHistoryButton;
    /**
     * historyRecyclerView is a plain RecyclerView, while the suggestion, tag and result lists are
     * TvRecyclerViews.
     */
    public final RecyclerView historyRecyclerView;
    public final LinearLayout suggestionLayout;
    public final TvRecyclerView suggestionRecyclerView;
    public final TvRecyclerView tagListView;
    public final LinearLayout emptyResultLayout;
    public final TextView emptyHintText;
    public final TvRecyclerView videoGridView;

    private SearchResultBinding(View root) {
        rootView = (LinearLayout) root;
        inputContainer = rootView.findViewById(R.id.input_container);
        qrCodeImage = rootView.findViewById(R.id.qr_code_image);
        resultScrollView = rootView.findViewById(R.id.result_scroll_view);
        historyLayout = rootView.findViewById(R.id.history_layout);
        historyTitle = rootView.findViewById(R.id.history_title);
        clearHistoryButton = rootView.findViewById(R.id.clear_history_button);
        historyRecyclerView = rootView.findViewById(R.id.history_recycler_view);
        suggestionLayout = rootView.findViewById(R.id.suggestion_layout);
        suggestionRecyclerView = rootView.findViewById(R.id.suggestion_recycler_view);
        tagListView = rootView.findViewById(R.id.tag_list_view);
        emptyResultLayout = rootView.findViewById(R.id.empty_result_layout);
        emptyHintText = rootView.findViewById(R.id.empty_hint_text);
        videoGridView = rootView.findViewById(R.id.video_grid_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent without attaching, then adds the root only when attachToParent is
     * true; parent must be non-null in that case.
     */
    public static SearchResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SearchResultBinding(root);
    }
}
