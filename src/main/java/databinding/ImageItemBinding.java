/*
 * Binds an image tile layout and exposes its image and label views once inflate has built the
 * tree.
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

/** Image tile with its label. */
public class ImageItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final CustomImageView image;
    public final TextView label;

    private ImageItemBinding(View root) {
        // Only a LinearLayout root passes this cast. The two lookups return null if the layout
        // lacks those ids.
        rootView = (LinearLayout) root;
        image = rootView.findViewById(R.id.image);
        label = rootView.findViewById(R.id.label);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root gets the parent's layout params but is added only when attachToParent is true,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ImageItemBinding(root);
    }
}
