/*
 * Inflates the cast member page and caches the app bar, header frame, cover and avatar images,
 * name, job, back icon, toolbar title, known-for label and video list. The private constructor
 * casts the root to CoordinatorLayout and resolves each view once by id; inflate, the sole entry
 * point, supplies a root with no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile cast member page: collapsing header and the list of their videos. */
public class CastAndCrewDetailBinding implements BaseBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBarLayout;
    public final FrameLayout layoutHeader;
    /**
     * ivCover is typed as the project CustomImageView, so the view with this id in the layout must
     * be that class or the assignment throws ClassCastException.
     */
    public final CustomImageView ivCover;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvJob;
    public final ImageView ivBack;
    public final TextView tvToolbarTitle;
    public final TextView tvKnownFor;
    public final RecyclerView rvVideos;

    private CastAndCrewDetailBinding(View root) {
        rootView = (CoordinatorLayout) root;
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        layoutHeader = rootView.findViewById(R.id.layout_header);
        ivCover = rootView.findViewById(R.id.iv_cover);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvName = rootView.findViewById(R.id.tv_name);
        tvJob = rootView.findViewById(R.id.tv_job);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvKnownFor = rootView.findViewById(R.id.tv_known_for);
        rvVideos = rootView.findViewById(R.id.rv_videos);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static CastAndCrewDetailBinding inflate(LayoutInflater inflater) {
        // The returned root is detached and must be set as content or added by the caller before
        // it shows.
        return new CastAndCrewDetailBinding(inflater.inflate(R.layout.cast_and_crew_detail, null, false));
    }
}
