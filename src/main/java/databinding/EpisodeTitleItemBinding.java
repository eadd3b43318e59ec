/*
 * Inflates an episode range title under a FrameLayout root and caches its one text view by id. The
 * parent provides layout parameters during inflation, and the title is added to it only when
 * attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Episode range title. */
public class EpisodeTitleItemBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView titleText;

    private EpisodeTitleItemBinding(View root) {
        rootView = (FrameLayout) root;
        titleText = rootView.findViewById(R.id.title_text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static EpisodeTitleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.episode_title_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each call yields a new binding tied to its own root.
        return new EpisodeTitleItemBinding(root);
    }
}
