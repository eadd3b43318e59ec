/*
 * Shows a settings screen with three panels (language, device details, about) that are switched by
 * tab views and driven by both D-pad keys and touch. loadData reads the database version and last
 * update time, asks the view model for language configs, and fills the language, subtitle and
 * audio labels from the current locale and stored preferences. Clicking a language row opens a
 * side popup listing the shared languageLabels; picking an item either restarts the app in a new
 * language or stores the chosen subtitle or audio label. Key listeners move focus between tabs and
 * panel rows, hand focus back to the host through focusListener, and restoreDefaultFocus later
 * returns it. Sticky MessageEvents delivered between onStart and onStop update the title bar
 * badge.
 */
package app.history;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.syvenor.SplashActivity;
import com.syvenor.bean.LanguageConfig;
import com.syvenor.ui.settings.LogActivity;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.NetworkUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.UpdateChecker;
import com.syvenor.viewmodel.LanguageViewModel;

import databinding.LanguageSettingsBinding;
import databinding.PopupListBinding;

import base.BaseFragment;

import app.adapters.TitleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

import xyz.abelardo.R;

/**
 * Fragment bound to LanguageViewModel and LanguageSettingsBinding; the base class calls the
 * overridden hooks (createBinding, initViews, bindListeners, loadData, restoreDefaultFocus).
 */
public class LanguageSettingsFragment extends BaseFragment<LanguageViewModel, LanguageSettingsBinding> {

    /**
     * Display names shown in the popup, one per loaded LanguageConfig in the same order.
     * showOptionPopup adds or removes the "others" and "original" entries in place, so the indexes
     * line up with languageConfigs only while neither entry is present.
     */
    public final List<String> languageLabels = new ArrayList<>();
    /**
     * Replaced by the loaded list in onLanguagesLoaded; switchAppLanguage indexes into it with a
     * popup position.
     */
    public List<LanguageConfig> languageConfigs = new ArrayList<>();
    /**
     * Panel that is currently shown: 0 language, 1 device, 2 about. The focus handlers read it so
     * that a tab losing focus keeps its highlight when it is still the selected one.
     */
    public int selectedTabIndex = 0;

    @Override
    public Class<LanguageViewModel> getViewModelClass() {
        return LanguageViewModel.class;
    }

    @Override
    public void loadData() {
        // Database version and last check time are shown as returned; when no check time has been
        // recorded, the current device time in MM-dd-yyyy HH:mm format is shown instead.
        String dbDate = AppContextHolder.getInstance().getDbVersion();
        binding.tvDbVersion.setText(dbDate);

        String lastDateTime = UpdateChecker.getInstance().getLastCheckTime();
        if (lastDateTime.isEmpty()) {
            lastDateTime = DeviceInfo.getCurrentDate("MM-dd-yyyy HH:mm");
        }
        binding.tvLastUpdate.setText(lastDateTime);

        // Cleared before reloading so that a repeated loadData does not append the names a second
        // time.
        languageLabels.clear();
        viewModel.loadLanguages();
        // The observer removes itself on its first delivery (see onLanguagesLoaded), so each
        // loadData call handles only one language list.
        viewModel.languageData.observe(this, languages -> onLanguagesLoaded((List<LanguageConfig>) languages));
    }

    /**
     * Fills languageLabels from the loaded configs, then finds the config whose language code
     * equals the app locale and shows its name on the language row. Example: configs with codes
     * [en, fr, de] and locale "fr" give position 1, so the language row shows the second full
     * name.
     */
    public final void onLanguagesLoaded(List<LanguageConfig> languages) {
        // Removing the observer first makes the load one-shot; later emissions of languageData are
        // ignored until loadData observes again.
        viewModel.languageData.removeObservers(this);
        // A null list leaves languageConfigs and the labels unchanged.
        if (languages == null) return;
        this.languageConfigs = languages;
        for (LanguageConfig config : languages) {
            languageLabels.add(config.getFullName());
        }
        String searchString = AppContextHolder.getInstance().getLocale();
        // Stays -1 when no code matches the locale, and the method then returns before setting any
        // of the three row texts. indexOf returns the first equal element, which here is the
        // matched config itself.
        int position = -1;
        for (LanguageConfig config : languageConfigs) {
            String text = config.getLanguageCode();
            if (text.equals(searchString)) {
                position = languageConfigs.indexOf(config);
                break;
            }
        }
        if (position == -1) return;
        binding.tvLanguage.setText(languageLabels.get(position));
        // A stored subtitle label wins; without one, the subtitle row falls back to the app
        // language name found above.
        String subtitleLanguage = PrefsManager.getInstance().getString("flutter.spSubtitleLanguage", null);
        if (subtitleLanguage != null) {
            binding.tvSubtitleLanguage.setText(subtitleLanguage);
        } else {
            binding.tvSubtitleLanguage.setText(languageLabels.get(position));
        }
        // Without a stored audio label the row shows the "original" string, the same entry that
        // the audio popup inserts at index 0.
        String audioLanguage = PrefsManager.getInstance().getString("flutter.spAudioLanguage", null);
        if (audioLanguage != null) {
            binding.tvAudioLanguage.setText(audioLanguage);
        } else {
            binding.tvAudioLanguage.setText(getString(R.string.original));
        }
    }

