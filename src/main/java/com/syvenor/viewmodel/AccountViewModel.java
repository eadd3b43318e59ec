/*
 * Decides whether the device counts as logged in and loads an agreement flag, publishing each
 * answer through a LiveData holder that the call creates anew. checkLoginState answers false for
 * any channel other than "netfly" and true when a stored login flag is set. Otherwise it logs in
 * with the device serial number and chip id, then saves or clears the stored session keys
 * depending on the server's code. loadAgreement keeps the flag returned by the SDK start-up in
 * agreed as well as in its holder.
 */
package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.syvenor.bean.LoginModel;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.SystemPropertyReader;
import com.syvenor.utils.bean.BaseModel;

import app.api.VideoApiClient;

/**
 * Login, acceptance, and other relevant operations and state management
 */
public class AccountViewModel extends BaseViewModel {

    // LiveData for login result
    public MutableLiveData loginResult;
    public androidx.lifecycle.LiveData loginResultData;

    // LiveData for agreement result
    public MutableLiveData agreementResult;
    public androidx.lifecycle.LiveData agreementResultData;

    public boolean agreed = false;

    /**
     * Check login status
     */
    public void checkLoginState() {
        // Each call makes a new holder, so an observer must attach to loginResultData after
        // calling; one still on the previous holder gets no answer.
        loginResult = new MutableLiveData();
        loginResultData = loginResult;

        if(!ScreenUtils2.getChannel().equals("netfly")){
            loginResult.postValue(false);
        } else {
            // Once a server login has stored this flag, later checks answer true without a network
            // call.
            Boolean sp_is_login_new = PrefsManager.getInstance().getBoolean("sp_is_login_new", false);
            if (sp_is_login_new) {
                loginResult.postValue(true);
            } else {
                String sn = SystemPropertyReader.getSerialNumber();
                String chipId = SystemPropertyReader.getChipId();
                AppLogUtils.getInstance().log("checkSnLogin");

                // A missing or empty id answers false without asking the server.
                if (sn == null || sn.isEmpty() || chipId == null || chipId.isEmpty()) {
                    loginResult.postValue(false);
                    return;
                }

                ApiRepository.getInstance().loginSn(sn, chipId, new DataCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        BaseModel baseModel = (BaseModel) obj;
                        // Only code 200 counts as success; the untyped data is written back to
                        // JSON and parsed as LoginModel to read the token.
                        if (baseModel.getCode() == 200) {
                            LoginModel model = new Gson().fromJson(new Gson().toJson(baseModel.getData()), LoginModel.class);
                            PrefsManager.getInstance().putString("sp_token", model.getToken());
                            PrefsManager.getInstance().putBoolean("sp_is_login_new", true);
                            PrefsManager.getInstance().putString("sp_account", sn);
                            loginResult.postValue(true);
                        } else {
                            // Any other code clears every stored session key, including the flag,
                            // so the next check goes to the server again.
                            PrefsManager.getInstance().remove2("sp_uid");
                            PrefsManager.getInstance().remove2("sp_user_id");
                            PrefsManager.getInstance().remove2("sp_check_result");
                            PrefsManager.getInstance().remove2("sp_is_login_new");
                            PrefsManager.getInstance().remove2("sp_account");
                            PrefsManager.getInstance().remove2("sp_token");
                            loginResult.postValue(false);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        loginResult.postValue(false);
                    }
                });
            }
        }
    }

    /**
     * Load agreement
     */
    public void loadAgreement(Context context) {
        agreementResult = new MutableLiveData();
        agreementResultData = agreementResult;

        VideoApiClient.getInstance().initSdkInBackground(new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                // agreed is set before setValue, so an observer reading it sees the new value;
                // setValue must run on the main thread, unlike postValue.
                Boolean agreedValue = (Boolean) obj;
                agreed = agreedValue;
                agreementResult.setValue(agreedValue);
            }

            @Override
            public void onError(String s) {
                // A failure leaves agreementResult without a value and reports through the shared
                // error path instead.
                showErrorToast(context, s);
            }
        });
    }
}
