/*
 * Shows the subscription screen for a D-pad or touch device, with three tabs: a price list with
 * its QR image, a redeem-code form, and a third info panel. initViews first fills account and
 * status from cached preferences. loadData then fetches renewal plans into the shared priceList
 * and binds them on the UI thread. The subscribed CheckResultEvent handler later rewrites status,
 * expiry and remaining days, and shows an activation dialog after a redemption. Focus moves out of
 * the page through focusListener, and restoreDefaultFocus puts it back on the remembered view.
 * EventBus registration lasts from onStart to onStop, so sticky events arrive each time the screen
 * starts.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvenor.MyApplication;
import com.syvenor.bean.CheckResultBean;
import com.syvenor.bean.RenewalBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.ViewUtils;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.VerticalSpacingDecoration;
import com.syvenor.viewmodel.BaseViewModel;

import hc.FragmentSubscriptionBinding;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import event.CheckResultEvent;
import event.MessageEvent;

import app.adapters.PriceAdapter;

import xyz.abelardo.R;

public class SubscriptionFragment extends BaseFragment<BaseViewModel, FragmentSubscriptionBinding> {

    /**
     * Each select method sets this, and each focus-loss handler reads it, so the selected tab
     * stays white and bold after focus moves elsewhere.
     */
    private int tabIndex = 0; // 0: 方案tab, 1: 兑换码tab, 2: 第三个tab
    private PriceAdapter priceAdapter;
    /**
     * Written by handleRenewalResponse and read by bindRenewalData once that is posted to the UI
     * thread; it is null until the first successful parse.
     */
    private RenewalBean renewal;
    /**
     * Set only when a tab's previous key passes focus outside through focusListener, and cleared
     * by the first restoreDefaultFocus that uses it.
     */
    private View currentFocusView; // 记录返回时需要恢复焦点的View
    /**
     * Passed to PriceAdapter once and afterwards only cleared, filled and sorted in place, so that
     * reference always stays the same object.
     */
    private final List<RenewalBean.ServiceListDTO.PriceListDTO> priceList = new ArrayList<>();
    /**
     * Raised by a successful redemption and lowered by the next CheckResultEvent that carries a
     * result, so the activation dialog shows once per redemption.
     */
    private boolean showExpiry = false;

    @Override
    public FragmentSubscriptionBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentSubscriptionBinding.inflate(inflater, container, false);
    }

    @Override
    public Class getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("SubscriptionPage");
        binding.titleBar.titleText.setText(getString(R.string.subscription));

        // 设置间距装饰器
        VerticalSpacingDecoration spacingDecoration = new VerticalSpacingDecoration(ScreenUtils2.dp2px(10.0F), 0, 0);
        binding.priceListView.addItemDecoration(spacingDecoration);

        // 选中项滚动居中
        binding.priceListView.setSelectedItemAtCentered(true);

        binding.priceListView.setAnimation(null);

        priceAdapter = new PriceAdapter(requireActivity(), priceList);
        binding.priceListView.setAdapter(priceAdapter);

        // Every channel except "rogue" gets the bundled QR image here; for "rogue" the image view
        // keeps whatever the layout gives it.
        if (!ScreenUtils2.getChannel().equals("rogue")) {
            binding.qrCodeImage.setImageResource(R.mipmap.qrcode);
        }

        // 设置默认选中tab样式
        binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.planTab.setTypeface(null, Typeface.BOLD);

        String account = PrefsManager.getInstance().getString("sp_account", "");
        // Shows the text before the first "@", or the whole stored account when it has no "@";
        // bindRenewalData later overwrites this with the account from the server.
        String nickname = account.split("@")[0];
        binding.accountText.setText(nickname);

        // Cached check result gives a first status before any network reply arrives; a non-null
        // cache counts as an active service, and only isFreeTrial == 1 picks the trial label.
        CheckResultBean resultBean = (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
        if (resultBean != null) {
            binding.serviceStatusText.setText(getString(R.string.service_effective));
            if (resultBean.getIsFreeTrial() == 1) {
                binding.planTypeText.setText(getString(R.string.free_trial));
            } else {
                binding.planTypeText.setText(getString(R.string.annual_vip));
            }
        } else {
            binding.serviceStatusText.setText(getString(R.string.service_expired));
            binding.planTypeText.setText(getString(R.string.free_trial));
        }

        // Touch devices get the selector style on every tab and on the submit button, plus a
        // different submit background.
        if (SettingsManager.getInstance().isTouchDevice) {
            CommonUtils.applySelectorStyle(binding.planTab);
            CommonUtils.applySelectorStyle(binding.redeemTab);
            CommonUtils.applySelectorStyle(binding.infoTab);
            CommonUtils.applySelectorStyle(binding.submitButton);

            binding.submitButton.setBackgroundResource(R.drawable.shape_login_select);
        }
    }

    @Override
    public void loadData() {
        // The loading indicator shown next is dismissed by handleRenewalResponse or onError, and
        // also by the CheckResultEvent handler.
        CommonUtils.syncUserCheck(requireActivity());
        CommonUtils.showLoading(activity);

        ApiRepository.getInstance().getRenewal(new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseModel model = (BaseModel) data;
                handleRenewalResponse(model);
            }

            @Override
            public void onError(String errorMessage) {
                requireActivity().runOnUiThread(CommonUtils::dismissLoading);
            }

            /**
             * 处理续期数据响应
             */
            private void handleRenewalResponse(BaseModel model) {
                CommonUtils.dismissLoading();
                try {
                    // getData() is an untyped object, so it is written back to JSON and parsed as
                    // RenewalBean; any parse failure is logged and leaves the list and texts
                    // unchanged.
                    renewal = new Gson().fromJson(new Gson().toJson(model.getData()), RenewalBean.class);
                    if (renewal != null) {
                        // UI work is posted to the activity's UI thread, because this callback
                        // itself changes no views directly.
                        requireActivity().runOnUiThread(() -> bindRenewalData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VideoLog.error("SubscriptionFragment parseRenewalError: " + e.getMessage());
                }
            }

            /**
             * 绑定续期数据到UI
             */
            private void bindRenewalData() {
                binding.tipText.setText(renewal.getTip());
                binding.accountText.setText(renewal.getAccount());

                // Clearing first means a second load replaces the plans instead of adding to them;
                // services whose price list is null or empty add nothing.
                priceList.clear();
                for (RenewalBean.ServiceListDTO serviceListDTO : renewal.getServiceList()) {
                    if (serviceListDTO.getPriceList() != null && !serviceListDTO.getPriceList().isEmpty()) {
                        priceList.addAll(serviceListDTO.getPriceList());
                    }
                }
                if (!priceList.isEmpty()) {
                    // 排序：VIP在前，其余按名称中的数值从大到小
                    Collections.sort(priceList, (o1, o2) -> {
                        String name1 = o1.getName() == null ? "" : o1.getName().toUpperCase();
                        String name2 = o2.getName() == null ? "" : o2.getName().toUpperCase();
                        boolean isVip1 = name1.contains("VIP");
                        boolean isVip2 = name2.contains("VIP");

                        // VIP names sort before all others. Among names of the same kind, the
                        // value ScreenUtils2.extractNumber returns for each upper-cased name
                        // decides, and the larger one comes first: if it gives 90 and 30, the 90
                        // entry is placed first. A null name counts as empty, so it never counts
                        // as VIP.
                        if (isVip1 && !isVip2) return -1;
                        if (!isVip1 && isVip2) return 1;

                        int days1 = ScreenUtils2.extractNumber(name1);
                        int days2 = ScreenUtils2.extractNumber(name2);
                        return Integer.compare(days2, days1);
                    });
                    // After sorting, index 0 is the top plan, and its image is loaded at once so
                    // the QR panel is not blank before the user moves focus.
                    priceAdapter.setSelectedPosition(0);

                    // 显示二维码
                    binding.qrContainer.setVisibility(View.VISIBLE);
                    Glide.with(MyApplication.getAppContext()).load(priceList.get(0).getImgUrl()).into(binding.priceImage);
                }
                // Runs even when no plans came back, so rows from an earlier load are removed.
                priceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void bindListeners() {
        // Clicks only switch the panel; focus changes below also cause these clicks through
        // performClick.
        binding.planTab.setOnClickListener(v -> {
            // 选择方案tab
            selectFirstTab(v);
        });

        binding.redeemTab.setOnClickListener(v -> {
            // 选择兑换码tab
            selectSecondTab(v);
        });

        binding.infoTab.setOnClickListener(v -> {
            // 选择第三个tab
            selectThirdTab(v);
        });

        // 焦点变化处理
        binding.planTab.setOnFocusChangeListener((v, hasFocus) -> {
            // 方案tab焦点
            onThirdTabFocusChanged(v, hasFocus);
        });

        // Each focus listener calls the method that restyles that same tab. Gaining focus clicks
        // the tab, so moving the D-pad onto a tab also switches the visible panel.
        binding.redeemTab.setOnFocusChangeListener((v, hasFocus) -> {
            // 兑换码tab焦点
            onFirstTabFocusChanged(v, hasFocus);
        });

        binding.infoTab.setOnFocusChangeListener((v, hasFocus) -> {
            // 第三个tab焦点
            onSecondTabFocusChanged(v, hasFocus);
        });

        // 按键处理
        binding.planTab.setOnKeyListener((v, keyCode, event) -> {
            // 方案tab按键处理
            return onFirstTabKey(v, keyCode, event);
        });

        // Key listeners return true to consume a key; on false the platform's default focus search
        // runs.
        binding.redeemTab.setOnKeyListener((v, keyCode, event) -> {
            // 兑换码tab按键处理
            return onSecondTabKey(v, keyCode, event);
        });

        binding.infoTab.setOnKeyListener((v, keyCode, event) -> {
            // 第三个tab按键处理
            return onThirdTabKey(v, keyCode, event);
        });

        // 兑换码输入框完成键处理
        binding.codeInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME Done action is handled; other actions fall back to default editor
            // behavior.
            return onEditorAction(v, actionId, event);
        });

        // ViewUtils wraps the submit click; the Done key above clicks the same button, so both go
        // through submitAccount.
        ViewUtils.setClickListener(binding.submitButton, v -> {
            // 提交兑换码
            submitAccount(v);
        });

        // 价格列表点击、焦点、按键处理
        priceAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The interface's default onItemClick runs first, and the selection highlight and
                // QR image update after it.
                OnItemClickListener.super.onItemClick(view, position);
                priceAdapter.setSelectedPosition(position);

                // Position is bounds-checked against priceList because the adapter can report a
                // position the list no longer holds after a reload.
                if (!priceList.isEmpty() && position < priceList.size()) {
                    Glide.with(MyApplication.getAppContext()).load(priceList.get(position).getImgUrl()).into(binding.priceImage);
                }
            }

            @Override
            public void onItemFocus(View view, int position) {
                // 显示二维码
                if (!priceList.isEmpty() && position < priceList.size()) {
                    // Focus alone swaps the QR image but leaves the selected position unchanged,
                    // so only a click moves the highlight.
                    Glide.with(MyApplication.getAppContext()).load(priceList.get(position).getImgUrl()).into(binding.priceImage);
                }
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                // Only ACTION_DOWN is handled, so each press acts once and the matching ACTION_UP
                // falls through to the default handling.
                if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 焦点向左移动
                    binding.planTab.requestFocus();
                    // Scrolling to the top when leaving keeps the first plan visible for the next
                    // time focus comes back to the list.
                    binding.priceListView.scrollTo(0, 0);
                    return true;
                } else if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Nothing lies to the right of the list, so the next key is consumed to keep
                    // focus from leaving the page.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Up on the first row and down on the last row are consumed, so focus stays
                    // inside the list; other rows return false and the default search moves one
                    // row.
                    if (position == 0) return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (position == priceList.size() - 1) return true;
                }

                return false;
            }
        });
    }

    @Override
    public void restoreDefaultFocus() {
        // A remembered view is focused once and then forgotten; otherwise focus goes to the plan
        // tab, the top tab.
        if (currentFocusView != null) {
            currentFocusView.requestFocus();
            currentFocusView = null;
        } else {
            binding.planTab.requestFocus();
        }
    }

    /**
     * 选择第一个tab（方案tab）
     */
    private void selectFirstTab(View v) {
        // Each of the three select methods sets tabIndex, shows one panel, hides the other two,
        // and makes only its own tab white and bold.
        tabIndex = 0;
        binding.planPanel.setVisibility(View.VISIBLE);
        binding.redeemPanel.setVisibility(View.GONE);
        binding.infoPanel.setVisibility(View.GONE);
        binding.redeemTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.redeemTab.setTypeface(null, Typeface.NORMAL);
        binding.infoTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.infoTab.setTypeface(null, Typeface.NORMAL);
        binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.planTab.setTypeface(null, Typeface.BOLD);
    }

    /**
     * 选择第二个tab（兑换码tab）
     */
    private void selectSecondTab(View v) {
        tabIndex = 1;
        binding.redeemPanel.setVisibility(View.VISIBLE);
        binding.planPanel.setVisibility(View.GONE);
        binding.infoPanel.setVisibility(View.GONE);
        binding.redeemTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.redeemTab.setTypeface(null, Typeface.BOLD);
        binding.infoTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.infoTab.setTypeface(null, Typeface.NORMAL);
        binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.planTab.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * 选择第三个tab
     */
    private void selectThirdTab(View v) {
        tabIndex = 2;
        binding.redeemPanel.setVisibility(View.GONE);
        binding.infoPanel.setVisibility(View.VISIBLE);
        binding.planPanel.setVisibility(View.GONE);
        binding.infoTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        binding.infoTab.setTypeface(null, Typeface.BOLD);
        binding.redeemTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.redeemTab.setTypeface(null, Typeface.NORMAL);
        binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
        binding.planTab.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * 兑换码tab焦点处理
     */
    private void onFirstTabFocusChanged(View v, boolean hasFocus) {
        // Gaining focus makes this tab the selected tab. Losing focus greys it only when tabIndex
        // says another tab is selected, so the chosen tab keeps its highlight.
        if (hasFocus) {
            binding.redeemTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.redeemTab.setTypeface(null, Typeface.BOLD);
            binding.redeemTab.performClick();
        } else {
            // For example, when focus moves from the redeem tab to the code input, tabIndex is
            // still 1, so the redeem tab stays white.
            if (tabIndex != 1) {
                binding.redeemTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
                binding.redeemTab.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * 第三个tab焦点处理
     */
    private void onSecondTabFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            binding.infoTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.infoTab.setTypeface(null, Typeface.BOLD);
            binding.infoTab.performClick();
        } else {
            if (tabIndex != 2) {
                binding.infoTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
                binding.infoTab.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * 方案tab焦点处理
     */
    private void onThirdTabFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.planTab.setTypeface(null, Typeface.BOLD);
            binding.planTab.performClick();
        } else {
            if (tabIndex != 0) {
                binding.planTab.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_6));
                binding.planTab.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * 第一个tab（方案tab）按键处理
     */
    private boolean onFirstTabKey(View v, int keyCode, KeyEvent event) {
        // The next key is consumed even when the list is empty or has no child view yet, so focus
        // never jumps to an unrelated view.
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点向右移动到列表
            if (!priceList.isEmpty()) {
                // getChildAt(0) is the first attached row view, which is the top plan after the
                // scroll-to-top done when focus last left the list.
                View firstPlan = binding.priceListView.getChildAt(0);
                if (firstPlan != null) firstPlan.requestFocus();
            }
            return true;
        }
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点向左移动
            if (focusListener != null) {
                focusListener.onPageReady();
                // Remembered so restoreDefaultFocus can return focus to this tab when the page is
                // entered again.
                currentFocusView = v;
                return true;
            }
        }
        // 阻止向上移动（方案tab是最上方）
        return keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * 第二个tab（兑换码tab）按键处理
     */
    private boolean onSecondTabKey(View v, int keyCode, KeyEvent event) {
        // Moves focus into the code field and asks for the soft keyboard with SHOW_IMPLICIT, which
        // the system may decline when a hardware keyboard is present.
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点向右移动到输入框
            binding.codeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(binding.codeInput, InputMethodManager.SHOW_IMPLICIT);
            }
            return true;
        } else if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点向左移动
            if (focusListener != null) {
                // Same hand-off as the plan tab, except here the view is stored before onPageReady
                // is called.
                currentFocusView = v;
                focusListener.onPageReady();
                return true;
            }
        }
        return false;
    }

    /**
     * 第三个tab按键处理
     */
    private boolean onThirdTabKey(View v, int keyCode, KeyEvent event) {
        // Only the previous key leaves this tab. The next key is not consumed, and down is blocked
        // because this is the last tab.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 焦点向左移动
            if (focusListener != null) {
                currentFocusView = v;
                focusListener.onPageReady();
                return true;
            }
        }
        // 阻止向下移动（第三个tab是最下方）
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * 提交兑换码
     */
    private void submitAccount(View v) {
        // An empty code marks the field with the error background and hint and sends no request.
        if (binding.codeInput.getText().toString().isEmpty()) {
            binding.codeInput.setBackgroundResource(R.drawable.shape_radius_et_error);
            binding.errorText.setText(getString(R.string.input_hint));
        } else {
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(binding.codeInput.getWindowToken(), 0);
            }
            // Clears any earlier error look before the request, so a later failure from
            // RedeemCallback shows only the new error.
            binding.codeInput.setBackgroundResource(R.drawable.shape_radius_et);
            binding.errorText.setText("");
            // Loading stays up until RedeemCallback dismisses it on failure, or the
            // CheckResultEvent handler dismisses it after a success.
            CommonUtils.showLoading(requireActivity());
            // 调用兑换接口
            ApiRepository.getInstance().activate(binding.codeInput.getText().toString(), new RedeemCallback(this));
        }
    }

    /**
     * Static nested class that reaches the fragment only through the reference it is given; both
     * callbacks check isAdded before requireActivity, which throws when the fragment is detached.
     */
    static class RedeemCallback implements DataCallback {
        private final SubscriptionFragment fragment;

        public RedeemCallback(SubscriptionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(Object data) {
            BaseModel model = (BaseModel) data;
            // The response is dropped if the fragment is no longer attached when it comes back.
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleRedeemResult(model));
        }

        @Override
        public void onError(String errorMessage) {
            // The error text is ignored; any failure shows the same fixed timeout message.
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> showTimeoutError());
        }

        /**
         * 处理兑换结果
         */
        private void handleRedeemResult(BaseModel model) {
            // On code 200, loading is not dismissed here. syncUserCheck runs, and the
            // CheckResultEvent handler uses showExpiry to show the activation dialog and dismiss
            // loading.
            if (model.getCode() == 200) {
                fragment.showExpiry = true;
                CommonUtils.syncUserCheck(fragment.activity);
            } else {
                // Any other code shows the server's own message next to the field.
                CommonUtils.dismissLoading();
                fragment.binding.errorText.setText(model.getMsg());
                fragment.binding.codeInput.setBackgroundResource(R.drawable.shape_radius_et_error);
            }
        }

        /**
         * 显示超时错误
         */
        private void showTimeoutError() {
            CommonUtils.dismissLoading();
            fragment.binding.errorText.setText("Time out");
            fragment.binding.codeInput.setBackgroundResource(R.drawable.shape_radius_et_error);
        }
    }

    /**
     * 兑换码输入框完成键处理
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the editor's default handling for them still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            binding.submitButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers the latest sticky CheckResultEvent and any MessageEvent
        // still stored, so the status is refreshed each time the screen starts.
        EventBus.getDefault().register(this);
        // Called again in the event handler when a valid result arrives.
        CountdownManager.getInstance().refreshExpiry(requireActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckResultEvent event) {
        // Dismissed for either result, which also ends the loading shown by a successful
        // redemption.
        CommonUtils.dismissLoading();
        if (event.result != null) {
            binding.serviceStatusText.setText(getString(R.string.service_effective));
            CountdownManager.getInstance().refreshExpiry(requireActivity());

            if (event.result.getIsFreeTrial() == 1) {
                binding.planTypeText.setText(getString(R.string.free_trial));
            } else {
                binding.planTypeText.setText(getString(R.string.annual_vip));
            }

            // expiredAt is in seconds; 0 clears both date fields, and any other value is
            // multiplied by 1000L into milliseconds before formatting, with the long math avoiding
            // int overflow.
            if (event.result.getExpiredAt() == 0) {
                binding.expiryDateText.setText("");
                binding.secondExpiryDateText.setText("");
            } else {
                binding.expiryDateText.setText(DeviceInfo.formatMillis(event.result.getExpiredAt() * 1000L, "dd/MM/yyyy"));
                binding.secondExpiryDateText.setText(DeviceInfo.formatMillis(event.result.getExpiredAt() * 1000L, "dd/MM/yyyy"));
            }
            binding.codeInput.setText("");
            // The CheckResultEvent stays sticky and is delivered again on every onStart, but the
            // flag is cleared first, so the dialog does not come back.
            if (showExpiry) {
                showExpiry = false;
                DialogHelper.showActivationDialog(requireActivity(), DeviceInfo.formatMillis(event.result.getExpiredAt() * 1000L, "dd/MM/yyyy"));
            }

            // Whole days left by integer division, which drops any part day: 3 days and 5 hours
            // (277200 s) gives 3, 10 days hides both labels, and 2 days past expiry gives -2,
            // which is shown as 0.
            int expiryTime = event.result.getExpiredAt() - event.result.getNowTs();
            int days = expiryTime / (60 * 60 * 24);
            if (days > 7) {
                binding.remainingDaysText.setVisibility(View.GONE);
                binding.secondRemainingDaysText.setVisibility(View.GONE);
            } else {
                binding.remainingDaysText.setVisibility(View.VISIBLE);
                binding.secondRemainingDaysText.setVisibility(View.VISIBLE);
                days = days > 0 ? days : 0;
                binding.remainingDaysText.setText(days + " " + getString(R.string.remaining_days));
                binding.secondRemainingDaysText.setText(days + " " + getString(R.string.remaining_days));
            }

        } else {
            // With no result, the status shows expired and getAppCode is asked for an expiry date
            // to display; its failures are ignored and leave the texts as they are.
            binding.serviceStatusText.setText(getString(R.string.service_expired));
            binding.planTypeText.setText(getString(R.string.free_trial));
            ApiRepository.getInstance().getAppCode(new DataCallback() {
                @Override
                public void onSuccess(Object data) {
                    BaseModel model = (BaseModel) data;
                    handleExpiryResponse(model);
                }

                @Override
                public void onError(String errorMessage) {
                    // 忽略错误
                }

                /**
                 * 处理过期时间响应
                 */
                private void handleExpiryResponse(BaseModel model) {
                    // Only code 200 is parsed, through the same JSON round trip used for renewal
                    // data; the views are updated on the UI thread.
                    if (model.getCode() == 200) {
                        CheckResultBean expiryResult = new Gson().fromJson(new Gson().toJson(model.getData()), CheckResultBean.class);
                        requireActivity().runOnUiThread(() -> bindExpiryData(expiryResult));
                    }
                }

                /**
                 * 绑定过期时间数据到UI
                 */
                private void bindExpiryData(CheckResultBean expiryResult) {
                    // Remaining days are always shown as 0 here, and the labels' visibility is
                    // left as it is.
                    binding.expiryDateText.setText(DeviceInfo.formatMillis(expiryResult.getExpiredAt() * 1000L, "dd/MM/yyyy"));
                    binding.remainingDaysText.setText("0 " + getString(R.string.remaining_days));
                    binding.secondExpiryDateText.setText(DeviceInfo.formatMillis(expiryResult.getExpiredAt() * 1000L, "dd/MM/yyyy"));
                    binding.secondRemainingDaysText.setText("0 " + getString(R.string.remaining_days));
                }
            });
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The sticky copy is removed, so the same message is not delivered again after the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
        // Passes the message to CommonUtils.bindBadge along with the title bar.
        CommonUtils.bindBadge(binding.titleBar, event.message);
    }
}
