/*
 * Inflates a channel row and caches its logo image, initial text, loading view and name text in
 * final fields. The private constructor casts the root to LinearLayout and finds each child once;
 * inflate builds layout parameters from the parent and attaches the row only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.syvenor.view.LoadingView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Channel row: logo (or initial while it is missing) and name. */
public class ChannelBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ShapeableImageView logoView;
    public final TextView initialText;
    public final LoadingView loadingView;
    public final TextView nameText;

    private ChannelBinding(View root) {
        rootView = (LinearLayout) root;
        logoView = rootView.findViewById(R.id.logo_view);
        initialText = rootView.findViewById(R.id.initial_text);
        // The element with this id in the layout must be a LoadingView, or the assignment throws
        // ClassCastException.
        loadingView = rootView.findViewById(R.id.loading_view);
        nameText = rootView.findViewById(R.id.name_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ChannelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ChannelBinding(root);
    }
}
