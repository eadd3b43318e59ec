/*
 * Inflates the info layout and caches its title bar, close button, message text and scrollable
 * description area. inflate takes no parent, so the caller places the root itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Info dialog: title, message and description. */
public class InfoBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final LinearLayout titleLayout;
    public final TextView titleText;
    public final TextView closeButton;
    public final TextView messageText;
    public final NestedScrollView descriptionLayout;
    public final TextView descriptionText;

    private InfoBinding(View root) {
        // The cast requires a LinearLayout root.
        rootView = (LinearLayout) root;
        titleLayout = rootView.findViewById(R.id.title_layout);
        titleText = rootView.findViewById(R.id.title_text);
        closeButton = rootView.findViewById(R.id.close_button);
        messageText = rootView.findViewById(R.id.message_text);
        descriptionLayout = rootView.findViewById(R.id.description_layout);
        descriptionText = rootView.findViewById(R.id.description_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static InfoBinding inflate(LayoutInflater inflater) {
        // Inflating with a null parent means the root's own layout_ attributes are not turned into
        // layout params. The container that later receives getRoot decides its size.
        return new InfoBinding(inflater.inflate(R.layout.info, null, false));
    }
}
