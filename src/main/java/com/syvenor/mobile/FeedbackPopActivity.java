package com.syvenor.mobile;

import android.view.Gravity;
import android.view.ViewGroup;

import com.syvenor.utils.ScreenUtils2;

/**
 * The feedback screen as a centred pop-up over the video page (extras "id", "title"), at most as
 * wide as the TV feedback dialog (680 dp).
 */
public class FeedbackPopActivity extends FeedbackActivity {

    @Override
    public void configureWindow() {
        super.configureWindow();
        int width = Math.min(ScreenUtils2.dpToPx(680), getResources().getDisplayMetrics().widthPixels);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }
}
