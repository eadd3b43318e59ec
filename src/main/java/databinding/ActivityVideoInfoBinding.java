/*
 * Resolves the video info screen's views once by id: the backdrop image, four text fields, two
 * buttons, four TvRecyclerView lists for seasons, episode ranges, episodes and related videos, and
 * the related heading. The root is a ScrollView, so the page scrolls when its content is taller
 * than the screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Video info screen: artwork and details, play button, seasons, episode ranges, episodes, related videos. */
public class ActivityVideoInfoBinding implements BaseBinding {
    private final ScrollView rootView;
    public final CustomImageView backdrop;
    public final TextView titleText;
    public final TextView metaText;
    public final TextView tagsText;
    public final TextView descriptionText;
    public final TextView playButton;
    public final TextView myListButton;
    public final TvRecyclerView seasonList;
    public final TvRecyclerView rangeList;
    public final TvRecyclerView episodeList;
    /**
     * The related heading is its own TextView, separate from relatedList, so each can be set on
     * its own.
     */
    public final TextView relatedTitle;
    public final TvRecyclerView relatedList;

    private ActivityVideoInfoBinding(View root) {
        // Throws ClassCastException unless activity_video_info's top element is a ScrollView; an
        // id the layout lacks leaves its field null.
        rootView = (ScrollView) root;
        backdrop = rootView.findViewById(R.id.backdrop);
        titleText = rootView.findViewById(R.id.title_text);
        metaText = rootView.findViewById(R.id.meta_text);
        tagsText = rootView.findViewById(R.id.tags_text);
        descriptionText = rootView.findViewById(R.id.description_text);
        playButton = rootView.findViewById(R.id.play_button);
        myListButton = rootView.findViewById(R.id.my_list_button);
        seasonList = rootView.findViewById(R.id.season_list);
        rangeList = rootView.findViewById(R.id.range_list);
        episodeList = rootView.findViewById(R.id.episode_list);
        relatedTitle = rootView.findViewById(R.id.related_title);
        relatedList = rootView.findViewById(R.id.related_list);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityVideoInfoBinding inflate(LayoutInflater inflater) {
        // Left unattached with no parent; the caller installs the root.
        return new ActivityVideoInfoBinding(inflater.inflate(R.layout.activity_video_info, null, false));
    }
}
