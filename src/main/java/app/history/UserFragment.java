/*
 * Shows the signed-in account from stored preferences: id, account, the name part of the account,
 * avatar, and the membership kind and expiry from the stored check result. The logout button
 * clears the stored login keys, then posts a check-result event with a null result and a logout
 * event. Between onStart and onStop the fragment is registered with EventBus, so check-result
 * events, sticky ones included, refresh the same views. When the event's result is null, the
 * expiry is requested from the API.
 */
package app.history;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.syvenor.bean.CheckResultBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.CountdownManager;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.FragmentUserBinding;
import base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.CheckResultEvent;
import event.LogoutEvent;
import event.MessageEvent;

import xyz.abelardo.R;

/**
 * UserFragment - Displays user profile info and logout option.
 */
public class UserFragment extends BaseFragment<BaseViewModel, FragmentUserBinding> {

    @Override
    public Class getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public FragmentUserBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentUserBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        CommonUtils.syncUserCheck(requireActivity());
    }

    @Override
    public void restoreDefaultFocus() {
        binding.logoutButton.requestFocus();
    }

    @Override
    public void bindListeners() {
        // Clears the stored login data and posts the logout events.
        binding.logoutButton.setOnClickListener(v -> {
            // The keys are removed before the events are posted, so a subscriber that reads these
            // preferences, such as onMessageEvent below, sees the cleared values.
            PrefsManager.getInstance().remove2("sp_uid");
            PrefsManager.getInstance().remove2("sp_user_id");
            PrefsManager.getInstance().remove2("sp_check_result");
            PrefsManager.getInstance().remove2("sp_is_login_new");
            PrefsManager.getInstance().remove2("sp_account");
            PrefsManager.getInstance().remove2("sp_token");
            EventBus.getDefault().post(new CheckResultEvent(null));
            EventBus.getDefault().post(new LogoutEvent());
        });
        // The previous key notifies the focus listener, and that step alone does not consume the
        // key.
        binding.logoutButton.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && CommonUtils.isPreviousKey(keyCode)) {
                if (focusListener != null) {
                    focusListener.onPageReady();
                }
            }
            // Keys other than DPAD_CENTER and ENTER pass on to other handlers. Only a
            // key-down of DPAD_CENTER or ENTER clicks it.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // A key-up of DPAD_CENTER or ENTER is consumed without clicking, so one press clicks
            // once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            binding.logoutButton.performClick();
            return true;
        });
    }

    @Override
    public void loadData() {
        AnalyticsReporter.logScreenView("UserPage");
        binding.titleBar.titleText.setText(getString(R.string.my));
        // On tablets the button is made non-focusable and given the login selector background.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.logoutButton);
            binding.logoutButton.setBackgroundResource(R.drawable.shape_login_select);
        }
        binding.avatarImage.setImageResource(CommonUtils.getAvatarResource());
        // Missing values show as 0 for the id and as an empty account.
        int userId = PrefsManager.getInstance().getInt("sp_uid", 0);
        binding.userIdText.setText(String.valueOf(userId));
        String email = PrefsManager.getInstance().getString("sp_account", "");
        binding.accountText.setText(email);
        // The name is the part before the first '@', so "a.b@host" gives "a.b"; an account without
        // '@' is shown whole.
        binding.userNameText.setText(email.split("@")[0]);
        // With no stored check result, the member type defaults to free trial and the expiry text
        // is left unchanged.
        CheckResultBean result = (CheckResultBean) PrefsManager.getInstance()
                .getObject("sp_check_result", CheckResultBean.class);
        if (result != null) {
            if (result.getIsFreeTrial().intValue() == 1) {
                binding.memberTypeText.setText(getString(R.string.free_trial));
            } else {
                binding.memberTypeText.setText(getString(R.string.annual_vip));
            }
            // An expiry of 0 clears the date; any other value is taken as seconds and formatted as
            // day/month/year.
            if (result.getExpiredAt().intValue() == 0) {
                binding.expiryText.setText("");
            } else {
                // The 1000L factor makes the product a long; in int arithmetic, any value above
                // 2,147,483 seconds would overflow.
                binding.expiryText.setText(DeviceInfo.formatMillis(
                        result.getExpiredAt().intValue() * 1000L, "dd/MM/yyyy"));
            }
        } else {
            binding.memberTypeText.setText(getString(R.string.free_trial));
        }
    }

    /**
     * Sticky delivery also hands over an event posted before registration; removing it stops the
     * same event from being delivered again at the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckResultEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        binding.avatarImage.setImageResource(CommonUtils.getAvatarResource());
        String email = PrefsManager.getInstance().getString("sp_account", "");
        binding.accountText.setText(email);
        binding.userNameText.setText(email.split("@")[0]);
        int userId = PrefsManager.getInstance().getInt("sp_uid", 0);
        binding.userIdText.setText(String.valueOf(userId));
        CountdownManager.getInstance().refreshExpiry(requireActivity());
        // Unlike loadData, the account fields still come from preferences but the membership comes
        // from the event instead of storage.
        CheckResultBean result = event.result;
        if (result != null) {
            if (result.getIsFreeTrial().intValue() == 1) {
                binding.memberTypeText.setText(getString(R.string.free_trial));
            } else {
                binding.memberTypeText.setText(getString(R.string.annual_vip));
            }
            if (result.getExpiredAt().intValue() == 0) {
                binding.expiryText.setText("");
            } else {
                binding.expiryText.setText(DeviceInfo.formatMillis(
                        result.getExpiredAt().intValue() * 1000L, "dd/MM/yyyy"));
            }
            return;
        }
        // A null result shows free trial and asks the API for the app code response to fill in the
        // expiry.
        binding.memberTypeText.setText(getString(R.string.free_trial));
        ApiRepository.getInstance().getAppCode(new DataCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(Object response) {
                BaseModel model = (BaseModel) response;
                // Only a code of 200 updates the view; other codes and errors leave the expiry
                // text as it is.
                if (model.getCode() == 200) {
                    // The data object is serialized back to JSON and parsed again, which turns
                    // whatever type it arrived as into a CheckResultBean.
                    CheckResultBean bean = new Gson()
                            .fromJson(new Gson().toJson(model.getData()), CheckResultBean.class);
                    // The view change is posted to the UI thread, whatever thread the callback
                    // runs on.
                    requireActivity().runOnUiThread(() -> showExpiryText(bean));
                }
            }

            private void showExpiryText(CheckResultBean bean) {
                // Shows the expiry date followed by a fixed remaining-days count of 0.
                binding.expiryText.setText(
                        DeviceInfo.formatMillis(bean.getExpiredAt().intValue() * 1000L,
                                "dd/MM/yyyy")
                        + " - " + getString(R.string.days_remaining) + " 0 " + getString(R.string.day));
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only removes the sticky event, so it is not delivered again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, since onStop unregisters; an event posted while stopped
        // reaches this fragment only if it is sticky.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