    @Override
    public void bindListeners() {
        // Base listeners are bound first, then this screen's click, focus and key handlers.
        super.bindListeners();

        // Shares tapCount and lastTapTime with the device ID handler, so taps on either view count
        // toward the same run of ten.
        binding.tvDbVersion.setOnClickListener(v -> onLogoTap(v));

        // ===== TABS (Language, Device, About) =====
        binding.tabLanguage.setOnClickListener(v -> selectMainTab(v));
        // The method names do not match the panels: selectSubtitleTab shows the device panel and
        // selectAudioTab shows the about panel.
        binding.tabDevice.setOnClickListener(v -> selectSubtitleTab(v));
        binding.tabAbout.setOnClickListener(v -> selectAudioTab(v));
        // Focus listeners click the tab on focus gain, so moving the D-pad over a tab switches
        // panels without pressing select.
        binding.tabLanguage.setOnFocusChangeListener((v, hasFocus) -> onMainTabFocusChanged(v, hasFocus));
        binding.tabDevice.setOnFocusChangeListener((v, hasFocus) -> onSubtitleFocusChanged(v, hasFocus));
        binding.tabAbout.setOnFocusChangeListener((v, hasFocus) -> onAudioFocusChanged(v, hasFocus));

        // Starts an update check, then refreshes the last update label after a delay.
        binding.btnUpdate.setOnClickListener(v -> onRefreshCacheClick(v));

        // Key listeners return true to consume a key and false to let normal focus search move
        // focus.
        binding.tabLanguage.setOnKeyListener((v, keyCode, event) -> handleMainKey(v, keyCode, event));
        binding.tabDevice.setOnKeyListener((v, keyCode, event) -> handleLanguageItemKey(v, keyCode, event));
        binding.tabAbout.setOnKeyListener((v, keyCode, event) -> handleDisplayKey(v, keyCode, event));

        // language panel rows
        binding.rowAudioLanguage.setOnKeyListener((v, keyCode, event) -> onSimpleItemKey(v,keyCode,event));
        // Vertical edge rows consume up (subtitle row) or down (language row) so focus stays
        // inside the panel.
        binding.rowSubtitleLanguage.setOnKeyListener((v, keyCode, event) -> onSubtitleKey(v,keyCode,event));
        binding.rowLanguage.setOnKeyListener((v, keyCode, event) -> onAudioKey(v,keyCode,event));

        binding.btnUpdate.setOnKeyListener((v, keyCode, event) -> handleLanguageKey(v, keyCode, event));
        binding.btnUpdate.setOnFocusChangeListener((v, hasFocus) -> onLanguageFocusChanged(v,hasFocus));

        // Each row opens the same popup; the title string passed in decides which list extras are
        // added and how a pick is handled.
        binding.rowLanguage.setOnClickListener(v -> showLanguagePicker(v));
        binding.rowSubtitleLanguage.setOnClickListener(v -> showSubtitlePicker(v));
        binding.rowAudioLanguage.setOnClickListener(v -> showAudioPicker(v));

        // device panel items
        binding.tvEthernetIp.setOnKeyListener((v, keyCode, event) -> onSettingKey(v,keyCode,event));
        // Device panel items other than the first and last only handle the previous key, which
        // jumps back to the device tab.
        binding.tvMac.setOnKeyListener((v, keyCode, event) -> onSettingsItemKey(v,keyCode,event));
        binding.tvWifiIp.setOnKeyListener((v, keyCode, event) -> onSettingsItemKey(v,keyCode,event));
        binding.tvModel.setOnKeyListener((v, keyCode, event) -> onSettingsItemKey(v,keyCode,event));
        binding.tvImei.setOnKeyListener((v, keyCode, event) -> onLastSettingsItemKey(v,keyCode,event));

        // about panel items
        binding.tvVersion.setOnKeyListener((v, keyCode, event) -> onFirstItemKey(v,keyCode,event));
        // About panel items share the static handlers that swallow the next key, so focus cannot
        // move sideways out of the panel.
        binding.tvSsid.setOnKeyListener((v, keyCode, event) -> onSecondItemKey(v,keyCode,event));
        binding.tvBrand.setOnKeyListener((v, keyCode, event) -> onThirdItemKey(v,keyCode,event));
        binding.tvDeviceId.setOnKeyListener((v, keyCode, event) -> onFourthItemKey(v,keyCode,event));

        // Second hidden entry to LogActivity; see onVersionTap.
        binding.tvDeviceId.setOnClickListener(v -> onVersionTap(v));
    }

