/*
 * Handles the support-config response. onSuccess casts the data to BaseModel and handleConfig
 * converts its payload into a SupportConfigBean with a Gson round trip. When support is explicitly
 * false, a region-error dialog is shown on the activity's UI thread. Confirming that dialog runs
 * AppExitHandler, which calls closeApp and ends the process with System.exit(0).
 */
package com.syvenor.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvenor.bean.SupportConfigBean;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.DialogHelper;

import xyz.abelardo.R;

public class SupportConfigCallback implements DataCallback {
    public final Activity activity;

    public SupportConfigCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * Errors are ignored, so a failed request never blocks the app.
     */
    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public void onSuccess(Object data) {
        // Unchecked cast; data of any other type throws ClassCastException here.
        BaseModel<Object> rsp = (BaseModel<Object>) data;
        handleConfig(rsp);
    }

    public void handleConfig(BaseModel<Object> configData) {
        if (configData == null) return;
        if (configData.getData() != null && !configData.getData().toString().isEmpty()) {
            try {
                Gson gsonConfig = new Gson();
                // Serializing the untyped payload and parsing it back turns a generic structure,
                // such as a parsed map, into a SupportConfigBean.
                SupportConfigBean supportConfig = gsonConfig.fromJson(gsonConfig.toJson(configData.getData()), SupportConfigBean.class);
                // A null support value counts as supported; only an explicit false shows the
                // dialog.
                if (supportConfig.getSupport() != null && !supportConfig.getSupport()) {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        // The dialog is posted to the UI thread because this callback may run on
                        // another thread.
                        activity.runOnUiThread(() -> showRegionError(activity));
                    }
                }
            } catch (Exception e) {
                VideoLog.error("Error parsing support config: " + e.getMessage());
            }
        }
    }

    public static void showRegionError(Activity activity) {
        DialogHelper.showConfirmDialogFull(activity, activity.getString(R.string.region_error), activity.getString(R.string.exit),
                null, false, new AppExitHandler());
    }

    public static void closeApp() {
        exitProcess();
    }

    public static void exitProcess() {
        System.exit(0); // 直接调用System.exit(0)
    }
}
