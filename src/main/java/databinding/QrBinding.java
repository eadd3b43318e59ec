/*
 * Inflates the qr layout with no parent and keeps the QR image, a help image with its label, and a
 * close TextView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** QR-code dialog. */
public class QrBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView qrImage;
    public final ImageView helpImage;
    public final TextView helpLabel;
    /**
     * The close control is a TextView; any click handling is attached by the user of this binding.
     */
    public final TextView closeButton;

    private QrBinding(View root) {
        rootView = (LinearLayout) root;
        qrImage = rootView.findViewById(R.id.qr_image);
        helpImage = rootView.findViewById(R.id.help_image);
        helpLabel = rootView.findViewById(R.id.help_label);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static QrBinding inflate(LayoutInflater inflater) {
        // Nothing is attached here; getRoot stays detached until a caller adds it.
        return new QrBinding(inflater.inflate(R.layout.qr, null, false));
    }
}
