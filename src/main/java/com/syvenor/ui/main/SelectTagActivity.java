package com.syvenor.ui.main;

import android.content.Intent;
import android.view.View;

import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import java.util.ArrayList;

import app.adapters.TextAdapter;

import databinding.ActivitySelectTagBinding;

import listener.OnItemClickListener;

import xyz.abelardo.R;

/**
 * Single choice among the labels in "selectList" (CommonUtils.openTagSelector), starting at
 * "selectIndex". Picking a row ends the screen with RESULT_OK and the picked "selectIndex"; the
 * "isNetwork" flag goes back with it, so the list that launched it knows which filter was chosen.
 * Back ends it without a result.
 */
public class SelectTagActivity extends BaseActivity<BaseViewModel, ActivitySelectTagBinding> {
    private final ArrayList<String> labels = new ArrayList<>();
    private boolean isNetwork;
    private TextAdapter adapter;

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public ActivitySelectTagBinding createViewBinding() {
        return ActivitySelectTagBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        ArrayList<String> list = getIntent().getStringArrayListExtra("selectList");
        if (list != null) {
            labels.addAll(list);
        }
        isNetwork = getIntent().getBooleanExtra("isNetwork", false);
        int selectIndex = getIntent().getIntExtra("selectIndex", 0);
        binding.titleText.setText(isNetwork ? R.string.select_tag_network : R.string.select_tag_genre);
        adapter = new TextAdapter(labels, this, selectIndex);
        binding.recyclerView.setAdapter(adapter);
        if (selectIndex >= 0 && selectIndex < labels.size()) {
            binding.recyclerView.setSelection(selectIndex);
        }
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        adapter.setSelectedPosition(position);
        Intent data = new Intent();
        data.putExtra("selectIndex", position);
        data.putExtra("isNetwork", isNetwork);
        setResult(RESULT_OK, data);
        finish();
    }
}
