package com.syvenor.view.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.viewmodel.BaseViewModel;

/**
 * Screen base: builds the window, the binding and the view model, then runs the subclass hooks in
 * a fixed order. configureWindow and lockLandscape run before any content view exists, so
 * requestWindowFeature and orientation requests are allowed there.
 */
public abstract class BaseActivity<VM extends BaseViewModel, VB extends ViewBinding> extends AppCompatActivity {

    public VB binding;
    public VM vm;

    public abstract Class<VM> getViewModelClass();

    public abstract VB createViewBinding();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        lockLandscape();
        // The density follows the design size that configureWindow may have just set.
        AutoSize.autoConvertDensityOfGlobal(this);
        binding = createViewBinding();
        setContentView(binding.getRoot());
        vm = new ViewModelProvider(this).get(getViewModelClass());
        initViews();
        initPlayer();
        bindListeners();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Another screen (the embedded engine) may have cancelled the adaptation meanwhile.
        AutoSize.autoConvertDensityOfGlobal(this);
    }

    /** Before the content view: window flags, features, design size. */
    public void configureWindow() {
    }

    /** Before the content view: screens that must stay landscape request it here. */
    public void lockLandscape() {
    }

    public void initViews() {
    }

    public void initPlayer() {
    }

    public void bindListeners() {
    }

    public void initData() {
    }
}
