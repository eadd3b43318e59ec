/*
 * Converts the stored check result into sticky EventBus messages that show the time left before
 * expiry. refreshExpiry gets the remaining days from getRemainingDays. It then posts a zero-day
 * text, an empty text or a whole-day count. If less than a day remains, it starts a one-second
 * CountDownTimer that posts HH:mm:ss on each tick. getInstance shares one instance, so the timer
 * and text persist between calls.
 */
package com.syvenor.utils;

import android.content.Context;
import android.os.CountDownTimer;

import com.syvenor.bean.CheckResultBean;

import event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import xyz.abelardo.R;

public class CountdownManager {
    // Singleton instance
    private static volatile CountdownManager instance;

    private String text;

    // Countdown timer
    private CountDownTimer timer;

    // Get singleton instance
    public static CountdownManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance.
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }


    /**
     * Refresh countdown display
     */
    public void refreshExpiry(Context context) {
        // A missing check result yields 0 here, so the bean is only read below when a stored
        // result was found.
        double remainingDays = getRemainingDays();

        // Days displayed as 0
        if (remainingDays <= 0) {
            String expiredText = "0 " + context.getString(R.string.day);
            EventBus.getDefault().postSticky(new MessageEvent(expiredText));
            return;
        }

        // More than 10 days remaining, don't display
        if (remainingDays > 10) {
            text = "";
            EventBus.getDefault().postSticky(new MessageEvent(text));
            return;
        }

        // 1-10 days, display like 9 days
        if (remainingDays > 1) {
            // The cast truncates, so 9.8 days shows as 9. Exactly 1.0 day is not greater than 1
            // and falls through to the countdown.
            text = " " + (int) remainingDays + " " + context.getString(R.string.days);
            EventBus.getDefault().postSticky(new MessageEvent(text));
            return;
        }

        // Less than 24 hours remaining, display countdown
        // If countdown is already running, don't start new one
        if (timer != null) {
            // A non-null timer blocks a restart, so repeated calls keep the running countdown.
            return;
        }

        // Get end timestamp
        CheckResultBean checkResult =
                (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);
        int endTs = checkResult.getExpiredAt();
        int nowTs = checkResult.getNowTs();

        // For a stored gap of 3600 seconds this gives 3,600,000 ms, ticking once per second.
        long millisInFuture = (endTs - nowTs) * 1000L;
        long countDownInterval = 1000L;

        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = DeviceInfo.formatMillis(millisUntilFinished, "HH:mm:ss");
                text = " " + time;
                EventBus.getDefault().postSticky(new MessageEvent(text));
            }

            @Override
            public void onFinish() {
                // Updates the text only; nothing is posted here.
                text = "0 " + context.getString(R.string.day);
                timer.cancel();
            }
        }.start();
    }

    /**
     * Get remaining days
     */
    public double getRemainingDays() {
        CheckResultBean checkResult =
                (CheckResultBean) PrefsManager.getInstance().getObject("sp_check_result", CheckResultBean.class);

        if (checkResult == null) {
            return 0;
        }

        // The difference is taken in int seconds before dividing by 86400.0, which keeps the
        // fraction: a gap of 43,200 gives 0.5.
        return (checkResult.getExpiredAt() - checkResult.getNowTs()) / 86400.0;
    }
}
