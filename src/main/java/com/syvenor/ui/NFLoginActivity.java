package com.syvenor.ui;

import xyz.abelardo.R;

/**
 * The login screen of the netfly and rogue builds. It first tries the box's own serial-number
 * login (AccountViewModel.checkLoginState, which only the netfly channel answers with a request);
 * when that logs in, the screen ends with RESULT_OK at once, otherwise the account form stays.
 */
public class NFLoginActivity extends LoginActivity {

    @Override
    public void initViews() {
        super.initViews();
        binding.getRoot().setBackgroundResource(R.mipmap.bg_login);
    }

    @Override
    public void initData() {
        vm.checkLoginState();
        vm.loginResultData.observe(this, this::onSerialLoginResult);
    }

    /**
     * The view model has already stored the session when it reports true.
     */
    public final void onSerialLoginResult(Object loggedIn) {
        if (Boolean.TRUE.equals(loggedIn)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
