/*
 * Publishes the Boolean that the SDK's background start-up returns as the consent state, and sends
 * failures to the shared error path.
 */
package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.syvenor.data.DataCallback;

import app.api.VideoApiClient;

/**
 * Loads the consent state
 */
public class ConsentViewModel extends BaseViewModel {

    // LiveData for consent status
    public MutableLiveData consentResult;
    public androidx.lifecycle.LiveData<Boolean> consentResultData;

    /**
     * Load consent status
     */
    public void loadConsent(Context context) {
        // A new holder per call, so observers must use consentResultData after each call.
        consentResult = new MutableLiveData();
        consentResultData = consentResult;

        VideoApiClient.getInstance().initSdkInBackground(new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                Boolean consent = (Boolean) obj;
                // setValue must run on the main thread, unlike postValue.
                consentResult.setValue(consent);
            }

            @Override
            public void onError(String s) {
                showErrorToast(context, s);
            }
        });
    }
}
