package com.syvenor.ui;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.syvenor.bean.LoginModel;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.AccountViewModel;

import databinding.ActivityLoginBinding;

import xyz.abelardo.R;

/**
 * Account screen: email login, registration with an emailed code, password reset, device login and
 * guest access. A session is stored under the keys CommonUtils.isLoggedIn and the home screen read
 * (sp_token, sp_is_login_new, sp_account), and the screen then ends with RESULT_OK, which the
 * launchers (request 100 or the home login launcher) wait for. A failed request shows the server's
 * message and keeps the screen open.
 */
public class LoginActivity extends BaseActivity<AccountViewModel, ActivityLoginBinding> {

    @Override
    public Class<AccountViewModel> getViewModelClass() {
        return AccountViewModel.class;
    }

    @Override
    public ActivityLoginBinding createViewBinding() {
        return ActivityLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        binding.etEmail.requestFocus();
    }

    @Override
    public void bindListeners() {
        binding.btnLogin.setOnClickListener(this::onLoginClick);
        binding.btnRegister.setOnClickListener(this::onRegisterClick);
        binding.btnSendCode.setOnClickListener(this::onSendCodeClick);
        binding.btnLostPassword.setOnClickListener(this::onLostPasswordClick);
        binding.btnDeviceLogin.setOnClickListener(this::onDeviceLoginClick);
        binding.btnGuest.setOnClickListener(this::onGuestClick);
    }

    private String email() {
        return binding.etEmail.getText().toString().trim();
    }

    private String password() {
        return binding.etPassword.getText().toString();
    }

    private String code() {
        return binding.etCode.getText().toString().trim();
    }

    /**
     * Shows the toast for a missing field and reports whether the value is there.
     */
    private boolean require(String value, int messageRes) {
        if (TextUtils.isEmpty(value)) {
            CommonUtils.showToastOnMain(this, getString(messageRes));
            return false;
        }
        return true;
    }

    private void onLoginClick(View v) {
        String email = email();
        String password = password();
        if (!require(email, R.string.email_empty) || !require(password, R.string.password_empty)) {
            return;
        }
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().login(email, password, new SessionCallback(email));
    }

    private void onRegisterClick(View v) {
        String email = email();
        String password = password();
        String code = code();
        if (!require(email, R.string.email_empty) || !require(password, R.string.password_empty)
                || !require(code, R.string.input_hint)) {
            return;
        }
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().register(email, password, code, new SessionCallback(email));
    }

    /**
     * The code for registration (type register).
     */
    private void onSendCodeClick(View v) {
        String email = email();
        if (!require(email, R.string.email_empty)) {
            return;
        }
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().sendCode(email, false, new MessageCallback(R.string.code_sent));
    }

    /**
     * Without a code this asks for one (type forget_password); with a code it sets the typed
     * password as the new one.
     */
    private void onLostPasswordClick(View v) {
        String email = email();
        if (!require(email, R.string.email_empty)) {
            return;
        }
        String code = code();
        if (code.isEmpty()) {
            CommonUtils.showLoading(this);
            ApiRepository.getInstance().sendCode(email, true, new MessageCallback(R.string.code_sent));
            return;
        }
        String password = password();
        if (!require(password, R.string.password_empty)) {
            return;
        }
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().resetPassword(email, password, code, new MessageCallback(R.string.password_reset));
    }

    /**
     * Logs in with this device's id, the one the connection check sends (stored id first).
     */
    private void onDeviceLoginClick(View v) {
        String deviceId = PrefsManager.getInstance().getString("sp_device_id", AppContextHolder.getInstance().getDeviceId());
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().loginDevice(deviceId, new SessionCallback(null));
    }

    private void onGuestClick(View v) {
        CommonUtils.showLoading(this);
        ApiRepository.getInstance().getGuest(new SessionCallback(null));
    }

    /**
     * Stores the session and closes the screen with RESULT_OK.
     */
    public final void onLoggedIn(String token, String account) {
        PrefsManager.getInstance().putString("sp_token", token);
        PrefsManager.getInstance().putBoolean("sp_is_login_new", true);
        PrefsManager.getInstance().putString("sp_account", account == null ? "" : account);
        runOnUiThread(() -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * A 200 answer carrying a token is a session. The typed email is kept as the account (the home
     * screen shows the part before '@'); without one, the account in the response is kept.
     */
    public class SessionCallback implements DataCallback {
        private final String account;

        SessionCallback(String account) {
            this.account = account;
        }

        @Override
        public void onSuccess(Object data) {
            CommonUtils.dismissLoading();
            BaseModel base = (BaseModel) data;
            if (base.getCode() == 200) {
                Gson gson = new Gson();
                LoginModel model = gson.fromJson(gson.toJson(base.getData()), LoginModel.class);
                if (model != null && !TextUtils.isEmpty(model.getToken())) {
                    onLoggedIn(model.getToken(), account != null ? account : model.getAccount());
                    return;
                }
            }
            CommonUtils.showToastOnMain(LoginActivity.this, base.getMsg());
        }

        @Override
        public void onError(String message) {
            CommonUtils.dismissLoading();
            CommonUtils.showToastOnMain(LoginActivity.this, message);
        }
    }

    /**
     * For requests that only answer: 200 shows the given text, anything else the server's message.
     */
    public class MessageCallback implements DataCallback {
        private final int successRes;

        MessageCallback(int successRes) {
            this.successRes = successRes;
        }

        @Override
        public void onSuccess(Object data) {
            CommonUtils.dismissLoading();
            BaseModel base = (BaseModel) data;
            CommonUtils.showToastOnMain(LoginActivity.this, base.getCode() == 200 ? getString(successRes) : base.getMsg());
        }

        @Override
        public void onError(String message) {
            CommonUtils.dismissLoading();
            CommonUtils.showToastOnMain(LoginActivity.this, message);
        }
    }
}
