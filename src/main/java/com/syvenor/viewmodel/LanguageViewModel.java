/*
 * Loads the supported-language list from the cached "language_config" entry on a background thread
 * and posts it to languageData. loadLanguages creates a fresh LiveData each time and then starts
 * parseLanguages, which parses the JSON array with Gson.
 */
package com.syvenor.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.LanguageConfig;
import com.syvenor.utils.CmsConfigUtils;

import java.util.List;

/**
 *  功能：语言配置的 ViewModel
 *  加载支持的语言列表
 */
public class LanguageViewModel extends BaseViewModel {

    // 语言配置列表数据
    public MutableLiveData<List<LanguageConfig>> languageData;
    public LiveData<List<LanguageConfig>> languageLive;

    /**
     * 加载语言列表
     */
    public void loadLanguages() {
        languageData = new MutableLiveData<>();
        languageLive = languageData;
        // 在新线程中解析语言配置
        new Thread(() -> parseLanguages()).start();
    }

    /**
     * 解析语言列表
     */
    public final void parseLanguages() {
        try {
            // 从缓存读取语言配置
            String cachedConfig = CmsConfigUtils.getInstance().getConfig("language_config");
            // 如果缓存为空，保存一个空配置
            if (cachedConfig == null || cachedConfig.isEmpty()||cachedConfig.equals("null") ||cachedConfig.equals("{}")) {
                // An empty-looking entry (null, empty, "null" or "{}") leads to saveConfig(null)
                // and a second read; if the entry still looks empty, the method returns without
                // posting.
                CmsConfigUtils.getInstance().saveConfig(null);
            }
            // 重新读取配置
            cachedConfig = CmsConfigUtils.getInstance().getConfig("language_config");
            if (cachedConfig == null || cachedConfig.isEmpty()||cachedConfig.equals("null") ||cachedConfig.equals("{}")) {
                return;
            }
            // 解析语言列表数据并设置到 ViewModel 中
            List<LanguageConfig> languages = new Gson().fromJson(cachedConfig, new TypeToken<List<LanguageConfig>>() {}.getType());
            // Empty lists and parse failures post nothing, so observers keep their previous value.
            if (languages != null && !languages.isEmpty()) {
                languageData.postValue(languages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
