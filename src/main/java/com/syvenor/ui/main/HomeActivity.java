/*
 * Runs the main screen: a sidebar of nine navigation rows beside a fragment container, driven by
 * touch, D-pad keys, the back key and EventBus events. Startup runs initData, which shows a
 * loading dialog and asks the view model for consent; a true result reaches onInitComplete, which
 * selects the home tab and starts initServices on a worker thread. Every tab change sets
 * currentTab, greys the old row through resetNavIcons while currentNavView still points at it,
 * highlights the new row, and calls switchFragment. switchFragment hides all added fragments and
 * shows or adds the one tagged with currentTab. The sidebar is dragged or animated between 170 and
 * 380 dp, and sidebarOpen tracks which side of 275 dp it is on.
 */
package com.syvenor.ui.main;

import app.history.CloudFragment;
import app.history.HelpFragment;
import app.history.HistoryPage;
import app.history.HomeFragment;
import app.history.LanguageSettingsFragment;
import app.history.MyListFragment;
import app.history.SearchFragment;
import app.history.SubscriptionFragment;
import app.history.UserFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.db.DatabaseFileManager;
import com.syvenor.data.db.DatabaseManager;
import com.syvenor.data.db.entity.CmsCategory;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.SupportConfigChecker;
import com.syvenor.utils.UpdateChecker;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.ConsentViewModel;

import base.BaseFragment;

import listener.FocusListener;

import databinding.ActivityHomeBinding;

import com.syvenor.utils.AppExitHandler;

import event.CategoryEmptyEvent;
import event.CheckResultEvent;
import event.ClearCacheEvent;
import event.LogoutEvent;
import event.SubscriptionEvent;

import xyz.abelardo.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主頁
 */
public class HomeActivity extends BaseActivity<ConsentViewModel, ActivityHomeBinding> implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener, FocusListener {

    // Sidebar open state
    public boolean sidebarOpen = false;

    // Current tab identifier
    public String currentTab = "home";

    // Last loaded fragment tab
    public String loadedTab = "";

    // Pending DB refresh flag
    public boolean needsReload = false;

    // Touch tracking for drag
    public float touchStartX;
    /**
     * Sidebar width in pixels when the finger went down; each ACTION_MOVE adds the raw X delta to
     * it, so the width follows the drag from where it began.
     */
    public float touchStartWidth;

    // Activity result launcher for login
    public ActivityResultLauncher loginLauncher;

    /**
     * Nav row treated as selected, or null until a tab is first chosen. resetNavIcons restyles
     * this view, and onNavItemSelected compares its id with the tapped row. It must still point at
     * the old row when resetNavIcons runs, which is why every tab switch reassigns it after that
     * call.
     */
    public View currentNavView;

    /**
     * Inflates the layout binding that the rest of the class reaches through the binding field.
     */
    @Override
    public ActivityHomeBinding createViewBinding() {
        return ActivityHomeBinding.inflate(getLayoutInflater());
    }


    /**
     * Refreshes the user label on every resume, because the account may change while another
     * screen is in front. The label shows only the text before the first '@' of the stored
     * account; a string without '@' is shown whole.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLoggedIn = CommonUtils.isLoggedIn();
        // Makes sure binding is non-null before tvUser is written below.
        if (binding == null) {
            binding = ActivityHomeBinding.inflate(getLayoutInflater());
        }
        if (isLoggedIn) {
            //  UI Operations - Show user name
            binding.tvUser.setText(PrefsManager.getInstance().getString("sp_account", "").split("@")[0]);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop. Events posted sticky while stopped arrive on
        // the next start, as sticky ones are replayed at registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events arriving while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Premium-channel builds skip the app-info fetch, the user sync and the consent load, and go
     * straight to the home tab. Other builds show a loading dialog and wait for consentResultData.
     * The nav rows are made non-focusable first; only resetToHome schedules them to become
     * focusable again. initData is also re-entered from onLanguageResult, onInitResult and the
     * non-premium ClearCacheEvent path.
     */
    @Override
    public void initData() {
        super.initData();
        setNavFocusable(false);
        if (CommonUtils.isPremiumChannel()) {
            resetToHome();
            return;
        }
        ApiRepository.getInstance().fetchAppInfo();
        CommonUtils.syncUserCheck(this);
        CommonUtils.showLoadingDialog(this, getString(R.string.init));
        vm.loadConsent(this);
        // The observer stays attached until a true value arrives, because onInitComplete removes
        // it only on success.
        vm.consentResultData.observe(this, this::onInitComplete);
    }

    @Override
    public Class<ConsentViewModel> getViewModelClass()
    {
        return ConsentViewModel.class;
    }

