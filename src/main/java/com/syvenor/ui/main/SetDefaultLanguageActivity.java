/*
 * Shows a fixed-size, centred, landscape language picker with five buttons and preselects the
 * button that matches the device language. initViews sets the labels and posts focus to one
 * button. bindListeners wires every button to enlarge on focus and to save a language tag on
 * click. A click stores the tag under "sp_language", empties the activity tracker's list and
 * relaunches the splash screen in a new, cleared task. Back instead stores the device locale code,
 * sets RESULT_OK and finishes.
 */
package com.syvenor.ui.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.syvenor.SplashActivity;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.LanguageViewModel;

import hc.LanguageActivityBinding;

import java.util.Locale;

import xyz.abelardo.R;

public class SetDefaultLanguageActivity extends BaseActivity<LanguageViewModel, LanguageActivityBinding> {
    @Override
    public LanguageActivityBinding createViewBinding() {
        return LanguageActivityBinding.inflate(getLayoutInflater());
    }
    @Override
    public Class getViewModelClass() {
        return LanguageViewModel.class;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs after attach, when the decor view holds window layout params; they are cast,
        // set to 1000 by 372 dp centred, and pushed back through updateViewLayout.
        View rootView = getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView.getLayoutParams();

        params.gravity = Gravity.CENTER;
        params.width = ScreenUtils2.dpToPx(1000.0F);
        params.height = ScreenUtils2.dpToPx(372.0F);

        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(rootView, params);
    }


    @Override
    public void initViews() {
        binding.btnEnglish.setText(R.string.language_en);
        binding.btnPortuguese.setText(R.string.language_pt);
        binding.btnSpanish.setText(R.string.language_es);
        binding.btnArabic.setText(R.string.language_ar);
        binding.btnFrench.setText(R.string.language_fr);

        // Preselect the button matching the device language
        String currentLang = Locale.getDefault().getLanguage();
        View target;
        Runnable focusAction;
        // The checks use contains rather than equals and run in order, so the first match wins.
        // For example, "fr" fails the first four checks and picks French, while "de" matches none
        // and falls back to English.
        if (currentLang.contains("en")) {
            target = binding.btnEnglish;
            focusAction = this::focusEnglish;
        } else if (currentLang.contains("pt")) {
            target = binding.btnPortuguese;
            focusAction = this::focusPortuguese;
        } else if (currentLang.contains("es")) {
            target = binding.btnSpanish;
            focusAction = this::focusSpanish;
        } else if (currentLang.contains("ar")) {
            target = binding.btnArabic;
            focusAction = this::focusArabic;
        } else if (currentLang.contains("fr")) {
            target = binding.btnFrench;
            focusAction = this::focusFrench;
        } else {
            target = binding.btnEnglish;
            focusAction = this::focusDefaultLanguage;
        }

        // Posting to the target button queues the focus request on that view, to run after the
        // current setup step instead of inline.
        target.post(focusAction);
    }

    /**
     * This does the same as focusEnglish and is used only when the device language matches none of
     * the five codes.
     */
    public final void focusDefaultLanguage() {
        binding.btnEnglish.requestFocus();
    }
    private void focusEnglish() {
        binding.btnEnglish.requestFocus();
    }
    public final void focusPortuguese() {
        binding.btnPortuguese.requestFocus();
    }
    public final void focusSpanish() {
        binding.btnSpanish.requestFocus();
    }
    public final void focusArabic() {
        binding.btnArabic.requestFocus();
    }
    public final void focusFrench() {
        binding.btnFrench.requestFocus();
    }

    @Override
    public void bindListeners() {
        // On tablets, CommonUtils.disableFocus is applied to every button before any listener is
        // attached.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.btnEnglish);
            CommonUtils.disableFocus(binding.btnPortuguese);
            CommonUtils.disableFocus(binding.btnSpanish);
            CommonUtils.disableFocus(binding.btnArabic);
            CommonUtils.disableFocus(binding.btnFrench);
        }

        // All five buttons share one focus handler, so only the button gaining focus is scaled up
        // and the one losing it is reset.
        binding.btnEnglish.setOnFocusChangeListener((v, hasFocus) -> onFocusScaleChange(v, hasFocus));
        binding.btnPortuguese.setOnFocusChangeListener((v, hasFocus) -> onFocusScaleChange(v, hasFocus));
        binding.btnSpanish.setOnFocusChangeListener((v, hasFocus) -> onFocusScaleChange(v, hasFocus));
        binding.btnArabic.setOnFocusChangeListener((v, hasFocus) -> onFocusScaleChange(v, hasFocus));
        binding.btnFrench.setOnFocusChangeListener((v, hasFocus) -> onFocusScaleChange(v, hasFocus));

        binding.btnEnglish.setOnClickListener(this::onEnglishClick);
        binding.btnPortuguese.setOnClickListener(this::onPortugueseClick);
        binding.btnSpanish.setOnClickListener(this::onSpanishClick);
        binding.btnArabic.setOnClickListener(this::onArabicClick);
        binding.btnFrench.setOnClickListener(this::onFrenchClick);
    }

    @Override
    public void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    /**
     * Each click handler passes a fixed tag. Arabic uses the bare "ar" with no region, unlike the
     * other four.
     */
    private void onEnglishClick(View v) {
        saveLanguageAndRestart("en-US");
    }
    private void onPortugueseClick(View v) {
        saveLanguageAndRestart("pt-BR");
    }
    private void onSpanishClick(View v) {
        saveLanguageAndRestart("es-ES");
    }
    private void onArabicClick(View v) {
        saveLanguageAndRestart("ar");
    }
    private void onFrenchClick(View v) {
        saveLanguageAndRestart("fr-FR");
    }
    public final void saveLanguageAndRestart(String languageCode) {
        // The tag is written before the relaunch, so the stored value is in place before the new
        // task starts.
        PrefsManager.getInstance().putString("sp_language", languageCode);
        ActivityTracker.getInstance().activities.clear();
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, this one
        // included, so Back from the splash screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final void onFocusScaleChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // A factor of 1.15 enlarges the focused button by 15 percent. Losing focus calls
            // postResetScale instead.
            CommonUtils.postAnimateScale(view, 1.15f);
        } else {
            CommonUtils.postResetScale(view);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of Back is handled here; every other key goes to the base
        // implementation. Returning true consumes the press, because finish has already been
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Leaving without a choice stores the device locale
            PrefsManager.getInstance().putString("sp_language", DeviceInfo.getLocaleCode());

            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
