package com.syvenor.data.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.data.db.bean.ExportVersionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the two update configs of a platform from the server (through DatabaseFileManager, which
 * keeps a copy in the data directory): the version config and the list of database diffs.
 */
public class VersionInfoHelper {

    public final Context context;
    public final String platform;
    public final String directory;

    public VersionInfoHelper(Context context, String platform, String directory) {
        this.context = context.getApplicationContext();
        this.platform = platform;
        this.directory = directory;
    }

    public static VersionInfoHelper create(Context context, String platform, String directory) {
        return new VersionInfoHelper(context, platform, directory);
    }

    /**
     * Null when the config could not be had.
     */
    public ExportVersionInfo getExportVersionInfo() {
        return DatabaseFileManager.getExportVersionInfo(context, platform, directory);
    }

    /**
     * The diffs listed in the diff config; empty when there is none.
     */
    public List<DiffConfig> getDiffConfigs() {
        String content = DatabaseFileManager.fetchConfigContent(context, platform, directory, DatabaseFileManager.typeDiff);
        if (content == null || content.isEmpty()) {
            return new ArrayList<>();
        }
        List<DiffConfig> configs = new Gson().fromJson(content, new TypeToken<List<DiffConfig>>() {
        }.getType());
        return configs == null ? new ArrayList<>() : configs;
    }
}
