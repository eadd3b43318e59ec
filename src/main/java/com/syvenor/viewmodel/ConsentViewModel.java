package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.r_2;

import com.syvenor.data.DataCallback;

import app.api.VideoApiClient;

/**
 * Loads the consent state
 */
public class ConsentViewModel extends BaseViewModel {

    // LiveData for consent status
    public r_2 consentResult;
    public androidx.lifecycle.p_2 consentResultData;

    /**
     * Load consent status
     */
    public void loadConsent(Context context) {
        consentResult = new r_2();
        consentResultData = consentResult;

        // Same SDK call as AccountViewModel.loadAgreement. The success value is cast to Boolean,
        // and an error leaves consentResult without a value.
        VideoApiClient.getInstance().initSdkInBackground(new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                Boolean consent = (Boolean) obj;
                consentResult.k(consent);
            }

            @Override
            public void onError(String s) {
                showErrorToast(context, s);
            }
        });
    }
}
