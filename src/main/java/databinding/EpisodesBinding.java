/*
 * Inflates the episode screen and caches its back icon, season area, season button and label,
 * range list and episode list. All six are found once by id in the private constructor; inflate
 * supplies the root with no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile episode list screen: season picker, episode ranges and episodes. */
public class EpisodesBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final LinearLayout layoutSeasons;
    public final LinearLayout btnSeason;
    /**
     * tvSeason and btnSeason are distinct fields, so the button's label can be changed without
     * touching the button view.
     */
    public final TextView tvSeason;
    public final RecyclerView rvRanges;
    public final RecyclerView rvEpisodes;

    private EpisodesBinding(View root) {
        rootView = (LinearLayout) root;
        ivBack = rootView.findViewById(R.id.iv_back);
        layoutSeasons = rootView.findViewById(R.id.layout_seasons);
        btnSeason = rootView.findViewById(R.id.btn_season);
        tvSeason = rootView.findViewById(R.id.tv_season);
        rvRanges = rootView.findViewById(R.id.rv_ranges);
        rvEpisodes = rootView.findViewById(R.id.rv_episodes);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EpisodesBinding inflate(LayoutInflater inflater) {
        // The caller must place the detached root itself.
        return new EpisodesBinding(inflater.inflate(R.layout.episodes, null, false));
    }
}
