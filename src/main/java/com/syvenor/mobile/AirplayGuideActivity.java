/*
 * Shows a static guide screen: its title, description and ten step labels are looked up by string
 * key and written into the bound text views, and the back icon closes the activity. Window setup
 * logs a screen view under a fixed name and hands the window to ScreenUtils2.
 */
package com.syvenor.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.AirplayGuideBinding;

public class AirplayGuideActivity extends BaseActivity<BaseViewModel, AirplayGuideBinding> {

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initViews() {
        binding.ivBack.setOnClickListener(this::onBackClick);
        // Every label comes from a string key rather than a layout resource, so changing the
        // wording means changing the value stored under keys such as "guide_title" and the
        // numbered "guide_sec_" and "guide_thr_" keys.
        binding.tvTitle.setText(ConcurrentMapLookup.getValueByKey("guide_title"));
        binding.tvDesc.setText(ConcurrentMapLookup.getValueByKey("guide_desc"));
        binding.tvSec1.setText(ConcurrentMapLookup.getValueByKey("guide_sec_1"));
        binding.tvSec2.setText(ConcurrentMapLookup.getValueByKey("guide_sec_2"));
        binding.tvSec3.setText(ConcurrentMapLookup.getValueByKey("guide_sec_3"));
        binding.tvSec4.setText(ConcurrentMapLookup.getValueByKey("guide_sec_4"));
        binding.tvThr1.setText(ConcurrentMapLookup.getValueByKey("guide_thr_1"));
        binding.tvThr2.setText(ConcurrentMapLookup.getValueByKey("guide_thr_2"));
        binding.tvThr3.setText(ConcurrentMapLookup.getValueByKey("guide_thr_3"));
        binding.tvThr4.setText(ConcurrentMapLookup.getValueByKey("guide_thr_4"));
        binding.tvThr5.setText(ConcurrentMapLookup.getValueByKey("guide_thr_5"));
        binding.tvThr6.setText(ConcurrentMapLookup.getValueByKey("guide_thr_6"));
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        // Android accepts window features only before content is added, so this request depends on
        // configureWindow running before the binding's view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AnalyticsReporter.logScreenView("MobileAirplayGuideActivity");
        ScreenUtils2.setupWindow(this);
    }

    @Override
    public AirplayGuideBinding createViewBinding() {
        return AirplayGuideBinding.inflate(LayoutInflater.from(this));
    }

    public final void onBackClick(View view) {
        finish();
    }
}
