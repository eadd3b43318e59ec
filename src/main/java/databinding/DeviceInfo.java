/*
 * Inflates the device_info layout and holds its FrameLayout root and icon view, optionally
 * attaching the root to the given parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Category image row. */
public class DeviceInfo implements BaseBinding {
    private final FrameLayout rootView;
    public final ImageView icon;

    private DeviceInfo(View root) {
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        rootView = (FrameLayout) root;
        icon = rootView.findViewById(R.id.icon);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static DeviceInfo inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout root itself rather than the parent, so the
        // cast in the constructor holds.
        View root = inflater.inflate(R.layout.device_info, parent, false);
        if (attachToParent) {
            // Parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return new DeviceInfo(root);
    }
}
