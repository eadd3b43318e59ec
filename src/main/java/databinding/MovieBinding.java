/*
 * Builds a poster tile from the movie layout and keeps references to the poster image, the rating
 * box with its text, and the title. inflate sizes the tile against the given parent but adds it
 * only when asked, so a list adapter can pass false and let the list attach it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.view.CustomImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Movie poster tile. */
public class MovieBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final CustomImageView poster;
    public final LinearLayout ratingLayout;
    public final TextView ratingText;
    public final TextView title;

    private MovieBinding(View root) {
        rootView = (LinearLayout) root;
        poster = rootView.findViewById(R.id.poster);
        ratingLayout = rootView.findViewById(R.id.rating_layout);
        ratingText = rootView.findViewById(R.id.rating_text);
        title = rootView.findViewById(R.id.title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MovieBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.movie, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return new MovieBinding(root);
    }
}