    @Override
    public void initViews() {

        // Records a screen view under the fixed name "SettingsPage".
        AnalyticsReporter.logScreenView("SettingsPage");

        binding.titleBar.tvTitle.setText(getString(R.string.settings));

        // Device ID
        String deviceId = AppContextHolder.getInstance().getDeviceId();
        binding.tvDeviceId.setText(deviceId);

        // Version Numbers
        String versionName = "2.1.8";
        // The version string is a literal here and fills both the about item and the version
        // label.
        binding.tvVersion.setText(versionName);
        binding.tvVersionLabel.setText(versionName);

        // Network Info
        String ssidName = DeviceInfo.getWifiSsid();
        binding.tvSsid.setText(ssidName);

        String brandName = android.os.Build.BRAND;
        binding.tvBrand.setText(brandName);

        String modelName = android.os.Build.MODEL;
        binding.tvModel.setText(modelName);

        // IMEI
        String imeiNumber = DeviceInfo.getImei();
        binding.tvImei.setText(imeiNumber);

        // IP Addresses
        String wifiIp = DeviceInfo.getWifiIp();
        binding.tvWifiIp.setText(wifiIp);

        // MAC Address
        String macAddress = NetworkUtils.getWifiMacAddress();
        binding.tvMac.setText(macAddress);

        // Ethernet IP
        String staticIp = DeviceInfo.getEthernetIp();
        binding.tvEthernetIp.setText(staticIp);

        //language
        binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        // The language tab starts highlighted in bold white, matching selectedTabIndex 0.
        binding.tabLanguage.setTypeface(null, Typeface.BOLD);
        binding.tabLanguage.setBackgroundResource(R.drawable.selector_setting_button);

        // All three tabs share one background selector, so their look on focus and press comes
        // from that drawable.
        binding.tabDevice.setBackgroundResource(R.drawable.selector_setting_button);
        binding.tabAbout.setBackgroundResource(R.drawable.selector_setting_button);
        binding.btnUpdate.setBackgroundResource(R.drawable.selector_button_3);

        // On tablets (touch, no D-pad), every tab, row and info item goes through
        // CommonUtils.disableFocus, and the update button gets its own background and white text.
        if (SettingsManager.getInstance().isTablet){
            CommonUtils.disableFocus(binding.tabLanguage);
            CommonUtils.disableFocus(binding.tabDevice);
            CommonUtils.disableFocus(binding.tabAbout);
            CommonUtils.disableFocus(binding.rowSubtitleLanguage);
            CommonUtils.disableFocus(binding.rowAudioLanguage);
            CommonUtils.disableFocus(binding.rowLanguage);
            CommonUtils.disableFocus(binding.btnUpdate);

            CommonUtils.disableFocus(binding.tvEthernetIp);
            CommonUtils.disableFocus(binding.tvMac);
            CommonUtils.disableFocus(binding.tvWifiIp);
            CommonUtils.disableFocus(binding.tvModel);
            CommonUtils.disableFocus(binding.tvVersion);
            CommonUtils.disableFocus(binding.tvSsid);
            CommonUtils.disableFocus(binding.tvBrand);
            CommonUtils.disableFocus(binding.tvDeviceId);
            CommonUtils.disableFocus(binding.tvImei);

            binding.btnUpdate.setBackgroundResource(R.drawable.shape_login_select);
            binding.btnUpdate.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        }
    }