    /**
     * A false result returns at once, which leaves the loading dialog up and the observer attached
     * to wait for the next value. On true, the observer is removed before resetToHome so that a
     * later emission does not rebuild the screen again.
     */
    public final void onInitComplete(final Boolean result)
    {
        if (!result)
        {
            return;
        }

        vm.consentResultData.removeObservers(this);
        CommonUtils.dismissLoading();
        resetToHome();

        // Runs initServices off the main thread, so the support check, the update check and the
        // token request are started from a worker thread.
        new Thread(() -> {
            initServices();
        }).start();
    }

    /**
     * Puts focus on the current tab's nav row (posted to that row) and then opens the sidebar.
     */
    @Override
    public void onPageReady() {
        focusCurrentTab();
        expandSidebar();
    }


    /**
     * Sets the root view's background to a colour or drawable resource; switchFragment uses it to
     * change the backdrop for each tab.
     */
    @Override
    public void setBackgroundRes(int resId) {
        binding.getRoot().setBackgroundResource(resId);
    }

    /**
     * Observer for the premium ClearCacheEvent path. It dismisses the loading dialog, and on
     * success reruns initData; for premium builds that leads straight to resetToHome.
     */
    public final void onInitResult(final Boolean result) {
        CommonUtils.dismissLoading();
        if (result) {
            initData();
        }
    }

    /**
     * The FCM token is requested only for a logged-in user. The result comes back asynchronously
     * in onFcmTokenResult.
     */
    public final void initServices() {
        SupportConfigChecker.checkSupport(this);
        UpdateChecker.getInstance().checkForUpdate(this, false, false);
        if (CommonUtils.isLoggedIn()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(HomeActivity::onFcmTokenResult);
        }
    }

