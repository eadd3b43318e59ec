package com.syvenor.ui.cloud;

import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.ActivityAddShareBinding;

/**
 * Add share, opened from the cloud page with no extras. Sharing has no request or store in the
 * app, so the screen shows the app's coming-soon notice (the texts of the work-on-it dialog).
 */
public class AddShareActivity extends BaseActivity<BaseViewModel, ActivityAddShareBinding> {

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public ActivityAddShareBinding createViewBinding() {
        return ActivityAddShareBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        binding.btnOk.requestFocus();
    }

    @Override
    public void bindListeners() {
        binding.btnOk.setOnClickListener(v -> finish());
    }
}
