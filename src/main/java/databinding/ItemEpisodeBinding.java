/*
 * Binds an episode tile layout and exposes its number text and two marker views, ivPlaying and
 * ivWatched.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Episode number tile. */
public class ItemEpisodeBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final FrameLayout layoutEpisode;
    public final TextView tvEpisode;
    public final View ivPlaying;
    public final View ivWatched;

    private ItemEpisodeBinding(View root) {
        rootView = (FrameLayout) root;
        // layoutEpisode is the root itself, not a separate child. Changes made through either
        // field affect the same FrameLayout.
        layoutEpisode = rootView;
        tvEpisode = rootView.findViewById(R.id.tv_episode);
        // Both markers are held as plain View, so only View methods apply to them without a cast.
        ivPlaying = rootView.findViewById(R.id.iv_playing);
        ivWatched = rootView.findViewById(R.id.iv_watched);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemEpisodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemEpisodeBinding(root);
    }
}
