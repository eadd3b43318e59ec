/*
 * Runs a cloud page with a horizontal row of four text tabs and two action buttons, and changes
 * which controls are visible as focus moves between tabs. initViews builds the tab list and
 * creates cloudAdapter; bindListeners dereferences that adapter, so it depends on initViews having
 * run first. Focusing a tab records selectedIndex, marks it in the adapter and calls
 * updateCloudState, which reads a stored check result to decide whether the my-cloud button
 * appears. At the row's previous edge, the focused view is remembered and focusListener is told
 * via onPageReady, so restoreDefaultFocus can later return focus there. While started, EventBus
 * events re-run the state update or refresh the header badge.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.CheckResultBean;
import com.syvenor.ui.cloud.AddShareActivity;
import com.syvenor.ui.cloud.MyCloudActivity;
import com.syvenor.utils.ApiDataCacheUtils;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.SettingsManager;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.CloudBinding;

import base.BaseFragment;

import app.adapters.TextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import event.CheckResultEvent;
import event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnItemClickListener;

import xyz.abelardo.R;

public class CloudFragment extends BaseFragment<BaseViewModel, CloudBinding> {

    /**
     * Position in the tab row, 0 to 3; it starts at 0 (the "all" tab), and updateCloudState reuses
     * it when a check result event arrives.
     */
    public int selectedIndex = 0;
    public TextAdapter cloudAdapter;
    /**
     * View to give focus back to; it is set when focus leaves the page and is consumed and cleared
     * by restoreFocus.
     */
    public View focusedView;

    /**
     * Static accessors let the anonymous listener below reach the fragment's fields and methods
     * through CloudFragment.this.
     */
    public static TextAdapter getCloudAdapter(CloudFragment fragment) {
        return fragment.cloudAdapter;
    }

    public static void setFocusedView(CloudFragment fragment, View view) {
        fragment.focusedView = view;
    }

    public static void setSelectedIndex(CloudFragment fragment, int index) {
        fragment.selectedIndex = index;
    }

    public static void refreshState(CloudFragment fragment, int position) {
        fragment.updateCloudState(position);
    }

    @Override
    public CloudBinding createBinding(LayoutInflater inflater, ViewGroup layout) {
        return CloudBinding.inflate(inflater, layout, false);
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void bindListeners() {
        cloudAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemFocus(View view, int position) {
                // Focus alone switches the tab, so moving through the row updates the visible
                // controls without any click.
                setSelectedIndex(CloudFragment.this, position);
                getCloudAdapter(CloudFragment.this).setSelectedPosition(position);
                refreshState(CloudFragment.this, position);
            }

            @Override
            public void onItemClick(View v, int position) {
                OnItemClickListener.super.onItemClick(v, position);
            }

            @Override
            public void onItemPreSelected(View v, int position) {
                OnItemClickListener.super.onItemPreSelected(v, position);
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                // Up is consumed on key down, so focus cannot leave the tab row upward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // With four tabs, a next key on position 3 is swallowed, so focus stops at the
                // last tab; a previous key on position 0 remembers this view and hands focus out
                // of the page.
                if (CommonUtils.isNextKey(keyCode) && position == getCloudAdapter(CloudFragment.this).getItemCount() - 1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else if (CommonUtils.isPreviousKey(keyCode) && position == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    setFocusedView(CloudFragment.this, view);
                    if (focusListener != null) {
                        focusListener.onPageReady();
                    }
                    return true;
                }
                return false;
            }
        });
        // The my-cloud button leaves the page on a previous key, the same way tab 0 does.
        binding.myCloudButton.setOnKeyListener((v, keyCode, event) -> handleMyCloudKey(v, keyCode, event));
        // Next and down are consumed on the add-share button, so focus stays on it for those keys;
        // other keys pass through.
        binding.addShareButton.setOnKeyListener((v, keyCode, event) -> isSelectKey(v, keyCode, event));
        binding.addShareButton.setOnClickListener(this::openAddShare);
        binding.myCloudButton.setOnClickListener(this::openMyCloud);
    }

    public final boolean handleMyCloudKey(View v, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.focusedView = v;
            if (this.focusListener != null) {
                this.focusListener.onPageReady();
            }
            return true;
        }
        // Any key other than a previous key or down returns false and is left to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * The view argument is ignored; only the key code and action decide the result.
     */
    public static boolean isSelectKey(View view, int keyCode, KeyEvent event) {
        return (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private void openAddShare(View view) {
        startActivity(new Intent(this.getContext(), AddShareActivity.class));
    }

    private void openMyCloud(View view) {
        startActivity(new Intent(this.getContext(), MyCloudActivity.class));
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("CloudPage");

        binding.header.title.setText(getString(R.string.my_cloud));
        // The order of these labels fixes the positions that updateCloudState switches on: 0 all,
        // 1 my cloud, 2 share with me, 3 share by me.
        List<String> cloudList = new ArrayList<>();
        cloudList.add(getString(R.string.all));
        cloudList.add(getString(R.string.my_cloud));
        cloudList.add(getString(R.string.share_with_me));
        cloudList.add(getString(R.string.share_by_me));

        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.tabList.setLayoutManager(linearLayout);
        cloudAdapter = new TextAdapter(cloudList, requireActivity(), selectedIndex);
        binding.tabList.setAdapter(cloudAdapter);
        // This is called right away so the buttons match the initial tab before any focus event
        // arrives.
        updateCloudState(selectedIndex);
        // On tablets both buttons go through CommonUtils.disableFocus, so they stay out of the
        // key-driven focus path.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.addShareButton);
            CommonUtils.disableFocus(binding.myCloudButton);
        }
    }

    @Override
    public void restoreDefaultFocus() {
        super.restoreDefaultFocus();
        // With nothing remembered, this falls back to the first tab; findViewByPosition returns
        // null for a tab that is not laid out, and then no focus is restored.
        if (focusedView == null) {
            RecyclerView.LayoutManager layoutManager = binding.tabList.getLayoutManager();
            View findView = Objects.requireNonNull(layoutManager).findViewByPosition(0);
            if (findView != null) {
                this.focusedView = findView;
            }
        }
        if (focusedView != null) {
            // The focus request is posted so it runs after the current layout pass instead of
            // during it.
            focusedView.post(this::restoreFocus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // period; sticky events posted while stopped arrive on the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public final void restoreFocus() {
        if (focusedView != null) {
            // The view is cleared after use, so a later restore without a newly remembered view
            // falls back to the first tab.
            focusedView.requestFocus();
            focusedView = null;
        }
    }

    // Tabs 0 and 2 show the cloud actions, tabs 1 and 3 the share layout
    public final void updateCloudState(int position) {
        // The check result is read from preferences on every call; null hides the my-cloud button
        // on tabs 0 and 2.
        CheckResultBean checkResult = (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
        switch (position) {
            case 0:
            case 2:
                if (checkResult != null) {
                    binding.myCloudButton.setVisibility(View.VISIBLE);
                    String dbVersion = AppContextHolder.getInstance().getDbVersion();
                    binding.versionText.setText("spiderman_" + dbVersion);
                    long lastModified = ApiDataCacheUtils.getInstance().getLastModified();
                    // A zero or negative timestamp leaves lastUpdateText as it was, without
                    // clearing it; otherwise the date is formatted as day/month/year after the
                    // localized label.
                    if (lastModified > 0) {
                        String formatedExpiryDate = DeviceInfo.formatMillis(lastModified, "dd/MM/yyyy");
                        binding.lastUpdateText.setText(getString(R.string.last_update) + " " + formatedExpiryDate);
                    }
                } else {
                    binding.myCloudButton.setVisibility(View.GONE);
                }
                binding.addShareButton.setVisibility(View.VISIBLE);
                binding.shareLayout.setVisibility(View.GONE);
                break;
            // Positions outside 0 to 3 match no case and change nothing.
            case 1:
            case 3:
                binding.addShareButton.setVisibility(View.GONE);
                binding.myCloudButton.setVisibility(View.GONE);
                binding.shareLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onMessageEvent(CheckResultEvent serverResult) {
        // The sticky event is removed so it is not delivered again on the next registration; the
        // current tab's state is then re-applied with the new check result.
        EventBus.getDefault().removeStickyEvent(serverResult);
        updateCloudState(selectedIndex);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The message text is passed to CommonUtils.bindBadge together with the header binding.
        CommonUtils.bindBadge(binding.header, event.message);
    }

}
