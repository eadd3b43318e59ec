/*
 * Manages updates of a local SQLCipher database and of the app's APK, driven by the remote version
 * descriptor that VersionInfoHelper supplies. checkVersionUpdate compares the local database
 * version with the remote one and sets the shared updating flag. updateDataVersion then either
 * downloads a full database archive or starts a chain of diff updates. The chain runs through
 * runDiffUpdate, downloadDiffFile and unzipAndApplyDiff; each step queues a DiffUpdateTask on a
 * single-thread executor and moves on to the next version, while the tasks share sqlProgress and
 * applyLines so progress covers the whole chain. A saved "diff_version" preference marks a diff in
 * progress so an interrupted run can resume; onDiffFinished clears it together with the flag and
 * the callback.
 */
package com.syvenor.data.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.google.gson.Gson;
import com.syvenor.bean.BaseResult;
import com.syvenor.data.db.bean.ExportVersionInfo;
import com.syvenor.data.ApiProxy;
import com.syvenor.download.FileInfo;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.ProgressNotifier;
import com.syvenor.utils.VideoLog;

import listener.ApiListener;
import listener.DiffListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.lingala.zip4j.model.FileHeader;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.Request;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import record.DownloadRecordManager;

/**
 * Receives DiffListener events from its own DiffUpdateTask instances and forwards them to the
 * ApiListener held in callback.
 */
public class DataUpdateManager implements DiffListener {

