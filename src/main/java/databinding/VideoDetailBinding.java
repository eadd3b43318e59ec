/*
 * Resolves every view of the mobile video detail screen in one pass. The constructor takes an
 * already inflated LinearLayout root and fills one final field per view: header, player surface
 * and overlays, lock overlay, scrolling content with metadata and action buttons, download state,
 * episodes, cast and similar lists. Several views are reachable under two fields, a descriptive
 * one and a one-letter one, both holding the same object. There is no inflate method, so a
 * subclass or code in this package supplies the root.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.mobile.view.VideoDetailControl;
import com.syvenor.mobile.view.VideoDetailFullControl;
import com.syvenor.view.VideoGestureFrameLayout;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;
import tv.danmaku.ijk.media.player.ui.subtitleconverter.SubtitleView;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile video detail: player with its controls, header, actions, episodes, cast and similar videos. The one-letter fields are the names VideoDetailActivity uses (see StringRepeater). */
public class VideoDetailBinding implements BaseBinding {
    /**
     * The root given to the constructor, returned unchanged by every getRoot call.
     */
    private final LinearLayout rootView;
    public final LinearLayout headerLayout;
    /**
     * A, Y, a0, d0, H, d, e, v, s and r are each copied from their descriptive counterpart rather
     * than looked up again, so each pair is one instance. Visibility or listeners set through one
     * name show through the other.
     */
    public final LinearLayout A;
    /**
     * W, b, i, h, V, B, c, l, G, w, n, z and m have no descriptive twin; each is looked up
     * directly by its own id.
     */
    public final FrameLayout W;
    public final ImageView b;
    public final TextView i;
    public final TextView homeText;
    public final ImageView h;
    public final VideoGestureFrameLayout playerLayout;
    public final VideoGestureFrameLayout Y;
    public final FrameLayout playerContainer;
    public final FrameLayout a0;
    public final IjkVideoView videoView;
    public final IjkVideoView d0;
    public final SubtitleView subtitleText;
    public final SubtitleView H;
    public final TextView V;
    public final ProgressBar B;
    public final VideoDetailControl detailControl;
    public final VideoDetailControl d;
    public final VideoDetailFullControl fullControl;
    public final VideoDetailFullControl e;
    public final LinearLayout lockLayout;
    public final TextView lockTopText;
    public final TextView c;
    public final TextView lockBottomText;
    public final NestedScrollView contentLayout;
    public final NestedScrollView v;
    public final TextView titleText;
    public final TextView yearText;
    public final TextView certificateText;
    public final TextView runtimeText;
    public final TextView ratingText;
    public final ImageView imdbImage;
    public final TextView l;
    public final TextView descriptionText;
    public final LinearLayout G;
    public final LinearLayout w;
    public final ImageView n;
    public final TextView myListText;
    public final LinearLayout z;
    public final TextView shareText;
    public final LinearLayout m;
    public final TextView feedbackText;
    public final LinearLayout downloadButton;
    public final LinearLayout s;
    public final LinearLayout r;
    public final ImageView downloadIcon;
    public final TextView downloadText;
    public final ImageView downloadStateIcon;
    public final LinearLayout downloadProgressLayout;
    public final TextView fileNameText;
    public final TextView fileSizeText;
    public final ProgressBar downloadProgress;
    public final LinearLayout episodeSection;
    public final LinearLayout seasonSelector;
    public final TextView seasonText;
    public final TextView seasonArrow;
    public final TextView episodeCountText;
    public final TextView episodeSelector;
    public final RecyclerView episodeList;
    public final TextView castTitle;
    public final RecyclerView castList;
    public final TextView similarText;
    public final RecyclerView similarList;

