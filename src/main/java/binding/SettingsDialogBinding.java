/*
 * Inflates the app settings dialog and finds each of its rows by id. Each language or subtitle
 * setting comes as three views: the clickable row, the text showing the current value and an arrow
 * text. The about row has only a row and an arrow.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** App settings dialog: language, subtitle and about rows. */
public class SettingsDialogBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * A row LinearLayout, then its value and arrow texts; the four settings below follow the same
     * pattern.
     */
    public final LinearLayout appLanguageItem;
    public final TextView appLanguageValue;
    public final TextView appLanguageArrow;
    public final LinearLayout subtitleLanguageItem;
    public final TextView subtitleLanguageValue;
    public final TextView subtitleLanguageArrow;
    public final LinearLayout audioLanguageItem;
    public final TextView audioLanguageValue;
    public final TextView audioLanguageArrow;
    public final LinearLayout subtitleSizeItem;
    public final TextView subtitleSizeValue;
    public final TextView subtitleSizeArrow;
    public final LinearLayout subtitleBgItem;
    public final TextView subtitleBgValue;
    public final TextView subtitleBgArrow;
    /**
     * Unlike the other rows, about has no value text.
     */
    public final LinearLayout aboutItem;
    public final TextView aboutArrow;

    private SettingsDialogBinding(View root) {
        // The layout's root must be a LinearLayout; any id not in the layout leaves its field
        // null.
        rootView = (LinearLayout) root;
        appLanguageItem = rootView.findViewById(R.id.app_language_item);
        appLanguageValue = rootView.findViewById(R.id.app_language_value);
        appLanguageArrow = rootView.findViewById(R.id.app_language_arrow);
        subtitleLanguageItem = rootView.findViewById(R.id.subtitle_language_item);
        subtitleLanguageValue = rootView.findViewById(R.id.subtitle_language_value);
        subtitleLanguageArrow = rootView.findViewById(R.id.subtitle_language_arrow);
        audioLanguageItem = rootView.findViewById(R.id.audio_language_item);
        audioLanguageValue = rootView.findViewById(R.id.audio_language_value);
        audioLanguageArrow = rootView.findViewById(R.id.audio_language_arrow);
        subtitleSizeItem = rootView.findViewById(R.id.subtitle_size_item);
        subtitleSizeValue = rootView.findViewById(R.id.subtitle_size_value);
        subtitleSizeArrow = rootView.findViewById(R.id.subtitle_size_arrow);
        subtitleBgItem = rootView.findViewById(R.id.subtitle_bg_item);
        subtitleBgValue = rootView.findViewById(R.id.subtitle_bg_value);
        subtitleBgArrow = rootView.findViewById(R.id.subtitle_bg_arrow);
        aboutItem = rootView.findViewById(R.id.about_item);
        aboutArrow = rootView.findViewById(R.id.about_arrow);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes wait until the dialog adds the
     * view.
     */
    public static SettingsDialogBinding inflate(LayoutInflater inflater) {
        return new SettingsDialogBinding(inflater.inflate(R.layout.settings_dialog, null, false));
    }
}
