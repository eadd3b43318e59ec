/*
 * Lazily created singleton that, given a non-null Context, deletes the ijk_cache folder under the
 * app cache directory and six named database files. Callers get the shared object from getInstance
 * and then call init; each init call runs the deletions again and stores the context and the cache
 * path in fields.
 */
package com.syvenor.utils;

import android.content.Context;
import com.syvenor.data.db.DatabaseFileManager;

import java.io.File;

public class CacheCleaner {
    /**
     * Shared single instance; volatile so the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    public static volatile CacheCleaner instance;
    public final String tag = "CacheManager";
    public String cacheDir;
    public Context context;

    public CacheCleaner() {
    }

    public static CacheCleaner getInstance() {
        if (instance == null) {
            synchronized (CacheCleaner.class) {
                if (instance == null) {
                    instance = new CacheCleaner();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context;
            // Any exception stops the remaining deletions and is swallowed, so init never throws;
            // anything already removed stays removed.
            try {
                // The path ends with a separator, for example <cache>/ijk_cache/, and the same
                // string is kept in the cacheDir field.
                cacheDir = context.getCacheDir() + File.separator + "ijk_cache" + File.separator;
                // 删除直播缓存
                File file = new File(cacheDir);
                if (file.exists()) {
                    DatabaseFileManager.deleteRecursively(file);
                }
                // 删除数据库
                File dbPathdb = context.getDatabasePath("video.db");
                // Each of the six files is handled on its own: a missing file is skipped and a
                // false result from delete is ignored.
                File dbPathdbEn = context.getDatabasePath("video_en.db");
                File dbPathdbEs = context.getDatabasePath("video_es.db");
                File dbPathdbPt = context.getDatabasePath("video_pt.db");
                File dbPathdbAr = context.getDatabasePath("video_ar.db");
                File dbPathdbFr = context.getDatabasePath("video_fr.db");
                if (dbPathdb.exists()) {
                    dbPathdb.delete();
                }
                if (dbPathdbEn.exists()) {
                    dbPathdbEn.delete();
                }
                if (dbPathdbEs.exists()) {
                    dbPathdbEs.delete();
                }
                if (dbPathdbPt.exists()) {
                    dbPathdbPt.delete();
                }
                if (dbPathdbAr.exists()) {
                    dbPathdbAr.delete();
                }
                if (dbPathdbFr.exists()) {
                    dbPathdbFr.delete();
                }
            } catch (Exception e) {
            }
        }
    }
}
