/*
 * Holds the hero section of the recommendation page. bind wraps an already inflated LinearLayout
 * and resolves the backdrop with its placeholder and loading views. It then resolves the info
 * block (logo, title, rating, certificate, date, runtime, description, audio and subtitle lines,
 * tags and play button), followed by the recent and history rows. RecommendPageBinding creates it
 * from its content view, so this class has no inflate method.
 */
package hc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Hero part of the "For you" page: backdrop, video info, recent and live-history rows. */
public class RecommendContentBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final CustomImageView backdropImage;
    /**
     * Typed as a plain View, so any view type in the layout fits this field.
     */
    public final View placeholderView;
    public final ProgressBar loadingView;
    public final LinearLayout infoLayout;
    public final CustomImageView logoImage;
    public final TextView titleText;
    public final TextView ratingText;
    public final TextView certificateText;
    public final TextView releaseDateText;
    public final TextView runtimeText;
    public final TextView descriptionText;
    public final ImageView audioIcon;
    public final TextView audioList;
    public final ImageView subtitleIcon;
    public final TextView languageHint;
    /**
     * tagList is a plain RecyclerView, while recentList and historyList are TvRecyclerViews;
     * callers must use the matching types.
     */
    public final RecyclerView tagList;
    public final TextView playButton;
    public final TextView recentTitle;
    public final TvRecyclerView recentList;
    public final TextView historyTitle;
    public final TvRecyclerView historyList;

    /**
     * Casting null succeeds, so a null root throws NullPointerException at the first lookup rather
     * than at the cast.
     */
    private RecommendContentBinding(View root) {
        rootView = (LinearLayout) root;
        backdropImage = rootView.findViewById(R.id.backdrop_image);
        placeholderView = rootView.findViewById(R.id.placeholder_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        infoLayout = rootView.findViewById(R.id.info_layout);
        logoImage = rootView.findViewById(R.id.logo_image);
        titleText = rootView.findViewById(R.id.title_text);
        ratingText = rootView.findViewById(R.id.rating_text);
        certificateText = rootView.findViewById(R.id.certificate_text);
        releaseDateText = rootView.findViewById(R.id.release_date_text);
        runtimeText = rootView.findViewById(R.id.runtime_text);
        descriptionText = rootView.findViewById(R.id.description_text);
        audioIcon = rootView.findViewById(R.id.audio_icon);
        audioList = rootView.findViewById(R.id.audio_list);
        subtitleIcon = rootView.findViewById(R.id.subtitle_icon);
        languageHint = rootView.findViewById(R.id.language_hint);
        tagList = rootView.findViewById(R.id.tag_list);
        playButton = rootView.findViewById(R.id.play_button);
        recentTitle = rootView.findViewById(R.id.recent_title);
        recentList = rootView.findViewById(R.id.recent_list);
        historyTitle = rootView.findViewById(R.id.history_title);
        historyList = rootView.findViewById(R.id.history_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Performs no inflation: root must be a view already in place, such as the content view
     * RecommendPageBinding finds.
     */
    public static RecommendContentBinding bind(View root) {
        return new RecommendContentBinding(root);
    }
}
