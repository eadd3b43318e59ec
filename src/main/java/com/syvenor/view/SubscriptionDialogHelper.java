/*
 * Shows the VIP status and account info dialogs over a dimmed activity and owns the logout that
 * the account dialog can start. Both dialogs fill their fields from the stored account, avatar and
 * check result read through PrefsManager. The VIP dialog then shows a loading view and asks
 * ApiRepository for renewal offers, leaving RenewalDataCallback to fill the service area or show
 * an error. In the account dialog, the MENU key opens a confirmation whose LogoutConfirmListener
 * calls back into logout, which wipes the session keys, posts events and dismisses the dialog.
 */
package com.syvenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.bean.CheckResultBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;

import hc.AccountInfoDialogBinding;
import hc.VipStatusDialogBinding;

import java.util.Objects;

import event.CheckResultEvent;
import event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

import xyz.abelardo.R;

/**
 * Subscription and account dialogs.
 */
public final class SubscriptionDialogHelper {

    private SubscriptionDialogHelper() {
    }

    /**
     * Returns without showing anything when the activity is missing, finishing or destroyed.
     */
    public static void showVipStatusDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        VipStatusDialogBinding binding = VipStatusDialogBinding.inflate((LayoutInflater.from(activity)));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.CustomDialog);
        builder.setView(binding.getRoot());

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.show();

        ScreenUtils2.setBackgroundAlpha(activity, 0.3f);

        dialog.setOnCancelListener((d)->{
            ScreenUtils2.setBackgroundAlpha(activity, 1.0f);
        });


        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes =  window.getAttributes();
        attributes.width = ScreenUtils2.scaleSize(1200);
        attributes.height = ScreenUtils2.scaleSize(730);

        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        // The service area stays hidden until renewal data is bound.
        binding.layoutService.setVisibility(View.GONE);

        CheckResultBean checkResultBean = (CheckResultBean) PrefsManager.getInstance().getObject(
                "sp_check_result",
                CheckResultBean.class);

        if (checkResultBean != null) {
            // An expiry of 0 hides the expiry row. Any other value is multiplied by 1000L, so the
            // product is computed in long arithmetic, and formatted as day/month/year.
            if (checkResultBean.getExpiredAt() == 0){
                binding.tvExpiredAt.setText("");
                binding.layoutExpiredAt.setVisibility(View.GONE);
            }
            else {
                binding.tvExpiredAt.setText(DeviceInfo.formatMillis(checkResultBean.getExpiredAt() * 1000L, "dd/MM/yyyy"));
                binding.layoutExpiredAt.setVisibility(View.VISIBLE);
            }
        }

        String account = PrefsManager.getInstance().getString("sp_account", "");
        // Shows only the text before the first "@" of the stored account, or the whole string when
        // there is no "@".
        binding.tvAccountName.setText(account.split("@")[0]);

        binding.ivAvatar.setImageResource(CommonUtils.getAvatarResource());

        binding.loadingView.setVisibility(View.VISIBLE);

        // The callback holds the binding and the dialog so it can replace the loading view once
        // the response arrives.
        ApiRepository.getInstance().getRenewal(new RenewalDataCallback(activity, binding, dialog));
    }

    public static void showAccountInfoDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AccountInfoDialogBinding binding = AccountInfoDialogBinding.inflate((LayoutInflater.from(activity)));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.CustomDialog);
        builder.setView(binding.getRoot());

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.show();

        ScreenUtils2.setBackgroundAlpha(activity, 0.3f);

        dialog.setOnDismissListener((d)->{
            ScreenUtils2.setBackgroundAlpha(activity, 1.0f);
        });


        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes =  window.getAttributes();
        attributes.width = ScreenUtils2.scaleSize(1200);
        attributes.height = ScreenUtils2.scaleSize(600);

        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Posted to the root's message queue so that focus is requested after the current setup
        // pass, letting the root's key listener receive MENU presses.
        binding.getRoot().post(() -> requestRootFocus(binding));

        binding.getRoot().setOnKeyListener(
                (v, keyCode, event) -> onLogoutMenuKey(activity, dialog, v, keyCode, event));

        binding.ivAvatar.setImageResource(CommonUtils.getAvatarResource());

        // A missing uid is shown as 0.
        int uid = PrefsManager.getInstance().getInt("sp_uid", 0);

        binding.tvUid.setText(String.valueOf(uid));

        String account = PrefsManager.getInstance().getString("sp_account", "");

        binding.tvAccount.setText(account);

        binding.tvAccountName.setText(account.split("@")[0]);

        CheckResultBean checkResultBean = (CheckResultBean) PrefsManager.getInstance().getObject(
                "sp_check_result",
                CheckResultBean.class);

        if (checkResultBean != null){
            // A flag of 1 shows the free-trial label and any other value shows the annual VIP
            // label; when no result is stored, the free-trial label is used.
            binding.tvVipType.setText(checkResultBean.getIsFreeTrial() == 1 ?
                    activity.getString(R.string.free_trial) :
                    activity.getString(R.string.annual_vip));

            if (checkResultBean.getExpiredAt() == 0){
                binding.tvExpiredAt.setText("");
            } else {
                binding.tvExpiredAt.setText(DeviceInfo.formatMillis(checkResultBean.getExpiredAt() * 1000L, "dd/MM/yyyy"));
            }

        } else {
            binding.tvVipType.setText(activity.getString(R.string.free_trial));
        }
    }

    private static void requestRootFocus(AccountInfoDialogBinding binding) {
        binding.getRoot().requestFocus();
    }

    /**
     * Package-level entry point that LogoutConfirmListener calls once the user confirms.
     */
    static void logout(AlertDialog dialog) {
        clearSessionAndDismiss(dialog);
    }

    /**
     * Removes the six stored session keys before posting, so event handlers see an empty session.
     * A CheckResultEvent carrying null goes out before the LogoutEvent. The account dialog is then
     * dismissed, and its dismiss listener sets the activity back to full alpha.
     */
    private static void clearSessionAndDismiss(AlertDialog dialog) {
        PrefsManager.getInstance().remove2("sp_uid");
        PrefsManager.getInstance().remove2("sp_user_id");
        PrefsManager.getInstance().remove2("sp_check_result");
        PrefsManager.getInstance().remove2("sp_is_login_new");
        PrefsManager.getInstance().remove2("sp_account");
        PrefsManager.getInstance().remove2("sp_token");
        EventBus.getDefault().post(new CheckResultEvent(null));
        EventBus.getDefault().post(new LogoutEvent());
        dialog.dismiss();
    }

    private static boolean onLogoutMenuKey(Activity activity, AlertDialog dialog, View v, int keyCode, KeyEvent event) {

        // Reacts only to key-down; the matching key-up returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        int keyCodeValue = keyCode;

        // MENU opens the logout confirmation and is consumed. Other keys return false, so back and
        // navigation keys keep their default handling.
        if (keyCodeValue == KeyEvent.KEYCODE_MENU) {
            DialogHelper.showConfirmDialog(activity,
                    activity.getString(R.string.log_out_tip),
                    new LogoutConfirmListener(dialog));
            return true;
        }

        return false;
    }
}
