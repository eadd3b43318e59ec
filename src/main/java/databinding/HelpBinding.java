/*
 * Inflates the help page and caches a nested header binding, two QR images and the label for the
 * second one. The header view is passed to ItemBadgeBinding.bind and the others are plain id
 * lookups, all done once in the private constructor; inflate resolves layout parameters against
 * the parent and attaches only on request.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Help page: QR codes. */
public class HelpBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ItemBadgeBinding header;
    public final ImageView qrCodeImage;
    public final ImageView secondQrImage;
    public final TextView secondQrLabel;

    private HelpBinding(View root) {
        rootView = (LinearLayout) root;
        header = ItemBadgeBinding.bind(rootView.findViewById(R.id.header));
        qrCodeImage = rootView.findViewById(R.id.qr_code_image);
        secondQrImage = rootView.findViewById(R.id.second_qr_image);
        secondQrLabel = rootView.findViewById(R.id.second_qr_label);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static HelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each call creates a fresh binding and view tree.
        return new HelpBinding(root);
    }
}
