package com.syvenor.viewmodel;

import android.content.Context;

import androidx.lifecycle.r_2;

import com.syvenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * User History / Favorite List
 */
public class UserListViewModel extends BaseViewModel {

    public androidx.lifecycle.p_2 favoritesData;
    public androidx.lifecycle.p_2 historyData;

    /**
     * Every path publishes a list, empty when the loader returns null or nothing.
     */
    public void loadFavorites(Context context) {
        r_2 favorites = new r_2();
        favoritesData = favorites;
        List favoriteList = CommonUtils.loadLiveHistorySync(context);
        if (favoriteList != null && !favoriteList.isEmpty()) {
            favorites.h(favoriteList);
        } else {
            favorites.h(new ArrayList<>());
        }
    }

    public void loadHistory(Context context) {
        // Each call replaces the holder, so read historyData again after calling.
        r_2 history = new r_2();
        historyData = history;
        List historyList = CommonUtils.loadLiveHistoryAsync(context);
        if (historyList != null && !historyList.isEmpty()) {
            history.h(historyList);
        } else {
            history.h(new ArrayList<>());
        }
    }
}