    /**
     * Counts quick taps: a tap more than 1000 ms after the previous one restarts the count at 1,
     * otherwise the count grows. The tenth tap in one run opens LogActivity and resets the count
     * to 0.
     */
    private void onLogoTap(View v) {
        if (SystemClock.uptimeMillis() - lastTapTime > 1000) {
            tapCount = 1;
        } else {
            tapCount += 1;
        }
        lastTapTime = SystemClock.uptimeMillis();

        // Only an exact count of 10 triggers; the reset to 0 means the next tap starts a new run
        // at 1.
        if (tapCount == 10) {
            tapCount = 0;
            startActivity(new Intent(getContext(), LogActivity.class));
        }
    }

    private void showLanguagePicker(View v) {
        // The row's current text is passed so the popup can scroll to the matching entry.
        showOptionPopup(getString(R.string.language), binding.tvLanguage.getText().toString());
    }

    private void showSubtitlePicker(View v) {
        showOptionPopup(getString(R.string.subtitle_language), binding.tvSubtitleLanguage.getText().toString());
    }

    private void showAudioPicker(View v) {
        showOptionPopup(getString(R.string.audio_language), binding.tvAudioLanguage.getText().toString());
    }

    /**
     * The two true flags are passed on to UpdateChecker unchanged.
     */
    private void onRefreshCacheClick(View v) {
        UpdateChecker.getInstance().checkForUpdate(getActivity(), true, true);
        // Re-reads the last check time 1000 ms later; if the check has not stored a new time by
        // then, the label keeps showing whatever getLastCheckTime returns at that moment.
        new Handler().postDelayed(() -> updateTimestamp(), 1000);
    }

    /**
     * Same fallback as in loadData: an empty check time is replaced by the current device time.
     */
    private void updateTimestamp() {
        String lastDateTime = UpdateChecker.getInstance().getLastCheckTime();
        if (lastDateTime.isEmpty()) {
            lastDateTime = DeviceInfo.getCurrentDate("MM-dd-yyyy HH:mm");
        }
        binding.tvLastUpdate.setText(lastDateTime);
    }

