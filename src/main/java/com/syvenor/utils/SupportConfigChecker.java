/*
 * Starts the support-config request through ApiRepository with a callback bound to the given
 * activity.
 */
package com.syvenor.utils;

import android.app.Activity;

import com.syvenor.data.ApiRepository;

public abstract class SupportConfigChecker {
    public static void fetchSupportConfig(Activity activity) {
        ApiRepository.getInstance().getSupportConfig(new SupportConfigCallback(activity));
    }

    public static void checkSupport(Activity activity) {
        fetchSupportConfig(activity);
    }
}
