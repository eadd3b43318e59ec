package com.syvenor.ui.cloud;

import com.syvenor.bean.CheckResultBean;
import com.syvenor.utils.ApiDataCacheUtils;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.ActivityMyCloudBinding;

import xyz.abelardo.R;

/**
 * My Cloud, opened from the cloud page (no extras; that page offers it only while a check result is
 * stored): the account, its service state and expiry from the stored check result, and the data
 * version and last update the cloud page shows.
 */
public class MyCloudActivity extends BaseActivity<BaseViewModel, ActivityMyCloudBinding> {

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public ActivityMyCloudBinding createViewBinding() {
        return ActivityMyCloudBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        binding.tvAccount.setText(PrefsManager.getInstance().getString("sp_account", ""));
        CheckResultBean checkResult = (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
        // The same rule as the player's expiry check: the result's own clock, missing = expired.
        boolean active = checkResult != null && checkResult.getExpiredAt() > checkResult.getNowTs();
        binding.tvState.setText(getString(active ? R.string.service_effective : R.string.service_expired));
        if (checkResult != null && checkResult.getExpiredAt() != 0) {
            binding.tvExpiry.setText(DeviceInfo.formatMillis(checkResult.getExpiredAt() * 1000L, "dd/MM/yyyy"));
        }
        binding.tvVersion.setText("spiderman_" + AppContextHolder.getInstance().getDbVersion());
        long lastModified = ApiDataCacheUtils.getInstance().getLastModified();
        if (lastModified > 0) {
            binding.tvLastUpdate.setText(getString(R.string.last_update) + " " + DeviceInfo.formatMillis(lastModified, "dd/MM/yyyy"));
        }
        binding.btnBack.requestFocus();
    }

    @Override
    public void bindListeners() {
        binding.btnBack.setOnClickListener(v -> finish());
    }
}
