/*
 * Inflates player_settings_dialog with no parent: a FrameLayout root holding one TvRecyclerView
 * for the settings entries.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Player settings dialog of the TV player. */
public class SettingsDialogBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TvRecyclerView settingsList;

    private SettingsDialogBinding(View root) {
        rootView = (FrameLayout) root;
        // Null when the layout has no settings_list id.
        settingsList = rootView.findViewById(R.id.settings_list);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SettingsDialogBinding inflate(LayoutInflater inflater) {
        // The layout resource is player_settings_dialog; the returned root is not attached to
        // anything.
        return new SettingsDialogBinding(inflater.inflate(R.layout.player_settings_dialog, null, false));
    }
}
