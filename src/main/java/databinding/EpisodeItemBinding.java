/*
 * Inflates an episode tile and caches its frame, cover image, play icon, progress bar and title
 * text. The private constructor finds all five once by id under the LinearLayout root, and inflate
 * builds layout parameters from the parent before attaching only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Episode tile: cover, play icon, title and progress. */
public class EpisodeItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final FrameLayout frame;
    public final CustomImageView coverImage;
    public final ImageView playIcon;
    public final ProgressBar progressBar;
    public final TextView titleText;

    private EpisodeItemBinding(View root) {
        rootView = (LinearLayout) root;
        frame = rootView.findViewById(R.id.frame);
        coverImage = rootView.findViewById(R.id.cover_image);
        playIcon = rootView.findViewById(R.id.play_icon);
        progressBar = rootView.findViewById(R.id.progress_bar);
        titleText = rootView.findViewById(R.id.title_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EpisodeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.episode_item, parent, false);
        if (attachToParent) {
            // Adding after inflating, rather than letting the inflater attach, means the method
            // works with the tile root itself in both cases, since an attaching inflate returns
            // the parent instead.
            parent.addView(root);
        }
        return new EpisodeItemBinding(root);
    }
}