    /**
     * Protected, so only subclasses and classes in this package can build the binding. root must
     * already be inflated and must be a LinearLayout. findViewById returns null for an id missing
     * from the tree, and that field then stays null for the binding's lifetime.
     */
    protected VideoDetailBinding(View root) {
        rootView = (LinearLayout) root;
        headerLayout = rootView.findViewById(R.id.header_layout);
        // Each alias line must follow the lookup it copies; reading a blank final field before it
        // is assigned does not compile.
        A = headerLayout;
        W = rootView.findViewById(R.id.back_button);
        b = rootView.findViewById(R.id.back_arrow);
        i = rootView.findViewById(R.id.exit_button);
        homeText = rootView.findViewById(R.id.home_text);
        h = rootView.findViewById(R.id.airplay_button);
        playerLayout = rootView.findViewById(R.id.player_layout);
        Y = playerLayout;
        playerContainer = rootView.findViewById(R.id.player_container);
        a0 = playerContainer;
        videoView = rootView.findViewById(R.id.video_view);
        d0 = videoView;
        subtitleText = rootView.findViewById(R.id.subtitle_text);
        H = subtitleText;
        V = rootView.findViewById(R.id.subtitle_hint);
        B = rootView.findViewById(R.id.buffering_view);
        // detailControl and fullControl are both resolved from the same root, so the layout must
        // contain both control types.
        detailControl = rootView.findViewById(R.id.detail_control);
        d = detailControl;
        fullControl = rootView.findViewById(R.id.full_control);
        e = fullControl;
        lockLayout = rootView.findViewById(R.id.lock_layout);
        lockTopText = rootView.findViewById(R.id.lock_top_text);
        c = rootView.findViewById(R.id.unlock_button);
        lockBottomText = rootView.findViewById(R.id.lock_bottom_text);
        contentLayout = rootView.findViewById(R.id.content_layout);
        v = contentLayout;
        titleText = rootView.findViewById(R.id.title_text);
        yearText = rootView.findViewById(R.id.year_text);
        certificateText = rootView.findViewById(R.id.certificate_text);
        runtimeText = rootView.findViewById(R.id.runtime_text);
        ratingText = rootView.findViewById(R.id.rating_text);
        imdbImage = rootView.findViewById(R.id.imdb_image);
        l = rootView.findViewById(R.id.extra_play_button);
        descriptionText = rootView.findViewById(R.id.description_text);
        G = rootView.findViewById(R.id.actions_layout);
        w = rootView.findViewById(R.id.favorite_button);
        n = rootView.findViewById(R.id.my_list_icon);
        myListText = rootView.findViewById(R.id.my_list_text);
        z = rootView.findViewById(R.id.share_button);
        shareText = rootView.findViewById(R.id.share_text);
        m = rootView.findViewById(R.id.feedback_button);
        feedbackText = rootView.findViewById(R.id.feedback_text);
        // The download button (also s), its icon, text and state icon, then the progress layout
        // (also r) with file name, size and progress bar.
        downloadButton = rootView.findViewById(R.id.download_button);
        s = downloadButton;
        downloadIcon = rootView.findViewById(R.id.download_icon);
        downloadText = rootView.findViewById(R.id.download_text);
        downloadStateIcon = rootView.findViewById(R.id.download_state_icon);
        downloadProgressLayout = rootView.findViewById(R.id.download_progress_layout);
        r = downloadProgressLayout;
        fileNameText = rootView.findViewById(R.id.file_name_text);
        fileSizeText = rootView.findViewById(R.id.file_size_text);
        downloadProgress = rootView.findViewById(R.id.download_progress);
        // These RecyclerViews are only looked up here; the binding attaches no adapter to any of
        // them.
        episodeSection = rootView.findViewById(R.id.episode_section);
        seasonSelector = rootView.findViewById(R.id.season_selector);
        seasonText = rootView.findViewById(R.id.season_text);
        seasonArrow = rootView.findViewById(R.id.season_arrow);
        episodeCountText = rootView.findViewById(R.id.episode_count_text);
        episodeSelector = rootView.findViewById(R.id.episode_selector);
        episodeList = rootView.findViewById(R.id.episode_list);
        castTitle = rootView.findViewById(R.id.cast_title);
        castList = rootView.findViewById(R.id.cast_list);
        similarText = rootView.findViewById(R.id.similar_text);
        similarList = rootView.findViewById(R.id.similar_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
