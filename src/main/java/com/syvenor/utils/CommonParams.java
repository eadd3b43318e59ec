package com.syvenor.utils;

import android.os.Build;

import com.syvenor.data.ApiRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Device and app identity sent with account requests, and the request identity handed to the
 * embedded UI engine.
 */
public abstract class CommonParams {

    /**
     * Body fields added to login requests.
     */
    public static Map<String, Object> getCommonParams() {
        AppContextHolder holder = AppContextHolder.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", holder.getDeviceId());
        params.put("mac", NetworkUtils.getWifiMacAddress());
        params.put("device_brand", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("device_type", SettingsManager.getInstance().getDeviceType());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_version", holder.getVersion());
        params.put("channel", ScreenUtils2.getChannel());
        return params;
    }

    /**
     * The headers every API request carries (device id, mac, app, language and, when logged in,
     * the bearer token), so the engine's requests identify themselves the same way.
     */
    public static Map<String, String> getSecurityMap() {
        return ApiRepository.getInstance().buildHeaders();
    }
}
