/*
 * Inflates the episode list dialog and keeps its TvRecyclerView and close button in final fields
 * found once by id. inflate passes a null parent, so the LinearLayout root returns unattached and
 * its own layout attributes are not applied.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Episode list dialog. */
public class EpisodeListBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TvRecyclerView recyclerView;
    public final TextView closeButton;

    private EpisodeListBinding(View root) {
        rootView = (LinearLayout) root;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EpisodeListBinding inflate(LayoutInflater inflater) {
        return new EpisodeListBinding(inflater.inflate(R.layout.episode_list, null, false));
    }
}
