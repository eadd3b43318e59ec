/*
 * Inflates the menu layout with no parent and holds typed references to its entries: groups,
 * settings, QR code, the exit row with its label, and the version text. Instances come only from
 * inflate, so every lookup runs once, and the caller attaches getRoot to a window or container.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV menu. */
public class MenuBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView itemGroups;
    public final TextView itemSettings;
    public final TextView itemQrCode;
    public final LinearLayout itemExit;
    public final TextView tvExit;
    public final TextView tvVersion;

    private MenuBinding(View root) {
        rootView = (LinearLayout) root;
        itemGroups = rootView.findViewById(R.id.item_groups);
        itemSettings = rootView.findViewById(R.id.item_settings);
        itemQrCode = rootView.findViewById(R.id.item_qr_code);
        itemExit = rootView.findViewById(R.id.item_exit);
        tvExit = rootView.findViewById(R.id.tv_exit);
        tvVersion = rootView.findViewById(R.id.tv_version);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MenuBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes get no LayoutParams, so the caller must
        // supply them when it adds the view.
        return new MenuBinding(inflater.inflate(R.layout.menu, null, false));
    }
}
