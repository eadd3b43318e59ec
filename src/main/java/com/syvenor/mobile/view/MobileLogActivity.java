package com.syvenor.mobile.view;

import android.view.Window;

import com.syvenor.ui.settings.LogActivity;
import com.syvenor.utils.ScreenUtils2;

/**
 * The log viewer on phones and tablets: the same screen as the TV one, in the mobile window
 * (no title, set up like the other mobile screens).
 */
public class MobileLogActivity extends LogActivity {

    @Override
    public void configureWindow() {
        super.configureWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtils2.setupWindow(this);
    }
}