    /**
     * A failed token task is ignored without logging. A successful token is sent to the server
     * through ApiRepository with a null second argument.
     */
    public static void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        String fcmToken = task.getResult();
        ApiRepository.getInstance().postToken(fcmToken, null);
    }

    /**
     * Premium builds hide the user, cloud, subscription and setting rows. Other builds send an
     * open_app analytics event with device type, flavor, version and device id. The "zoku" flavor
     * then also hides the user, subscription and cloud rows. The logo starts in its closed form to
     * match sidebarOpen being false.
     */
    @Override
    public void initViews() {
        if (CommonUtils.isPremiumChannel()) {
            binding.llUser.setVisibility(View.GONE);
            binding.llMyCloud.setVisibility(View.GONE);
            binding.llSubscription.setVisibility(View.GONE);
            binding.llSetting.setVisibility(View.GONE);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("device_type", SettingsManager.getInstance().getDeviceType()); //設備名
            params.put("flavor_name", ScreenUtils2.getFlavorName()); //app名
            params.put("version_name", "2.1.8"); //アプリバージョン
            params.put("android_id", AppContextHolder.getInstance().getDeviceId()); //ユニークID
            AnalyticsReporter.logEvent("open_app", params);
        }
        if (ScreenUtils2.getFlavorName().equals("zoku")) {
            binding.llUser.setVisibility(View.GONE);
            binding.llSubscription.setVisibility(View.GONE);
            binding.llMyCloud.setVisibility(View.GONE);
        }
        binding.ivLogo.setImageResource(R.mipmap.main_logo_close);
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created here. onNavItemSelected and the LogoutEvent handler launch it, which
        // means they rely on initViews having already run.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);
        binding.ivAvatar.setImageResource(CommonUtils.getAvatarResource());
        if (!CommonUtils.isPremiumChannel()) {
            ActivityResultLauncher languageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLanguageResult);
            String language = PrefsManager.getInstance().getString("sp_language", "");
            // An empty saved language means no language has been chosen yet, so the picker opens.
            // onLanguageResult then calls initData whatever result code comes back.
            if (language.isEmpty()) {
                Intent intent = new Intent(this, SetDefaultLanguageActivity.class);
                languageLauncher.launch(intent);
            }
        }
    }

    /**
     * The global AutoSize density is reapplied for every login result, including cancelled ones.
     * On RESULT_OK the user is resynced, the avatar and name are refreshed, and the screen returns
     * to the home tab with focus moved into the fragment. Any other result code leaves the
     * selection unchanged.
     */
    private void onLoginResult(ActivityResult result) {
        AutoSize.autoConvertDensityOfGlobal(this);
        if (result.getResultCode() == Activity.RESULT_OK) {
            CommonUtils.syncUserCheck(this);
            binding.ivAvatar.setImageResource(CommonUtils.getAvatarResource());
            binding.tvUser.setText(PrefsManager.getInstance().getString("sp_account", "").split("@")[0]);
            resetNavIcons();
            currentTab = "home";
            currentNavView = binding.llHome;
            setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
            CommonUtils.setNavIcon(binding.ivHome, currentTab);
            switchFragment();
            showFragmentDelayed();
        }
    }

    /**
     * The result code is ignored: any return from the language picker restarts initialization.
     */
    public final void onLanguageResult(ActivityResult result) {
        initData();
    }

    /**
     * The activity itself is the key, click and focus listener for all nine nav rows, so onKey,
     * onClick and onFocusChange must branch on the view they receive.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        // Sidebar drag-to-resize
        binding.llSidebar.setOnTouchListener(this::onSidebarTouch);
        // Logo tap to toggle sidebar
        binding.ivLogo.setOnClickListener(this::onLogoClick);

        // Nav item key listeners (D-pad)
        binding.llUser.setOnKeyListener(this);
        binding.llHistory.setOnKeyListener(this);
        binding.llSearch.setOnKeyListener(this);
        binding.llHome.setOnKeyListener(this);
        binding.llMyCloud.setOnKeyListener(this);
        binding.llSubscription.setOnKeyListener(this);
        binding.llMyList.setOnKeyListener(this);
        binding.llSetting.setOnKeyListener(this);
        binding.llHelp.setOnKeyListener(this);

        // Nav item click listeners
        binding.llUser.setOnClickListener(this);
        binding.llHistory.setOnClickListener(this);
        binding.llSearch.setOnClickListener(this);
        binding.llHome.setOnClickListener(this);
        binding.llMyCloud.setOnClickListener(this);
        binding.llSubscription.setOnClickListener(this);
        binding.llMyList.setOnClickListener(this);
        binding.llSetting.setOnClickListener(this);
        binding.llHelp.setOnClickListener(this);

        // Nav focus change listeners
        binding.llUser.setOnFocusChangeListener(this);
        binding.llHistory.setOnFocusChangeListener(this);
        binding.llSearch.setOnFocusChangeListener(this);
        binding.llHome.setOnFocusChangeListener(this);
        binding.llMyCloud.setOnFocusChangeListener(this);
        binding.llSubscription.setOnFocusChangeListener(this);
        binding.llMyList.setOnFocusChangeListener(this);
        binding.llSetting.setOnFocusChangeListener(this);
        binding.llHelp.setOnFocusChangeListener(this);
    }

    /**
     * ACTION_DOWN returns true because Android delivers the later MOVE and UP events only to a
     * view that consumed DOWN. MOVE resizes the sidebar live. UP settles it with expandSidebar or
     * collapseSidebar using the same 275 dp threshold.
     */
    public final boolean onSidebarTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchStartWidth = binding.llSidebar.getWidth();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen X is used, so the delta is measured in screen pixels from the
                // touch-down point.
                float delta = event.getRawX() - touchStartX;
                int newWidth = (int) (touchStartWidth + delta);
                // Clamp: min 170dp, max 380dp
                int minWidth = ScreenUtils2.dpToPx(170);
                int maxWidth = ScreenUtils2.dpToPx(380);
                // Worked example: touching down at a width of 200 dp and dragging 250 dp to the
                // right gives 450 dp, which is clamped to 380 dp. Dragging 100 dp to the left
                // gives 100 dp, which becomes 170 dp.
                newWidth = Math.max(minWidth, Math.min(maxWidth, newWidth));
                ViewGroup.LayoutParams lp = binding.llSidebar.getLayoutParams();
                lp.width = newWidth;
                binding.llSidebar.setLayoutParams(lp);
                // Update logo based on width
                if (newWidth > ScreenUtils2.dpToPx(275)) {
                    binding.ivLogo.setImageResource(R.mipmap.main_logo_open);
                } else {
                    binding.ivLogo.setImageResource(R.mipmap.main_logo_close);
                }
                // sidebarOpen is set from the same 275 dp threshold as the logo, so the flag and
                // the logo image stay consistent while dragging.
                sidebarOpen = newWidth > ScreenUtils2.dpToPx(275);
                return true;
            case MotionEvent.ACTION_UP:
                if (binding.llSidebar.getWidth() > ScreenUtils2.dpToPx(275)) {
                    // Both methods return at once when sidebarOpen already matches. Because MOVE
                    // has just set the flag by this threshold, UP animates only when no move
                    // updated it.
                    expandSidebar();
                } else {
                    collapseSidebar();
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are not consumed and leave the width where it is.
        return false;
    }

    private void onLogoClick(View v) {
        if (sidebarOpen) {
            collapseSidebar();
        } else {
            expandSidebar();
        }
    }

    /**
     * The guard only checks sidebarOpen, which flips in onAnimationEnd. A call made while an
     * expand is still running therefore passes the guard and starts another animator.
     */
    public final void expandSidebar() {
        if (sidebarOpen) return;
        // Animated values are in dp and converted to px on each update
        ValueAnimator animator = ValueAnimator.ofInt(170, 380);
        animator.setDuration(300);
        animator.addUpdateListener(this::onExpandUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.ivLogo.setImageResource(R.mipmap.main_logo_open);
                sidebarOpen = true;
            }
        });
        animator.start();
    }

    /**
     * Mirror of expandSidebar: it runs 380 down to 170 dp over 300 ms and clears sidebarOpen only
     * when the animation ends.
     */
    public final void collapseSidebar() {
        if (!sidebarOpen) return;
        // Animated values are in dp and converted to px on each update
        ValueAnimator animator = ValueAnimator.ofInt(380, 170);
        animator.setDuration(300);
        animator.addUpdateListener(this::onCollapseUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.ivLogo.setImageResource(R.mipmap.main_logo_close);
                sidebarOpen = false;
            }
        });
        animator.start();
    }

    /**
     * Each frame converts the animated dp value to pixels and reassigns the layout params;
     * reassigning them is what requests a new layout with the new width.
     */
    public final void onExpandUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = binding.llSidebar.getLayoutParams();
        lp.width = ScreenUtils2.dpToPx((int) animation.getAnimatedValue());
        binding.llSidebar.setLayoutParams(lp);
    }

    /**
     * Same body as onExpandUpdate; either method could serve as the update listener for both
     * directions.
     */
    public final void onCollapseUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = binding.llSidebar.getLayoutParams();
        lp.width = ScreenUtils2.dpToPx((int) animation.getAnimatedValue());
        binding.llSidebar.setLayoutParams(lp);
    }

    /**
     * D-pad up is swallowed on the first row that can be reached: llSearch in premium builds,
     * where initViews hides llUser, and llUser otherwise. D-pad down is swallowed on llHelp. This
     * keeps vertical key focus inside the nav column.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPremiumChannel()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (view.getId() == binding.llSearch.getId()) {
                    return true;
                }
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (view.getId() == binding.llUser.getId()) {
                    return true;
                }
            }
        }


        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (view.getId() == binding.llHelp.getId()) {
                return true;
            }
        }

        // OK key: select the nav item
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            onNavItemSelected(view);
            return true;
        }
        // Previous button: focus the current tab's nav item
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
            if (!sidebarOpen) {
                focusCurrentTab();
            }
            return true;
        }

        // Next button: return focus to fragment
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Collapses the sidebar if it is open and hands focus to the fragment after 300 ms.
            showFragmentDelayed();
            return true;
        }
        return false;
    }

    /**
     * Back is handled in a fixed order: the home fragment may consume it first; on any other tab
     * it returns to home; on home it finishes the activity in premium builds and otherwise shows
     * an exit dialog. The back key is always consumed here, and only other keys reach the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);
            // Let the home fragment consume the back key first
            if (fragment instanceof HomeFragment && ((HomeFragment) fragment).handleBack()) {
                return true;
            }
            if (!Objects.equals(currentTab, "home")) {
                resetNavIcons();
                currentTab = "home";
                currentNavView = binding.llHome;
                setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivHome, currentTab);
                switchFragment();
                showFragmentDelayed();
            } else {
                if (CommonUtils.isPremiumChannel()) {
                    finish();
                } else {
                    DialogHelper.showExitDialog(this, new AppExitHandler());
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clicking the row that is already selected toggles the sidebar. onNavItemSelected is still
     * called afterwards, but for the same row it does nothing, so the tab does not change.
     */
    @Override
    public void onClick(View v) {
        // Clicking the current nav item toggles the sidebar
        if (currentNavView == v) {
            if (!sidebarOpen) {
                expandSidebar();
            } else {
                collapseSidebar();
            }
        }
        onNavItemSelected(v);
    }

    /**
     * Nothing happens when currentNavView is null or has the same id as v. The user, subscription
     * and history rows need a login; when logged out they launch the login screen and return
     * before currentTab or currentNavView change. The "zoku" flavor opens history without a login.
     * resetNavIcons runs after the new row is styled but before currentNavView is replaced, so it
     * greys the previously selected row.
     */
    public final void onNavItemSelected(View v) {
        //フォーカスは前回とは異なるため、レンダリングを再実行
        if (currentNavView != null && currentNavView.getId() != v.getId()) {
            boolean logged = CommonUtils.isLoggedIn();
            switch (v.getId()) {
                case R.id.ll_home:
                    currentTab = "home";
                    switchFragment();
                    setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivHome, currentTab);
                    break;
                case R.id.ll_search:
                    currentTab = "search";
                    switchFragment();
                    setNavItemStyle(binding.tvSearch, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivSearch, currentTab);
                    break;
                case R.id.ll_my_list:
                    currentTab = "my_list";
                    switchFragment();
                    setNavItemStyle(binding.tvMyList, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivMyList, currentTab);
                    break;
                // The user row gets only its text style changed and has no setNavIcon call; the
                // image shown near it is the avatar set from CommonUtils.getAvatarResource.
                case R.id.ll_user:
                    if (!logged) {
                        loginLauncher.launch(CommonUtils.createLoginIntent(this));
                        return;
                    } else {
                        currentTab = "user";
                        setNavItemStyle(binding.tvUser, R.color.main_color, Typeface.BOLD);
                        switchFragment();
                    }
                    break;
                case R.id.ll_setting:
                    currentTab = "setting";
                    switchFragment();
                    setNavItemStyle(binding.tvSetting, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivSetting, currentTab);
                    break;
                case R.id.ll_my_cloud:
                    currentTab = "cloud";
                    switchFragment();
                    setNavItemStyle(binding.tvMyCloud, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivMyCloud, currentTab);
                    break;
                case R.id.ll_subscription:
                    if (!logged) {
                        loginLauncher.launch(CommonUtils.createLoginIntent(this));
                        return;
                    } else {
                        currentTab = "subscription";
                        setNavItemStyle(binding.tvSubscription, R.color.main_color, Typeface.BOLD);
                        switchFragment();
                        CommonUtils.setNavIcon(binding.ivSubscription, currentTab);
                    }
                    break;
                case R.id.ll_history:
                    if (!logged && !ScreenUtils2.getFlavorName().equals("zoku")) {
                        loginLauncher.launch(CommonUtils.createLoginIntent(this));
                        return;
                    } else {
                        currentTab = "history";
                        switchFragment();
                        setNavItemStyle(binding.tvHistory, R.color.main_color, Typeface.BOLD);
                        CommonUtils.setNavIcon(binding.ivHistory, currentTab);
                    }
                    break;
                case R.id.ll_help:
                    currentTab = "help";
                    switchFragment();
                    setNavItemStyle(binding.tvHelp, R.color.main_color, Typeface.BOLD);
                    CommonUtils.setNavIcon(binding.ivHelp, currentTab);
                    break;
            }
            resetNavIcons();
            currentNavView = v;
        }
    }

    /**
     * Resolves the colour resource through ContextCompat and applies the style to the default
     * typeface. Selected rows use main_color in BOLD; resetNavIcons uses black_6 in NORMAL.
     */
    public final void setNavItemStyle(TextView textView, int colorId, int typeface) {
        textView.setTextColor(ContextCompat.getColor(this, colorId));
        textView.setTypeface(Typeface.DEFAULT, typeface);
    }

    /**
     * A nav row gaining focus opens the sidebar. Losing focus does not close it; closing happens
     * through showFragmentDelayed, a click or the logo.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            expandSidebar();
        }
    }

    /**
     * Method-reference target for the 2000 ms delayed post in resetToHome, which turns nav focus
     * back on after initData turned it off.
     */
    public final void enableNavFocus() {
        setNavFocusable(true);
    }

    /**
     * Gives the row in currentNavView its unselected colour, weight and icon; the user row changes
     * only its text. It does nothing while currentNavView is null, as on the first selection.
     */
    public final void resetNavIcons() {
        if (currentNavView == null) return;
        switch (currentNavView.getId()) {
            case R.id.ll_home:
                setNavItemStyle(binding.tvHome, R.color.black_6, Typeface.NORMAL);
                binding.ivHome.setImageResource(R.mipmap.main_home_unselect);
                break;
            case R.id.ll_search:
                setNavItemStyle(binding.tvSearch, R.color.black_6, Typeface.NORMAL);
                binding.ivSearch.setImageResource(R.mipmap.main_search_unselect);
                break;
            case R.id.ll_my_list:
                setNavItemStyle(binding.tvMyList, R.color.black_6, Typeface.NORMAL);
                binding.ivMyList.setImageResource(R.mipmap.main_mylist_unselect);
                break;
            case R.id.ll_history:
                setNavItemStyle(binding.tvHistory, R.color.black_6, Typeface.NORMAL);
                binding.ivHistory.setImageResource(R.mipmap.main_history_unselect);
                break;
            case R.id.ll_setting:
                setNavItemStyle(binding.tvSetting, R.color.black_6, Typeface.NORMAL);
                binding.ivSetting.setImageResource(R.mipmap.main_setting_unselect);
                break;
            case R.id.ll_user:
                setNavItemStyle(binding.tvUser, R.color.black_6, Typeface.NORMAL);
                break;
            case R.id.ll_my_cloud:
                setNavItemStyle(binding.tvMyCloud, R.color.black_6, Typeface.NORMAL);
                binding.ivMyCloud.setImageResource(R.mipmap.main_cloud_unselect);
                break;
            case R.id.ll_subscription:
                setNavItemStyle(binding.tvSubscription, R.color.black_6, Typeface.NORMAL);
                binding.ivSubscription.setImageResource(R.mipmap.main_subscrition_unselect);
                break;
            case R.id.ll_help:
                setNavItemStyle(binding.tvHelp, R.color.black_6, Typeface.NORMAL);
                binding.ivHelp.setImageResource(R.mipmap.main_help_unselect);
                break;
        }
    }

    /**
     * Sticky and never removed, so this handler runs again on each later onStart registration.
     * Each time it dismisses the loading dialog and refreshes the avatar, and the name too when
     * logged in.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckResultEvent event) {
        CommonUtils.dismissLoading();
        binding.ivAvatar.setImageResource(CommonUtils.getAvatarResource());
        if (CommonUtils.isLoggedIn()) {
            binding.tvUser.setText(PrefsManager.getInstance().getString("sp_account", "").split("@")[0]);
        }
    }

    /**
     * The sticky event is removed first, so a logout is handled once rather than replayed on every
     * start. The screen then returns to the home tab, puts focus on the home row and opens the
     * login screen. switchFragment runs before resetNavIcons here, which is fine because
     * currentNavView still points at the old row until later in the method.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        binding.tvUser.setText(getString(R.string.login));
        currentTab = "home";
        switchFragment();
        resetNavIcons();
        setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
        CommonUtils.setNavIcon(binding.ivHome, currentTab);
        currentNavView = binding.llHome;
        focusCurrentTab();
        loginLauncher.launch(CommonUtils.createLoginIntent(this));
    }

    /**
     * The event stays sticky and is re-evaluated on every registration. If the my-list row is
     * visible and the list is empty, the row is hidden and the screen returns to home, even when
     * another tab was selected. If the row is hidden and the list has entries, it is shown again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryEmptyEvent event) {
        List<?> myList = CommonUtils.getMyList();
        boolean isVisible = binding.llMyList.getVisibility() == View.VISIBLE;
        if (isVisible && myList.isEmpty()) {
            binding.llMyList.setVisibility(View.GONE);
            resetNavIcons();
            currentTab = "home";
            currentNavView = binding.llHome;
            setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
            CommonUtils.setNavIcon(binding.ivHome, currentTab);
            switchFragment();
            showFragmentDelayed();
        } else if (!isVisible && !myList.isEmpty()) {
            binding.llMyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the tab named by the event and removes the sticky copy. No login check is made here,
     * unlike onNavItemSelected. For a name matching no case, the old row is already greyed,
     * currentTab and currentNavView stay as they were, and focus returns to the old tab's row.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubscriptionEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A switch on a String throws NullPointerException when the value is null, so event.tab
        // must be set.
        String tab = event.tab;
        resetNavIcons();
        switch (tab) {
            case "home":
                currentTab = "home";
                switchFragment();
                setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivHome, currentTab);
                currentNavView = binding.llHome;
                break;
            case "search":
                currentTab = "search";
                switchFragment();
                setNavItemStyle(binding.tvSearch, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivSearch, currentTab);
                currentNavView = binding.llSearch;
                break;
            case "my_list":
                currentTab = "my_list";
                switchFragment();
                setNavItemStyle(binding.tvMyList, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivMyList, currentTab);
                currentNavView = binding.llMyList;
                break;
            case "user":
                currentTab = "user";
                setNavItemStyle(binding.tvUser, R.color.main_color, Typeface.BOLD);
                switchFragment();
                currentNavView = binding.llUser;
                break;
            case "setting":
                currentTab = "setting";
                switchFragment();
                setNavItemStyle(binding.tvSetting, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivSetting, currentTab);
                currentNavView = binding.llSetting;
                break;
            case "cloud":
                currentTab = "cloud";
                switchFragment();
                setNavItemStyle(binding.tvMyCloud, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivMyCloud, currentTab);
                currentNavView = binding.llMyCloud;
                break;
            case "subscription":
                currentTab = "subscription";
                setNavItemStyle(binding.tvSubscription, R.color.main_color, Typeface.BOLD);
                switchFragment();
                CommonUtils.setNavIcon(binding.ivSubscription, currentTab);
                currentNavView = binding.llSubscription;
                break;
            case "history":
                currentTab = "history";
                switchFragment();
                setNavItemStyle(binding.tvHistory, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivHistory, currentTab);
                currentNavView = binding.llHistory;
                break;
            case "help":
                currentTab = "help";
                switchFragment();
                setNavItemStyle(binding.tvHelp, R.color.main_color, Typeface.BOLD);
                CommonUtils.setNavIcon(binding.ivHelp, currentTab);
                currentNavView = binding.llHelp;
                break;
        }
        focusCurrentTab();
    }

    /**
     * Enabling is skipped on tablets, while disabling always applies, so on tablets the rows stay
     * unfocusable after initData. Both focusable and focusableInTouchMode are set so that key and
     * touch modes agree.
     */
    private void setNavFocusable(boolean focusable) {
        if (focusable && SettingsManager.getInstance().isTablet) return;

        binding.llUser.setFocusable(focusable);
        binding.llHistory.setFocusable(focusable);
        binding.llSearch.setFocusable(focusable);
        binding.llHome.setFocusable(focusable);
        binding.llMyCloud.setFocusable(focusable);
        binding.llSubscription.setFocusable(focusable);
        binding.llMyList.setFocusable(focusable);
        binding.llSetting.setFocusable(focusable);
        binding.llHelp.setFocusable(focusable);

        binding.llUser.setFocusableInTouchMode(focusable);
        binding.llHistory.setFocusableInTouchMode(focusable);
        binding.llSearch.setFocusableInTouchMode(focusable);
        binding.llHome.setFocusableInTouchMode(focusable);
        binding.llMyCloud.setFocusableInTouchMode(focusable);
        binding.llSubscription.setFocusableInTouchMode(focusable);
        binding.llMyList.setFocusableInTouchMode(focusable);
        binding.llSetting.setFocusableInTouchMode(focusable);
        binding.llHelp.setFocusableInTouchMode(focusable);
    }

    /**
     * Selects the home tab, moves focus into it and shows the my-list row when the list has
     * entries; this method never hides that row. Nav focus is re-enabled 2000 ms later.
     */
    public final void resetToHome()
    {
        resetNavIcons();
        currentTab = "home";
        currentNavView = binding.llHome;
        switchFragment();
        showFragmentDelayed();
        setNavItemStyle(binding.tvHome, R.color.main_color, Typeface.BOLD);
        CommonUtils.setNavIcon(binding.ivHome, currentTab);

        if (!CommonUtils.getMyList().isEmpty()) {
            binding.llMyList.setVisibility(View.VISIBLE);
        }
        // The no-argument Handler is bound to the calling thread's Looper; callers of resetToHome
        // run on the main thread, where enableNavFocus must run.
        new Handler().postDelayed(this::enableNavFocus, 2000);
    }

    /**
     * Focus is requested through the row's own post, so it runs after work already queued on the
     * UI thread, such as layout caused by a visibility change. An unknown currentTab does nothing.
     */
    public final void focusCurrentTab() {
        switch (currentTab) {
            case "search":
                binding.llSearch.post(this::focusSearch);
                break;
            case "home":
                binding.llHome.post(this::focusHome);
                break;
            case "user":
                binding.llUser.post(this::focusUser);
                break;
            case "cloud":
                binding.llMyCloud.post(this::focusCloud);
                break;
            case "subscription":
                binding.llSubscription.post(this::focusSubscription);
                break;
            case "history":
                binding.llHistory.post(this::focusHistory);
                break;
            case "setting":
                binding.llSetting.post(this::focusSetting);
                break;
            case "help":
                binding.llHelp.post(this::focusHelp);
                break;
            case "my_list":
                binding.llMyList.post(this::focusMyList);
                break;
        }
    }

    /**
     * The focus methods below exist as method-reference targets for focusCurrentTab; each requests
     * focus on a single nav row.
     */
    public final void focusSearch() {
        binding.llSearch.requestFocus();
    }

    public final void focusHome() {
        binding.llHome.requestFocus();
    }

    public final void focusUser() {
        binding.llUser.requestFocus();
    }

    public final void focusCloud() {
        binding.llMyCloud.requestFocus();
    }

    public final void focusSubscription() {
        binding.llSubscription.requestFocus();
    }

    public final void focusHistory() {
        binding.llHistory.requestFocus();
    }

    public final void focusSetting() {
        binding.llSetting.requestFocus();
    }

    public final void focusHelp() {
        binding.llHelp.requestFocus();
    }

    public final void focusMyList() {
        binding.llMyList.requestFocus();
    }

    /**
     * Only type 2 is handled; other types stay sticky and are ignored. The open database is closed
     * first. If a downloaded file exists, the current database is deleted and the file is moved
     * into the database path. needsReload is set even when no file was found. Initialization then
     * reruns: for premium builds through the consent load and onInitResult, otherwise through
     * initData.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearCacheEvent event) {
        if (event.type == 2) {
            DatabaseManager.getInstance(this).getDatabase().close();
            File srcFile = new File(DatabaseManager.getInstance(this).getDownloadedDbPath());
            if (srcFile.exists()) {
                deleteDatabase(DatabaseManager.getInstance(this).getDatabaseName());
                // getDatabasePath gives the app's standard location for the named database, so the
                // moved file replaces the one just deleted under the same name.
                File dstFile = new File(getDatabasePath(DatabaseManager.getInstance(this).getDatabaseName()).getAbsolutePath());
                DatabaseFileManager.moveFile(srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
            }
            needsReload = true;
            EventBus.getDefault().removeStickyEvent(event);
            if (CommonUtils.isPremiumChannel()) {
                CommonUtils.showLoadingDialog(this, getString(R.string.init));
                vm.loadConsent(this);
                vm.consentResultData.observe(this, this::onInitResult);
            } else {
                initData();
            }
        }
    }

    /**
     * Returns early when the same tab is already loaded and no reload is pending, or when the
     * activity is finishing or destroyed. Fragments are hidden, never removed, so each tab keeps
     * its state and is found again by its tag. An unknown tab creates no fragment and returns
     * without committing, leaving loadedTab unchanged.
     */
    public final void switchFragment() {
        if (loadedTab.equals(currentTab) && !needsReload) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(currentTab);
        if (fragment != null) {
            ft.show(fragment);
            ft.commit();

            if (Objects.equals(currentTab, "home")) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                if (!homeFragment.categories.isEmpty()) {
                    // selectedIndex must be a valid index into the non-empty categories list, or
                    // get throws.
                    CmsCategory category = homeFragment.categories.get(homeFragment.selectedIndex);
                    // A category whose sourceType is 5 gets the shadow_kid drawable; any other
                    // value, for example 1, gets plain bg_color.
                    setBackgroundRes(category.getSourceType().intValue() == 5 ? R.drawable.shadow_kid : R.color.bg_color);
                    // needsReload is cleared only on this home path. A reload that arrives while
                    // another tab is selected stays pending and keeps bypassing the same-tab
                    // shortcut until home is shown with categories loaded.
                    if (needsReload) {
                        needsReload = false;
                        homeFragment.loadData();
                    }
                } else {
                    homeFragment.loadData();
                }
            } else {
                setBackgroundRes(R.color.bg_color);
                BaseFragment baseFragment = (BaseFragment) fragment;
                //データリフレッシュが必要なのは一部のページのみ
                if (Objects.equals(currentTab, "my_list") || Objects.equals(currentTab, "subscription") || Objects.equals(currentTab, "history") || Objects.equals(currentTab, "setting")) {
                    baseFragment.loadData();
                }
            }
        } else {
            switch (currentTab) {
                case "search":
                    fragment = new SearchFragment();
                    break;
                case "home":
                    Bundle bundle = new Bundle();
                    // The home fragment receives the sourceType extra from the launching intent,
                    // or 1 when the intent has none.
                    bundle.putInt("sourceType", getIntent().getIntExtra("sourceType", 1));
                    fragment = new HomeFragment();
                    fragment.setArguments(bundle);
                    break;
                case "user":
                    fragment = new UserFragment();
                    break;
                case "cloud":
                    fragment = new CloudFragment();
                    break;
                case "subscription":
                    fragment = new SubscriptionFragment();
                    break;
                case "history":
                    fragment = new HistoryPage();
                    break;
                case "setting":
                    fragment = new LanguageSettingsFragment();
                    break;
                case "help":
                    fragment = new HelpFragment();
                    break;
                case "my_list":
                    fragment = new MyListFragment();
                    break;
            }
            if (fragment == null) {
                return;
            }
            setBackgroundRes(R.color.bg_color);
            ft.add(R.id.container, fragment, currentTab);
            ft.commit();
        }
        // Recorded only after a commit, so the next call with the same tab returns early unless
        // needsReload is set.
        loadedTab = currentTab;
    }

    /**
     * commit runs asynchronously, so a fragment added by a switchFragment call just before may not
     * be found yet; in that case nothing is focused and the sidebar is left open.
     */
    public final void showFragmentDelayed() {
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTab);
        if (baseFragment == null) return;
        if (sidebarOpen) collapseSidebar();
        // The 300 ms delay equals the collapse animation's duration, so the fragment takes focus
        // once the sidebar has finished closing.
        new Handler().postDelayed(baseFragment::restoreDefaultFocus, 300);
    }

    /**
     * Handles results for request code 100 that arrive through the older activity-result path; on
     * RESULT_OK it shows a loading indicator and resyncs the user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            CommonUtils.showLoading(this);
            CommonUtils.syncUserCheck(this);
        }
    }

}