    // Helper that shows a selection popup and handles the chosen item
    public final void showOptionPopup(String title, String current) {
        // Builds a focusable popup whose list is the shared languageLabels list, with extras
        // chosen by title. A click on an item is dispatched by the same title to a language switch
        // or to storing a subtitle or audio label, and the popup is then dismissed.
        PopupListBinding popuBinding = PopupListBinding.inflate(getLayoutInflater());
        // Width = 40% of display, Height = match parent
        DisplayMetrics dm = binding.getRoot().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Both extras are removed first, so each open starts from the plain language names and an
        // extra is never added twice.
        languageLabels.remove(getString(R.string.others));
        languageLabels.remove(getString(R.string.original));
        // The popup takes 40% of the screen width; on a 1920 px wide display that is 768 px.
        int popupWidth = (int) (screenWidth * 0.4);
        // Subtitle appends "others" at the end, keeping the indexes of the language names; audio
        // inserts "original" at index 0, shifting every name down by one.
        if (title.equals(getString(R.string.subtitle_language))) {
            languageLabels.add(getString(R.string.others));
        } else if (title.equals(getString(R.string.audio_language))){
            languageLabels.add(0, getString(R.string.original));
        }

        // The true flag makes the popup focusable so D-pad keys go to its list.
        PopupWindow popupWindow = new PopupWindow(popuBinding.getRoot(), popupWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Anchor the popup to the end side of the screen
        popupWindow.showAtLocation(binding.getRoot(), Gravity.END, 0, 0);
        // A transparent background drawable is set so the popup itself draws no backdrop behind
        // its layout.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dim background while popup is visible
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // restores full opacity through resetWindowAlpha.
        lp.alpha = 0.5f;
        requireActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(() -> resetWindowAlpha());

        // Hide navigation and status bars
        popuBinding.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Popup title
        popuBinding.tvTitle.setText(title);

        // Configure the recycler adapter and click handling
        popuBinding.recyclerView.setSelectedItemAtCentered(true);
        popuBinding.recyclerView.setAnimation(null);
        TitleAdapter adapter = new TitleAdapter(languageLabels, requireActivity());
        popuBinding.recyclerView.setAdapter(adapter);
        // Scroll to previously selected item or fallback to first item
        for (int i = 0; i < languageLabels.size(); i++) {
            String text = languageLabels.get(i);
            // Scrolls to the entry equal to the row's current text; the scroll is posted so it
            // runs after the list has been laid out.
            if (text.equals(current)) {
                int scrollTo = i;
                popuBinding.recyclerView.post(() -> scrollPopupTo(popuBinding, scrollTo));
                break;
            } else if (i == languageLabels.size() - 1) {
                // Reached only when the last entry is checked without a match, so the list selects
                // its first entry. With an empty list the loop does not run and nothing is
                // selected.
                popuBinding.recyclerView.setSelection(0);
                break;
            }
        }
        // The chosen position refers to languageLabels as it stands after the extras were added
        // above.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatch handling based on which option the user chose
                if (title.equals(getString(R.string.language))) {
                    // For the language popup neither extra is present, so the position indexes
                    // languageConfigs directly.
                    onLanguageItemSelected(LanguageSettingsFragment.this, position);

                } else if (title.equals(getString(R.string.subtitle_language))) {
                    // Stores the displayed label itself, which may be the "others" string, and
                    // shows it on the row; loadData later reads it back under the same key.
                    PrefsManager.getInstance().putString("flutter.spSubtitleLanguage", getLanguageLabels(LanguageSettingsFragment.this).get(position));
                    binding.tvSubtitleLanguage.setText(getLanguageLabels(LanguageSettingsFragment.this).get(position));
                } else if (title.equals(getString(R.string.audio_language))) {
                    PrefsManager.getInstance().putString("flutter.spAudioLanguage", getLanguageLabels(LanguageSettingsFragment.this).get(position));
                    binding.tvAudioLanguage.setText(getLanguageLabels(LanguageSettingsFragment.this).get(position));
                }
                // Dismissal fires the listener that restores the window alpha.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Called through a posted runnable so the selection is set once the list can scroll.
     */
    public static void scrollPopupTo(PopupListBinding binding, int index) {
        binding.recyclerView.setSelection(index);
    }

    /**
     * Static accessor for the labels list, used from the popup's anonymous click listener.
     */
    public static List<String> getLanguageLabels(LanguageSettingsFragment frag) {
        return frag.languageLabels;
    }

    /**
     * Static bridge from the popup click listener to switchAppLanguage.
     */
    public static void onLanguageItemSelected(LanguageSettingsFragment frag, int position) {
        frag.switchAppLanguage(position);
    }

    /**
     * Picking the language already in use does nothing. Otherwise the new code is stored under
     * "sp_language", tracked activities are cleared, and SplashActivity starts in a new cleared
     * task while this activity finishes, so the app starts again.
     */
    public final void switchAppLanguage(int position) {
        String current = AppContextHolder.getInstance().getLocale();
        // Throws IndexOutOfBoundsException if position is outside languageConfigs.
        if (current.equals(languageConfigs.get(position).getLanguageCode())) return;

        LanguageConfig config = languageConfigs.get(position);
        PrefsManager.getInstance().putString("sp_language", config.getLanguageCode());
        // Clears the tracker's activity list before the restart; the clear-task flags on the
        // intent remove the old activities from the back stack.
        ActivityTracker.getInstance().activities.clear();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Undoes the 0.5 dim from showOptionPopup; requires the fragment to still be attached, since
     * requireActivity throws otherwise.
     */
    public final void resetWindowAlpha() {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        requireActivity().getWindow().setAttributes(lp);
    }

    // ===================== TAB HANDLERS =====================

    /** Language tab click handler */
    private void selectMainTab(View v) {
        // Exactly one panel is visible at a time; the index and tab styles are updated to match
        // it.
        binding.layoutLanguage.setVisibility(View.VISIBLE);
        binding.layoutDevice.setVisibility(View.GONE);
        binding.layoutAbout.setVisibility(View.GONE);
        selectedTabIndex = 0;

        binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.tabLanguage.setTypeface(null, Typeface.BOLD);

        binding.tabDevice.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabDevice.setTypeface(null, Typeface.NORMAL);
        binding.tabAbout.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabAbout.setTypeface(null, Typeface.NORMAL);
    }

    /** Device tab click handler */
    private void selectSubtitleTab(View v) {
        binding.layoutLanguage.setVisibility(View.GONE);
        binding.layoutDevice.setVisibility(View.VISIBLE);
        binding.layoutAbout.setVisibility(View.GONE);
        selectedTabIndex = 1;

        binding.tabDevice.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.tabDevice.setTypeface(null, Typeface.BOLD);

        binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabLanguage.setTypeface(null, Typeface.NORMAL);
        binding.tabAbout.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabAbout.setTypeface(null, Typeface.NORMAL);
    }

    /** About tab click handler */
    private void selectAudioTab(View v) {
        binding.layoutLanguage.setVisibility(View.GONE);
        binding.layoutDevice.setVisibility(View.GONE);
        binding.layoutAbout.setVisibility(View.VISIBLE);
        selectedTabIndex = 2;

        binding.tabAbout.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.tabAbout.setTypeface(null, Typeface.BOLD);

        binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabLanguage.setTypeface(null, Typeface.NORMAL);
        binding.tabDevice.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.tabDevice.setTypeface(null, Typeface.NORMAL);
    }

    /** Focus handler for Language tab */
    private void onMainTabFocusChanged(View v, boolean hasFocus) {
        // Focus gain highlights the tab and clicks it to show its panel. Focus loss greys the tab
        // only when another panel is selected, so the current tab stays marked while focus moves
        // into its panel.
        if (hasFocus) {
            binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.tabLanguage.setTypeface(null, Typeface.BOLD);
            binding.tabLanguage.performClick();
        } else if (selectedTabIndex != 0) {
            binding.tabLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
            binding.tabLanguage.setTypeface(null, Typeface.NORMAL);
        }
    }

    /** Focus handler for Device tab */
    public final void onSubtitleFocusChanged(View v, boolean hasFocus) {
        // Same pattern as the language tab, with index 1 for the device tab.
        if (hasFocus) {
            binding.tabDevice.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.tabDevice.setTypeface(null, Typeface.BOLD);
            binding.tabDevice.performClick();
        } else if (selectedTabIndex != 1) {
            binding.tabDevice.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
            binding.tabDevice.setTypeface(null, Typeface.NORMAL);
        }
    }

    /** Focus handler for About tab */
    public final void onAudioFocusChanged(View v, boolean hasFocus) {
        // Same pattern as the language tab, with index 2 for the about tab.
        if (hasFocus) {
            binding.tabAbout.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.tabAbout.setTypeface(null, Typeface.BOLD);
            binding.tabAbout.performClick();
        } else if (selectedTabIndex != 2) {
            binding.tabAbout.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
            binding.tabAbout.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * The update button text is white while focused and grey otherwise.
     */
    public final void onLanguageFocusChanged(View v, boolean hasFocus) {
        binding.btnUpdate.setTextColor(
                ContextCompat.getColor(requireContext(), hasFocus ? R.color.white : R.color.black_6)
        );
    }

    /**
     * View that held focus when the previous key handed focus to the host; restoreDefaultFocus
     * returns focus to it once.
     */
    public View pendingFocusView;

    @Override
    public void restoreDefaultFocus() {
        // The saved view is cleared after use, so a later restore without a new hand-off falls
        // back to the language tab.
        if (pendingFocusView != null) {
            pendingFocusView.requestFocus();
            pendingFocusView = null;
        } else {
            binding.tabLanguage.requestFocus(); // default
        }
    }

    /** Key handler for Language tab: next key focuses the subtitle row, previous key leaves the page */
    public final boolean handleMainKey(View view, int keyCode, KeyEvent event) {
        // The two action checks compare against MotionEvent.ACTION_DOWN, which has the same value
        // (0) as KeyEvent.ACTION_DOWN, so both fire on key press only.
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.rowSubtitleLanguage.requestFocus();
            return true;
        }else if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without a focusListener the key is not consumed and normal focus search handles it.
            if (focusListener != null) {
                focusListener.onPageReady();
                // Saved after notifying the host so that returning to this page restores focus to
                // this tab.
                pendingFocusView = view;
                return true;
            }
        }
        // Key releases and other keys are left to the framework.
        return false;
    }

    /** Key handler for the update button: previous key returns to the About tab, other directions are consumed */
    public final boolean handleLanguageKey(View view, int keyCode, KeyEvent event) {
        // Every direction is consumed so focus cannot leave the update button except through the
        // previous key.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabAbout.requestFocus();
            return true;       // consume event
        } else if (CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /** Key handler for About tab: previous key leaves the page */
    public final boolean handleDisplayKey(View view, int keyCode, KeyEvent event) {
        // Same hand-off as the language tab: notify the host and remember this tab for
        // restoreDefaultFocus.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (focusListener != null) {
                focusListener.onPageReady();
                pendingFocusView = view;
                return true;
            }
        }
        return false;
    }

    /** Key handler for Device tab: previous key leaves the page */
    public final boolean handleLanguageItemKey(View view, int keyCode, KeyEvent event) {
        // Same hand-off for the device tab; without a focusListener the key passes through.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (focusListener != null) {
                focusListener.onPageReady();
                pendingFocusView = view;
                return true;
            }
        }
        return false;
    }


