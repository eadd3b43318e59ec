/*
 * Shared error reporting for the view models: each helper posts the text to errorMessage, which
 * postValue allows from any thread, and dismisses the loading indicator; showErrorToast also shows
 * the text as a toast.
 */
package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvenor.utils.CommonUtils;

public class BaseViewModel extends ViewModel {

    public final MutableLiveData errorMessage = new MutableLiveData();
    public androidx.lifecycle.LiveData errorMessageData = errorMessage;

    public void showErrorToast(Context context,String info) {
        // post error
        errorMessage.postValue(info);
        // dismiss loading
        CommonUtils.dismissLoading();
        // show error toast
        CommonUtils.showToastOnMain(context,info);
    }

    /**
     * Same as showErrorToast without the toast.
     */
    public void postErrorQuietly(Context context,String info) {
        // post error
        errorMessage.postValue(info);
        // dismiss loading
        CommonUtils.dismissLoading();
    }
}
