/*
 * Builds a tag chip from tag_item: the tag text and a separate badge TextView beside it. inflate
 * sizes the chip against parent and adds it only when attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Tag chip with the AI badge. */
public class TagItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tagText;
    public final TextView aiBadge;

    private TagItemBinding(View root) {
        rootView = (LinearLayout) root;
        tagText = rootView.findViewById(R.id.tag_text);
        // The badge is its own view, so it can be shown or hidden per tag without touching
        // tagText.
        aiBadge = rootView.findViewById(R.id.ai_badge);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TagItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tag_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TagItemBinding(root);
    }
}