    /**
     * Returns the single shared instance, creating it under a class lock on first use; the
     * arguments take effect only on that first call, and language, database name and archive name
     * can later be changed through setUpdateParams.
     */
    public static DataUpdateManager getInstance(Context context, String dir, String dbName, String zipFileName,
            String platform, String currentAppVersion, String language) {
        if (instance == null) {
            synchronized (DataUpdateManager.class) {
                if (instance == null) {
                    instance = new DataUpdateManager(context, dir, dbName, zipFileName,
                            platform,currentAppVersion,  language);
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    public static volatile DataUpdateManager instance;
    public final Gson gson = new Gson();

    public final Context context;
    public final String dataDir;
    /**
     * Set when checkVersionUpdate reports a database update, and cleared when a download fails, a
     * full download succeeds or onDiffFinished runs; while it is set, checkVersionUpdate reports
     * no update.
     */
    public boolean updating = false;
    /**
     * Total SQL lines of the current diff chain; runDiffUpdate computes it when zero,
     * onDiffFinished resets it, and each DiffUpdateTask receives it as totalCount.
     */
    public int applyLines = 0;
    public SQLiteDatabase database;
    /**
     * Lines executed so far across every DiffUpdateTask of the chain; reset to 0 only when
     * updateDataVersion starts a diff update.
     */
    public final AtomicInteger sqlProgress = new AtomicInteger();
    // 异步线程的单线程执行器
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Assigned only by hasMatchingDiffConfig, so checkVersionUpdate must have found a diff update
     * before getPendingDiffVersion or runDiffUpdate read this list.
     */
    public List<DiffConfig> diffConfigs;
    public String dbName;

    public String fileName;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last download percent, reused by the database and APK downloads so that only changed values
     * are posted to the main thread.
     */
    public int dbPercent = 0;
    public String language;
    public final String appVersion;
    public final String platform;
    public final ApiProxy downloadManager;
    /**
     * Failed diff downloads, counted across the whole chain and reset only after a successful
     * download.
     */
    public int retryCount = 0;
    public final VersionInfoHelper versionInfoHelper;
    /**
     * Cached local database version; empty when the database is closed or unreadable, and dropped
     * by setDatabase.
     */
    public String curDbVersion;
    public DataUpdateManager(Context context, String directory, String dbName, String zipFileName,
            String platform, String currentAppVersion, String langCode) {
        this.context = context.getApplicationContext();
        this.dataDir = directory;
        this.dbName = dbName;
        this.fileName = zipFileName;
        this.platform = platform;
        this.appVersion = currentAppVersion;
        this.language = langCode;
        downloadManager = ApiProxy.getInstance(context);
        versionInfoHelper = VersionInfoHelper.create(context, platform, directory);
    }

    public void setUpdateParams(String langCode, String dbNameParam, String zipNameParam) {
        this.language = langCode;
        this.dbName = dbNameParam;
        this.fileName = zipNameParam;
    }

    /**
     * Must be called before any version check, since loadLocalDbVersion reads this handle; the
     * cached version is cleared so the next check rereads it.
     */
    public void setDatabase(SQLiteDatabase db) {
        this.database = db;
        curDbVersion = null;
    }

    /**
     * 加载差量配置列表，并判断是否存在适用于当前数据库版本的差量包
     */
    public final boolean hasMatchingDiffConfig() {
        // Stores the loaded configs in diffConfigs as a side effect, and the later diff steps rely
        // on that.
        return Stream.of(diffConfigs = versionInfoHelper.getDiffConfigs()).anyMatch((it) -> isDiffApplicable(it));
    }

    /**
     * Takes a JSON string with a curVersion field and returns a BaseResult JSON map describing
     * whether a newer app build should be offered.
     */
    public String checkAppUpdate(String params) {
        try {
            // A parse failure or a missing version descriptor ends in the outer catch and produces
            // an error result.
            String curVersion = gson.fromJson(params, ParamStruct.class).getCurVersion();
            ExportVersionInfo versionInfo = versionInfoHelper.getExportVersionInfo();
            // 删除旧的应用版本文件
            try {
                // Only a non-empty file is removed, clearing an APK left by updateAppVersion
                // before a new check.
                File apkFile = new File(dataDir + "latest.apk");
                if (apkFile.exists()) {
                    if (apkFile.length() > 0) {
                        apkFile.delete();
                    }
                }
            } catch (Exception e) {

            }
            String newVersion = "";
            boolean onlyMobile = false;
            boolean needUpdate = false;
            String minVersion = "";
            Map<String, Object> updateContent = new HashMap<>();
            boolean force = false;
            String desc = "";
            // 判断是否需要更新
            boolean updateAllowed = isUpdateAllowed(versionInfo);
            // An update is offered only when the remote app version string differs from
            // curVersion, in either direction, and the device passes the beta rules of
            // isUpdateAllowed.
            if (versionInfo != null && versionInfo.getApp() != null && !versionInfo.getApp().getVersion().equals(curVersion)
                    && updateAllowed) {
                newVersion = versionInfo.getApp().getVersion();
                desc = versionInfo.getApp().getRelease();
                // forceUpdate and onlyMobile are true only for the value 1; a null value counts as
                // false.
                force = versionInfo.getApp().getForceUpdate() != null
                        && versionInfo.getApp().getForceUpdate().intValue() == 1;
                if (versionInfo.getOnlyMobile() != null) {
                    onlyMobile = versionInfo.getOnlyMobile().intValue() == 1;
                }
                minVersion = versionInfo.getApp().getMinVersion();
                updateContent = versionInfo.getApp().getUpdateContent();

                needUpdate = true;
            }
            // When no update applies, every field keeps its default: false flags, empty strings
            // and an empty updateContent map.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("update", needUpdate);
            dataMap.put("onlyMobile", onlyMobile);
            dataMap.put("newVersion", newVersion);
            dataMap.put("forceUpdate", force);
            dataMap.put("minVersion", minVersion);
            dataMap.put("msg", desc);
            dataMap.put("updateContent", updateContent);
            return BaseResult.successResult(dataMap);
        } catch (Exception e) {
            return BaseResult.errorResult("check version app update failed: " + e.getMessage());
        }
    }

    /**
     * Reports whether the remote database version differs from the local one and whether the
     * change can be reached through diff files.
     */
    public String checkVersionUpdate() {
        try {
            ExportVersionInfo exportVersionInfo = versionInfoHelper.getExportVersionInfo();
            boolean update = false;
            String newVersion = "";
            String msg = "";
            String minVersion = "";
            boolean isDiffUpdate = false;
            // Refreshes curDbVersion so the comparison below and the returned curVersion use the
            // current database state.
            loadLocalDbVersion();
            // These defaults are returned as they are when the descriptor has no database entry.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("update", false);
            dataMap.put("newVersion", "");
            dataMap.put("msg", "");
            dataMap.put("isDiffUpdate", false);
            dataMap.put("minVersion", "");
            dataMap.put("curVersion", curDbVersion);
            if (exportVersionInfo != null && exportVersionInfo.getDb() != null) {
                String serverDbVersion = getRemoteDbVersion(exportVersionInfo);
                // Plain string comparison: any difference, older or newer, counts as an update,
                // but only while no update is already in progress.
                if (!serverDbVersion.equals(curDbVersion) && !updating) {
                    // Diff updates need a known local version; with an empty one, such as a closed
                    // database, only a full download is offered and diffConfigs stays unloaded.
                    isDiffUpdate = !curDbVersion.isEmpty() ? hasMatchingDiffConfig() : false;
                    ExportVersionInfo.DbDTO remoteDb = getRemoteDb(exportVersionInfo);
                    newVersion = remoteDb.getVersion();
                    msg = remoteDb.getRelease();
                    minVersion = remoteDb.getMinVersion();
                    // Marking updating here keeps a repeated check from reporting the same update
                    // again before it is applied.
                    updating = true;
                    update = true;
                }
                dataMap.put("update", update);
                dataMap.put("newVersion", newVersion);
                dataMap.put("msg", msg);
                dataMap.put("isDiffUpdate", isDiffUpdate);
                dataMap.put("minVersion", minVersion);
                dataMap.put("curVersion", curDbVersion);
                return BaseResult.successResult(dataMap);
            }
            return BaseResult.successResult(dataMap);
        } catch (Exception e) {
            VideoCloudLog.logDebug("checkVersionUpdate failed: " + e.getMessage());
            return BaseResult.errorResult("check version update failed" + e.getMessage());
        }
    }

    /**
     * The zoku platform always uses the base database; otherwise the first language prefix with a
     * non-null localized entry wins, checked in the order pt, es, ar, en, fr, and any other
     * language, such as "de", falls back to the base entry.
     */
    private ExportVersionInfo.DbDTO getRemoteDb(ExportVersionInfo exportVersionInfo) {
        if (platform.equals("zoku")) {
            return exportVersionInfo.getDb();
        } else if (language.startsWith("pt") && exportVersionInfo.getDbPt() != null) {
            return exportVersionInfo.getDbPt();
        } else if (language.startsWith("es") && exportVersionInfo.getDbEs() != null) {
            return exportVersionInfo.getDbEs();
        } else if (language.startsWith("ar") && exportVersionInfo.getDbAr() != null) {
            return exportVersionInfo.getDbAr();
        } else if (language.startsWith("en") && exportVersionInfo.getDbEn() != null) {
            return exportVersionInfo.getDbEn();
        } else if (language.startsWith("fr") && exportVersionInfo.getDbFr() != null) {
            return exportVersionInfo.getDbFr();
        }
        return exportVersionInfo.getDb();
    }

    /**
     * Compares dot-separated numeric versions segment by segment, padding the shorter one with
     * zeros: "1.10" against "1.9" gives 1 since 10 > 9, and "2.0" against "2" gives 0. A
     * non-numeric segment throws NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    public final String getRemoteDbVersion(ExportVersionInfo exportVersionInfo) {
        return getRemoteDb(exportVersionInfo).getVersion();
    }
    /**
     * 获取当前数据库版本
     */
    public final void loadLocalDbVersion() {
        try {
            // A closed database yields an empty version, as does any exception, including the
            // NullPointerException of a handle never set through setDatabase.
            if (database.isOpen()) {
                curDbVersion = DatabaseManager.getInstance(context).getDbVersion();

            } else {
                curDbVersion = "";
            }
        } catch (Exception e) {
            curDbVersion = "";
            VideoCloudLog.logDebug("getDbVersion failed: " + e.getMessage());
        }
    }

    public final String getPendingDiffVersion() {
        // A non-empty saved marker means a DiffUpdateTask started applying that source version and
        // did not finish, so the chain restarts from it.
        String diffVersion =DatabaseFileManager.getSavedTargetId(context, "diff_version");
        if (!diffVersion.isEmpty()) {
            return diffVersion;
        }
        loadLocalDbVersion();
        String curVersion = curDbVersion;
        // Otherwise the local version is used only if some config starts from it; an empty result
        // makes runDiffUpdate find no config and stop.
        boolean isDiffUpdate = Stream.of(diffConfigs).anyMatch((it) -> it.getSrcVer().equals(curVersion));
        VideoCloudLog.logDebug("checkVersionUpdate: " + curVersion + " isDiffUpdate: "
                + isDiffUpdate);
        return isDiffUpdate ? curVersion : "";
    }

    public final String getRemoteDbFile(ExportVersionInfo exportVersionInfo) {
        return getRemoteDb(exportVersionInfo).getFile();
    }

    /**
     * 判断是否适用差量包
     */
    public final boolean isDiffApplicable(DiffConfig it) {
        // Versions are parsed as decimals here, so a config from "1.5" to "1.6" matching the local
        // "1.5" qualifies; unparsable versions make the config not applicable.
        if (it.getSrcVer().equals(curDbVersion)) {
            try {
                double versionFrom = Double.parseDouble(it.getSrcVer());
                double versionTo = Double.parseDouble(it.getDistVer());
                if (versionFrom < versionTo) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    public final void runPendingDiffUpdate() {
        runDiffUpdate(getPendingDiffVersion());
    }

    public final void downloadDiffFileAsync(DiffConfig config) {
        downloadDiffFile(config);
    }

    public String updateDataVersion(Boolean isDiffUpdate, ApiListener listener) {
        // Stored before either path so download and diff events reach this listener;
        // onDiffFinished later clears it.
        callback = listener;
        try {
            if (isDiffUpdate) {
                // Only the shared line counter is reset; applyLines is recomputed by runDiffUpdate
                // only if it is still zero.
                sqlProgress.set(0);
                // The diff chain runs on its own thread and this call returns "diff" at once;
                // results arrive through callback.
                new Thread(this::runPendingDiffUpdate).start();
                return BaseResult.successResult("diff");
            } else {
                ExportVersionInfo exportVersionInfo = versionInfoHelper.getExportVersionInfo();
                if (exportVersionInfo != null && exportVersionInfo.getDb() != null) {
                    // The full archive is saved as dataDir joined directly to fileName, so dataDir
                    // must end with a path separator.
                    File zipFile = new File(dataDir + fileName);
                    dbPercent = 0;
                    // Each download gets a random id that builds its URL and later cancels the
                    // request through ApiProxy.
                    String uuid = UUID.randomUUID().toString();
                    String observable = getRemoteDbFile(exportVersionInfo);

                    HttpClientHelper.DownloadListener downloadCallback = new HttpClientHelper.DownloadListener() {
                        // Clears the flag and reports "success" to the listener; it does not touch
                        // the database itself.
                        public final void doUpdateDB() {
                            updating = false;
                            if (callback != null) {
                                callback.onProgress("success");
                            }
                        }

                        @Override
                        public void onFailure2(Request arg0, Exception arg1) {
                            downloadManager.cancelRequest(uuid);
                            updating = false;
                            if (callback != null) {
                                VideoCloudLog.logDebug("updateDataVersion failed: " + arg1.getMessage());
                                callback.onError("updateDataVersion failed: " + arg1.getMessage());
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Only changed percentages are posted, and the runnable reads
                            // dbPercent when it runs on the main thread, so it may report a newer
                            // value than the one that triggered it.
                            if (dbPercent != progress) {
                                dbPercent = progress;
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onProgress(dbPercent);
                                        }
                                    }
                                };
                                mainHandler.post(runnable);
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            downloadManager.cancelRequest(uuid);
                            try {
                                // With no open database the old database file is deleted by name
                                // before success is reported; with an open one the file is left
                                // and success is reported from a new thread.
                                if (database == null || !database.isOpen()) {
                                    context.deleteDatabase(dbName);
                                    doUpdateDB();
                                } else {
                                    new Thread(this::doUpdateDB).start();
                                }
                            } catch (Exception e) {
                                VideoCloudLog.logDebug("updateDataVersion failed: " + e.getMessage());
                                if (callback != null) {
                                    callback.onError("updateDataVersion failed: " + e.getMessage());
                                }

                            }
                        }
                    };
                    String downUrl = downloadManager.buildRequestUrl(uuid, observable);
                    DatabaseFileManager.downloadWithListener(context, downUrl, zipFile, downloadCallback);
                } else {
                    return BaseResult.errorResult("update data version failed: versionFromCos is null");
                }
            }
            return BaseResult.successResult(true);
        } catch (Exception e) {
            VideoCloudLog.logDebug("updateDataVersion failed: " + e.getMessage());
            updating = false;
            return BaseResult.errorResult("update data version failed: " + e.getMessage());
        }
    }

    public void runDiffUpdate(String serverVersion) {
        int lastIndex = -1;
        String currentVersion = serverVersion;
        VideoCloudLog.logDebugWithTag("diffUpdate", "updateDiff: " + currentVersion);
        // 初始化当前版本 和 需要更新的行数
        int appVersionCode = Integer.parseInt(appVersion.replace(".", ""));
        // The chain total is computed once per run: a single pass in list order follows configs
        // from the start version, adding the rows of each step the app version supports. For
        // 1.0→1.1 with 100 rows and 1.1→1.2 with 50 rows, starting at 1.0 gives 150; configs
        // listed in the reverse order are not followed in that pass.
        if (applyLines == 0) {
            for (int i = 0; i < diffConfigs.size(); i++) {
                int minVersionCode = 0;
                if (diffConfigs.get(i) != null) {
                    minVersionCode = Integer.parseInt(diffConfigs.get(i).getMinVer().replace(".", ""));
                }
                if (diffConfigs.get(i).getSrcVer().equals(currentVersion)) {
                    if (compareVersions(appVersion, diffConfigs.get(i).getMinVer()) >= 0) {
                        applyLines = applyLines + diffConfigs.get(i).getRows();
                        currentVersion = diffConfigs.get(i).getDistVer();
                    }

                }

            }
        }
        // Takes the last config starting at serverVersion, so among duplicate source versions the
        // later entry wins.
        DiffConfig curConfig = Stream.of(diffConfigs).filter((it) -> it.getSrcVer().equals(serverVersion))
                .findLast().orElse(null);
        // No config starts at serverVersion, so the chain ends; onDiffFinished is called here only
        // when the index found is not the last list position, and otherwise completion comes from
        // DiffUpdateTask when the shared counter reaches applyLines.
        if (curConfig == null) {
            Optional<DiffConfig> filterResult = Stream.of(diffConfigs)
                    .filter((it) -> it.getSrcVer().equals(serverVersion)).findFirst();
            lastIndex = diffConfigs.indexOf(filterResult.orElse(diffConfigs.get(diffConfigs.size() - 1)));
            if (lastIndex != diffConfigs.size() - 1) {
                onDiffFinished();
            }
            return;
        }
        double from = 0;
        double to = 0;
        int configMinVersionCode = 0;
        try {
            from = Double.parseDouble(curConfig.getSrcVer());
            to = Double.parseDouble(curConfig.getDistVer());
            configMinVersionCode = Integer.parseInt(curConfig.getMinVer().replace(".", ""));
            if (curConfig.getRows() == 0) {
                // 如果更新的sql行数为0， run from dist version
                runDiffUpdate(curConfig.getDistVer());
                return;
            }
        } catch (Exception e) {
            // A config with unparsable versions is skipped: its rows leave the total so the final
            // counter can still equal applyLines, and the chain moves on to its target version.
            applyLines = applyLines - curConfig.getRows();
            runDiffUpdate(curConfig.getDistVer());
            return;
        }

        // A non-increasing step such as 2.0 to 1.9 ends the chain with success without applying
        // it.
        if (from >= to) {
            // 已经是最新版本了

            if (callback != null) {
                callback.onProgress("success");
            }
        } else if (compareVersions(appVersion, curConfig.getMinVer()) < 0) {
            // The app is older than the config's minVer, so the chain stops and the listener is
            // asked for an app update instead.
            if (callback != null) {
                callback.onProgress("updateApp");
            }
        } else {
            // Download and apply run on a new thread; unzipAndApplyDiff then continues the chain
            // with the next step.
            new Thread(() -> downloadDiffFileAsync(curConfig)).start();
        }
    }

    /**
     * Beta rules limit app updates to some devices: a missing descriptor or app entry denies,
     * while a missing device id, missing rules, or rules with all four fields null allow. With
     * androidIdLastCode [8, 15], a device id ending in "c" parses as hex 12 and is allowed; an id
     * ending in "3" falls through to the include list. Rules setting only ipFirst or countryCode,
     * no match, or an exception such as a non-hex last character deny.
     */
    public final boolean isUpdateAllowed(ExportVersionInfo exportVersionInfo) {
        if (exportVersionInfo == null || exportVersionInfo.getApp() == null) {
            return false;
        }
        String androidId = AppContextHolder.getInstance().getDeviceId();
        if (androidId == null || androidId.isEmpty()) {
            return true;
        }

        if (exportVersionInfo.getBetaRules() == null) {
            return true;
        }
        try {
            ExportVersionInfo.BetaRulesDTO betaRules = exportVersionInfo.getBetaRules();
            if (betaRules.getIpFirst() == null && betaRules.getCountryCode() == null &&
                    betaRules.getAndroidIdLastCode() == null && betaRules.getAndroidIdIncludes() == null) {
                VideoLog.debug("checkVersionAppUpdate no beta rules");
                return true;
            }

            if (betaRules.getAndroidIdLastCode() != null) {
                // Only a two-element range is used, with both bounds inclusive; other lengths skip
                // this rule.
                if (betaRules.getAndroidIdLastCode().length == 2) {
                    String lastCode = androidId.substring(androidId.length() - 1);
                    int lastCodeInt = Integer.parseInt(lastCode, 16);
                    if (lastCodeInt >= betaRules.getAndroidIdLastCode()[0]
                            && lastCodeInt <= betaRules.getAndroidIdLastCode()[1]) {
                        VideoLog.debug(
                                "checkVersionAppUpdate no update androidId last code match: " + lastCodeInt);
                        return true;
                    }
                }
            }
            if (betaRules.getAndroidIdIncludes() != null) {
                for (String androidIdInclude : betaRules.getAndroidIdIncludes()) {
                    if (androidId.equals(androidIdInclude)) {
                        VideoLog.debug("checkVersionAppUpdate beta update androidId includes match");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String updateAppVersion(int mode, ApiListener listener) {
        // mode 为 1 时，下载完成后额外回调 onApkReady
        try {
            ExportVersionInfo exportVersionInfo = versionInfoHelper.getExportVersionInfo();
            if (exportVersionInfo != null && exportVersionInfo.getApp() != null) {
                // 下载apk
                dbPercent = 0;
                // The fixed name matches the file that checkAppUpdate deletes on its next run.
                String tempApkName = "latest.apk";

                String uuid = UUID.randomUUID().toString();

                String downUrl = downloadManager.buildRequestUrl(uuid, exportVersionInfo.getApp().getFile());
                HttpClientHelper.DownloadListener downloadApkCallback = new HttpClientHelper.DownloadListener() {
                    @Override
                    public void onFailure2(Request arg0, Exception arg1) {
                        downloadManager.cancelRequest(uuid);
                        if (listener != null) {
                            listener.onError("updateAppVersion failed: " + arg1.toString());
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (dbPercent != progress) {
                            dbPercent = progress;
                            Runnable apkProgressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        // Progress goes to onInstallPath with an int, while
                                        // onSuccess calls the same method with the file path.
                                        listener.onInstallPath(dbPercent);
                                    }
                                }
                            };
                            mainHandler.post(apkProgressRunnable);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        downloadManager.cancelRequest(uuid);
                        if (listener != null) {
                            listener.onInstallPath(dataDir + tempApkName);
                        }
                        if (mode == 1) {
                            if (listener != null) {
                                listener.onApkReady(dataDir + tempApkName);
                            }
                        }

                    }
                };
                HttpClientHelper.download(downUrl, tempApkName, dataDir,
                        downloadApkCallback);
            } else {
                return BaseResult.errorResult("update version app failed: versionFromCos is null");
            }
            return BaseResult.successResult(true);
        } catch (Exception e) {
            VideoCloudLog.logDebug("updateVersionApp failed: " + e.getMessage());
            if (listener != null) {
                listener.onError("updateVersionApp failed: " + e.getMessage());
            }
            return BaseResult.errorResult("update version app failed: " + e.getMessage());
        }
    }

    public final void downloadDiffFile(final DiffConfig curConfig) {
        try {
            // Archives are named by source and target version, for example diff_1.0_1.1.zip, so a
            // finished download can be found again.
            String path = dataDir + "diff_" + curConfig.getSrcVer() + "_" + curConfig.getDistVer() + ".zip";
            File curFile = new File(path);
            FileInfo fileInfo = DownloadRecordManager.getInstance(context).getFileInfo(path);
            // An existing non-empty file with no record in DownloadRecordManager is treated as
            // complete and applied without downloading; otherwise it is downloaded to the same
            // path.
            if (curFile.exists() && curFile.length() > 0 && fileInfo == null) {
                unzipAndApplyDiff(curConfig, curFile);
            } else {
                String uuid = UUID.randomUUID().toString();
                String downUrl = downloadManager.buildRequestUrl(uuid, curConfig.getUrl());
                DatabaseFileManager.downloadWithListener(context, downUrl, curFile, new HttpClientHelper.DownloadListener() {
                    @Override
                    public void onFailure2(Request arg0, Exception arg1) {
                        downloadManager.cancelRequest(uuid);
                        // retryCount counts failures over the whole chain: through the ninth the
                        // download is retried, and the tenth falls back.
                        retryCount++;
                        if (retryCount < 10) {
                            downloadDiffFile(curConfig);
                        } else {
                            updating = false;
                            // With a listener the diff route is abandoned for a full download;
                            // without one, this diff's rows leave the total and the chain skips to
                            // its target version.
                            if (callback != null) {
                                updateDataVersion(false, callback);
                            } else {
                                applyLines = applyLines - curConfig.getRows();
                                runDiffUpdate(curConfig.getDistVer());
                            }

                        }

                    }

                    @Override
                    public void onProgress(int percent) {
                        ProgressNotifier.reportProgress(this, percent);

                    }

                    @Override
                    public void onSuccess(String result) {
                        // Only a success resets the shared failure count.
                        retryCount = 0;
                        downloadManager.cancelRequest(uuid);
                        unzipAndApplyDiff(curConfig, curFile);
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while preparing the download follow the same retry and fallback rules as
            // a failed download.
            retryCount++;
            if (retryCount < 10) {
                downloadDiffFile(curConfig);
            } else {
                updating = false;
                if (callback != null) {
                    updateDataVersion(false, callback);
                } else {
                    applyLines = applyLines - curConfig.getRows();
                    runDiffUpdate(curConfig.getDistVer());
                }
            }
        }

    }

    /**
     * Applies one extracted SQL file to the database, sharing progressCounter and totalCount with
     * the other tasks of the chain so percentages and completion cover every file.
     */
    public static class DiffUpdateTask implements Runnable {
        public final SQLiteDatabase database;
        public final int totalCount;
        public final AtomicInteger progressCounter;
        public final DiffListener listener;
        /**
         * Last percent this task sent, so the listener only hears changes; each new task starts
         * again from 0.
         */
        public int progressPercent;
        public final DiffConfig config;
        public final Context context;
        public DiffUpdateTask(Context context, SQLiteDatabase db, AtomicInteger progressCounter,
                int totalCount, DiffConfig config, DiffListener listener) {
            this.database = db;
            this.context = context;
            this.totalCount = totalCount;
            this.config = config;
            this.progressCounter = progressCounter;
            this.listener = listener;

        }

        @Override
        public void run() {
            executeSqlFile();
        }

        public void executeSqlFile() {
            // Locks on the task itself; the single executor thread already runs tasks one at a
            // time in queue order.
            synchronized (this) {
                try {
                    // The source version is saved before any SQL runs so that
                    // getPendingDiffVersion can resume from it after an interruption.
                    DatabaseFileManager.saveDiffPreference(context, "diff_version", config.getSrcVer());
                    long startTime = System.currentTimeMillis();
                    final AtomicInteger errorCount = new AtomicInteger();
                    String curLine;
                    // All lines of the file share one transaction, committed only if the whole
                    // file is read; a read error rolls back every line of the file.
                    database.beginTransaction();
                    // 使用Reader读取文件内容。
                    try (FileInputStream fileInputStream = new FileInputStream(config.getLocalPath());
                         BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))) {
                        // Each line is run as one complete statement; a failing statement is
                        // logged, counted and skipped without stopping the file.
                        while ((curLine = reader.readLine()) != null) {
                            SupportSQLiteQuery query = null;
                            try {
                                query = new androidx.sqlite.db.SimpleSQLiteQuery(curLine);
                                database.execSQL(query.getSql());
                            } catch (Exception e) {
                                VideoCloudLog.logDebugWithTag ("diffUpdate", "updateDB failed: " + e.getMessage() + " sql: " + curLine);
                                errorCount.getAndIncrement();
                            }
                            // Use the incremented progress count (1-based) so completion is exactly
                            // totalCount.
                            progressCounter.getAndIncrement();
                            // Percent over the whole chain: with a total of 150 lines, the 75th
                            // line gives 7500 / 150 = 50; a totalCount of 0 reports nothing.
                            int progress = progressCounter.get();
                            if (listener != null && totalCount > 0) {
                                int percent = progress * 100 / totalCount;
                                if (progressPercent != percent) {
                                    progressPercent = percent;
                                    listener.onProgress(percent);
                                }
                            }
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        VideoCloudLog.logDebugWithTag("diffUpdate", "updateDB failed: " + e.getMessage());
                    } finally {
                        database.endTransaction();
                    }

                    VideoCloudLog.logDebugWithTag("diffUpdate", "updateDB: " + config.getSrcVer() + "  to "
                            + config.getDistVer() + "  sql count: " + config.getRows() + "  fail count: "
                            + errorCount.get()+ "  success count: " + (config.getRows() - errorCount.get()) + "  total count: " +
                            totalCount + "  duration: " + (System.currentTimeMillis() - startTime)+"ms");
                    // The marker is cleared whether or not the transaction committed.
                    DatabaseFileManager.saveDiffPreference(context, "diff_version", "");
                    // Only the task whose last line brings the shared counter exactly to
                    // totalCount signals the end of the chain.
                    if (progressCounter.get() == totalCount && listener != null) {
                        listener.onDiffFinished();
                    }
                    VideoCloudLog.logDebugWithTag("diffUpdate", "doDiffFile completed: " + progressCounter.get() + " to " +  totalCount);
                    // The extracted SQL file and its archive are both removed once the file has
                    // been processed.
                    File curFile = new File(config.getLocalPath());
                    File zipFile = new File(config.getZipPath());
                    curFile.delete();
                    zipFile.delete();

                } catch (Exception e) {
                    VideoCloudLog.logDebug("downloadDiffFile failed: " + e.getMessage());
                }
            }

        }
    }

    /**
     * Forwards chain-wide SQL progress from DiffUpdateTask to the current listener.
     */
    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * Ends a diff chain: applyLines is zeroed so the next run recomputes it, the resume marker is
     * cleared, and the callback is dropped so later events reach no listener.
     */
    @Override
    public void onDiffFinished() {
        updating = false;
        applyLines = 0;
        DatabaseFileManager.saveDiffPreference(context, "diff_version", "");
        if (callback != null) {
            callback.onProgress("success");
            callback = null;
        }

    }

    /**
     * Listener of the current database update, set by updateDataVersion and read from download,
     * task and main threads.
     */
    public ApiListener callback;

    /**
     * Opens the password-protected diff archive and takes its first entry as the SQL file;
     * extraction is skipped when that file already exists in dataDir.
     */
    public final void unzipAndApplyDiff(DiffConfig config, File curFile) {
        try {
            net.lingala.zip4j.ZipFile zf = new net.lingala.zip4j.ZipFile(curFile);
            zf.setPassword(DatabaseKeyProvider.getKey().toCharArray());
            List<FileHeader> headers = zf.getFileHeaders();
            if (headers != null && !headers.isEmpty()) {
                config.setZipPath(zf.getFile().getAbsolutePath());
                // 多线程
                File f = new File(dataDir + headers.get(0).getFileName());
                if (!f.exists()) {
                    zf.extractAll(dataDir);
                }
                config.setLocalPath(dataDir + headers.get(0).getFileName());
                // The task gets the shared counter and the chain total, and the single-thread
                // executor runs it after any task already queued, so SQL files apply in chain
                // order.
                DiffUpdateTask task = new DiffUpdateTask(context, database, sqlProgress, applyLines, config, this);
                executor.execute(task);
            }
            zf.close();
            // The next step starts right after queueing, so later diffs download while earlier SQL
            // still runs; this also happens when the archive has no entries.
            runDiffUpdate(config.getDistVer());
        } catch (Exception e) {
            // Any failure to open or extract drops the diff route for a full download with the
            // current callback.
            updating = false;
            updateDataVersion(false, callback);
        }
    }
}