    /**
     * Shared by onLogoTap and onVersionTap; uptimeMillis of the last counted tap.
     */
    public int tapCount = 0;
    public long lastTapTime = 0;
    public final void onVersionTap(View v) {
            // Same ten-tap rule as onLogoTap, using the same counter.
            if (SystemClock.uptimeMillis() - lastTapTime > 1000) {
                tapCount = 1;
            } else {
                tapCount += 1;
            }
            lastTapTime = SystemClock.uptimeMillis();

            if (tapCount == 10) {
                tapCount = 0;
                startActivity(new Intent(getContext(), LogActivity.class));
            }
    }

    /** Key handler for the audio language row: previous key returns to the Language tab */
    public final boolean onSimpleItemKey(View view, int keyCode, KeyEvent event) {
        // Middle row of the language panel: only the previous key is handled, and up and down keep
        // normal focus movement.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabLanguage.requestFocus();
            return true;
        }
        return false;
    }

    /** Key handler for the language row: previous key returns to the Language tab, down is consumed */
    public final boolean onAudioKey(View view, int keyCode, KeyEvent event) {
        // Down is consumed because this row is the lowest focus stop in the language panel.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabLanguage.requestFocus(); // move back to Language tab
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Top row of the language panel: previous goes to the language tab and up is consumed so focus
     * stays in the panel.
     */
    public final boolean onSubtitleKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabLanguage.requestFocus(); // move back to Language tab
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * First device item: previous returns to the device tab and up is consumed at the top edge.
     */
    public final boolean onSettingKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabDevice.requestFocus(); // move back to Device tab
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Shared by the middle device items, leaving up and down to normal focus search.
     */
    public final boolean onSettingsItemKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabDevice.requestFocus(); // move back to Device tab
            return true;
        }
        return false;
    }

    /**
     * Last device item: previous returns to the device tab and down is consumed at the bottom
     * edge.
     */
    public final boolean onLastSettingsItemKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            binding.tabDevice.requestFocus(); // move back to Device tab
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    // About panel items swallow the next key; the first and last item also stop at the vertical edges
    public static boolean onFirstItemKey(View v, int keyCode, KeyEvent event) {
        // First about item: next and up are consumed, so only down or previous can move focus.
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }
    /**
     * Consumes only the next key on press; every other key returns false.
     */
    public static boolean onSecondItemKey(View v, int keyCode, KeyEvent event) {
        return CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN;
    }
    public static boolean onThirdItemKey(View v, int keyCode, KeyEvent event) {
        return CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Last about item: next and down are consumed, so focus stays within the panel at the bottom.
     */
    public static boolean onFourthItemKey(View v, int keyCode, KeyEvent event) {
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while started so sticky events posted earlier are delivered now on the main
        // thread; unregistered in onStop to match.
        EventBus.getDefault().register(this);
        // Passes the hosting activity to CountdownManager each time the fragment starts.
        CountdownManager.getInstance().refreshExpiry(requireActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the register in onStart; registering twice would throw in
        // EventBus.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The sticky event is removed once handled so it is not delivered again at the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
        CommonUtils.bindBadge(binding.titleBar, event.message);
    }

    @Override
    public LanguageSettingsBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        return LanguageSettingsBinding.inflate(inflater, container, false);
    }

}
