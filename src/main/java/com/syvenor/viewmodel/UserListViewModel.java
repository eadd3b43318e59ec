/*
 * Loads favorites and history from CommonUtils into a new holder per call, posting an empty list
 * when the source returns null or empty so observers always get a value.
 */
package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.syvenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * User History / Favorite List
 */
public class UserListViewModel extends BaseViewModel {

    public androidx.lifecycle.LiveData<List> favoritesData;
    public androidx.lifecycle.LiveData<List> historyData;

    public void loadFavorites(Context context) {
        MutableLiveData favorites = new MutableLiveData();
        favoritesData = favorites;
        // The list is read on the calling thread before anything is posted; postValue then
        // delivers it on the main thread.
        List favoriteList = CommonUtils.loadLiveHistorySync(context);
        if (favoriteList != null && !favoriteList.isEmpty()) {
            favorites.postValue(favoriteList);
        } else {
            favorites.postValue(new ArrayList<>());
        }
    }

    public void loadHistory(Context context) {
        MutableLiveData history = new MutableLiveData();
        historyData = history;
        // Same pattern as loadFavorites, with a different loader.
        List historyList = CommonUtils.loadLiveHistoryAsync(context);
        if (historyList != null && !historyList.isEmpty()) {
            history.postValue(historyList);
        } else {
            history.postValue(new ArrayList<>());
        }
    }
}
