/*
 * Inflates the language settings layout. It binds three tab labels and three sections: language
 * rows, device info texts, and about texts with an update button. It also holds a nested title bar
 * binding. Every field is final and set once in the private constructor, which inflate calls with
 * the freshly inflated root. The title bar is wrapped by ItemBadgeBinding rather than held as a
 * raw view, so its children come through that binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ItemBadgeBinding;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Settings page: language, device and about tabs with their rows. */
public class LanguageSettingsBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * Wraps an included sub-layout in its own binding type, so its views are reached as fields of
     * titleBar.
     */
    public final ItemBadgeBinding titleBar;
    public final TextView tabLanguage;
    public final TextView tabDevice;
    public final TextView tabAbout;
    /**
     * Each section pairs a LinearLayout container with the text fields inside it: the language
     * rows below, the device texts after layoutDevice, and the about texts after layoutAbout.
     */
    public final LinearLayout layoutLanguage;
    public final LinearLayout rowLanguage;
    public final TextView tvLanguage;
    public final LinearLayout rowSubtitleLanguage;
    public final TextView tvSubtitleLanguage;
    public final LinearLayout rowAudioLanguage;
    public final TextView tvAudioLanguage;
    public final LinearLayout layoutDevice;
    public final TextView tvModel;
    public final TextView tvBrand;
    public final TextView tvDeviceId;
    public final TextView tvImei;
    public final TextView tvMac;
    public final TextView tvWifiIp;
    public final TextView tvEthernetIp;
    public final TextView tvSsid;
    public final LinearLayout layoutAbout;
    public final TextView tvVersionLabel;
    public final TextView tvVersion;
    public final TextView tvDbVersion;
    public final TextView tvLastUpdate;
    public final TextView btnUpdate;

    private LanguageSettingsBinding(View root) {
        // The cast requires a LinearLayout root.
        rootView = (LinearLayout) root;
        // The title_bar view is looked up and handed to ItemBadgeBinding.bind, which builds the
        // nested binding from it.
        titleBar = ItemBadgeBinding.bind(rootView.findViewById(R.id.title_bar));
        tabLanguage = rootView.findViewById(R.id.tab_language);
        tabDevice = rootView.findViewById(R.id.tab_device);
        tabAbout = rootView.findViewById(R.id.tab_about);
        layoutLanguage = rootView.findViewById(R.id.layout_language);
        rowLanguage = rootView.findViewById(R.id.row_language);
        tvLanguage = rootView.findViewById(R.id.tv_language);
        rowSubtitleLanguage = rootView.findViewById(R.id.row_subtitle_language);
        tvSubtitleLanguage = rootView.findViewById(R.id.tv_subtitle_language);
        rowAudioLanguage = rootView.findViewById(R.id.row_audio_language);
        tvAudioLanguage = rootView.findViewById(R.id.tv_audio_language);
        layoutDevice = rootView.findViewById(R.id.layout_device);
        tvModel = rootView.findViewById(R.id.tv_model);
        tvBrand = rootView.findViewById(R.id.tv_brand);
        tvDeviceId = rootView.findViewById(R.id.tv_device_id);
        tvImei = rootView.findViewById(R.id.tv_imei);
        tvMac = rootView.findViewById(R.id.tv_mac);
        tvWifiIp = rootView.findViewById(R.id.tv_wifi_ip);
        tvEthernetIp = rootView.findViewById(R.id.tv_ethernet_ip);
        tvSsid = rootView.findViewById(R.id.tv_ssid);
        layoutAbout = rootView.findViewById(R.id.layout_about);
        tvVersionLabel = rootView.findViewById(R.id.tv_version_label);
        tvVersion = rootView.findViewById(R.id.tv_version);
        tvDbVersion = rootView.findViewById(R.id.tv_db_version);
        tvLastUpdate = rootView.findViewById(R.id.tv_last_update);
        btnUpdate = rootView.findViewById(R.id.btn_update);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LanguageSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent for layout params and added only when attachToParent
        // is true. parent must then be non-null.
        View root = inflater.inflate(R.layout.language_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LanguageSettingsBinding(root);
    }
}
