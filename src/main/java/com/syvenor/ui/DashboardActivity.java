package com.syvenor.ui;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.syvenor.bean.DashboardBean;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

import app.adapters.DashboardRowAdapter;

import databinding.ActivityDashboardBinding;

import xyz.abelardo.R;

/**
 * Start screen of the premium TV builds: one row of cards (live TV, movies, series, kids). A card
 * opens HomeActivity with its source type; the live card opens LiveActivity once the row adapter's
 * login and expiry rule lets it. The premium home skips the content init (config and local
 * database), so it runs here first (AccountViewModel.loadAgreement); then a video handed over by
 * the splash (videoId > 0, e.g. from Watch Next) opens its info screen on top.
 */
public class DashboardActivity extends BaseActivity<AccountViewModel, ActivityDashboardBinding> {
    private final List<List<DashboardBean>> rows = new ArrayList<>();

    @Override
    public Class<AccountViewModel> getViewModelClass() {
        return AccountViewModel.class;
    }

    @Override
    public ActivityDashboardBinding createViewBinding() {
        return ActivityDashboardBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        rows.add(CommonUtils.getDashboardItems(this));
        binding.recyclerView.setAdapter(new DashboardRowAdapter(rows, this));
    }

    @Override
    public void initData() {
        CommonUtils.showLoadingDialog(this, getString(R.string.init));
        vm.loadAgreement(this);
        vm.agreementResultData.observe(this, this::onInitComplete);
    }

    private void onInitComplete(Object ready) {
        CommonUtils.dismissLoading();
        int videoId = getIntent().getIntExtra("videoId", 0);
        if (videoId > 0) {
            CommonUtils.openVideoInfo(this, videoId, getIntent().getIntExtra("sourceType", 0));
        }
    }

    /**
     * The live card starts the login with request 100; a successful login syncs the account's
     * entitlement again, as the home screen does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            CommonUtils.syncUserCheck(this);
        }
    }
}
