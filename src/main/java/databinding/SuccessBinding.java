/*
 * Inflates the success layout with no parent and keeps a status image and a message TextView under
 * a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Success toast dialog. */
public class SuccessBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView statusImage;
    public final TextView messageText;

    private SuccessBinding(View root) {
        // Throws ClassCastException if the top element is not a LinearLayout.
        rootView = (LinearLayout) root;
        statusImage = rootView.findViewById(R.id.status_image);
        messageText = rootView.findViewById(R.id.message_text);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SuccessBinding inflate(LayoutInflater inflater) {
        // The root is returned detached and without parent LayoutParams.
        return new SuccessBinding(inflater.inflate(R.layout.success, null, false));
    }
}
