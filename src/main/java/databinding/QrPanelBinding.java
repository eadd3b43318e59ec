/*
 * Inflates qr_panel with no parent and keeps the QR image, a second image and a text label under
 * the LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV QR-code pane. */
public class QrPanelBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivQrCode;
    public final ImageView ivQrWhat;
    public final TextView tvQrWhat;

    private QrPanelBinding(View root) {
        // The cast fails with ClassCastException if the layout's top element is not a
        // LinearLayout; the three lookups then return null for any missing id.
        rootView = (LinearLayout) root;
        ivQrCode = rootView.findViewById(R.id.iv_qr_code);
        ivQrWhat = rootView.findViewById(R.id.iv_qr_what);
        tvQrWhat = rootView.findViewById(R.id.tv_qr_what);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static QrPanelBinding inflate(LayoutInflater inflater) {
        return new QrPanelBinding(inflater.inflate(R.layout.qr_panel, null, false));
    }
}
