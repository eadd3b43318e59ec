/*
 * Inflates the video list layout and keeps its title, genre and network buttons, grid and empty
 * text in final fields, each found once by id. The private constructor is reached only through
 * inflate, which passes it the detached layout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Filtered video list: title, genre and network buttons, the video grid and its empty text. */
public class ActivityVideoListBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView genreButton;
    public final TextView networkButton;
    public final TvRecyclerView recyclerView;
    public final TextView emptyView;

    private ActivityVideoListBinding(View root) {
        rootView = (LinearLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
        genreButton = rootView.findViewById(R.id.genre_button);
        networkButton = rootView.findViewById(R.id.network_button);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityVideoListBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root comes back unattached and its own layout attributes are
        // left unresolved; the caller must place getRoot() itself.
        return new ActivityVideoListBinding(inflater.inflate(R.layout.activity_video_list, null, false));
    }
}
