/*
 * Drives app and content-database update checks through VideoApiClient and reports progress over
 * EventBus. The shared instance registers itself as the client's ApiListener when created, so
 * progress, install path and error callbacks arrive here. checkForUpdate asks for a newer app
 * version and shows UpdateDialog2 when one is offered and not marked mobile-only; when none is, or
 * the dialog is cancelled, checkDataUpdate runs. A final success in onProgress closes the open
 * database, moves the downloaded file over it and posts a sticky ClearCacheEvent.
 */
package com.syvenor.utils;

import android.app.Activity;

import app.api.VideoApiClient;
import com.syvenor.MyApplication;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.DatabaseManager;
import com.syvenor.data.db.DatabaseFileManager;
import com.syvenor.data.db.bean.CheckUpdateBean;
import com.syvenor.view.UpdateDialog2;

import java.io.File;

import listener.ActionCallback;
import listener.ActionHelper;
import listener.ApiListener;
import org.greenrobot.eventbus.EventBus;
import event.ClearCacheEvent;
import event.UpdateProgressEvent;

import xyz.abelardo.R;

public class UpdateChecker implements ApiListener {
    public static volatile UpdateChecker instance;
    /**
     * checkForUpdate stops early while this is true; onProgress clears it when a final,
     * non-numeric result arrives.
     */
    public boolean updateInProgress = false;
    public String lastCheckTime = "";

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }


    public UpdateChecker() {
        registerListener();
    }

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    public void registerListener() {
        VideoApiClient.getInstance().setListener(this);
    }

    public void checkForUpdate(Activity activity, boolean showToast, boolean showLoading) {
        if (showLoading) CommonUtils.showLoading(activity);
        if (updateInProgress) return;

        // Stored before the request is sent, so it is the time of the last attempt whatever its
        // outcome.
        lastCheckTime = DeviceInfo.getCurrentDate("MM-dd-yyyy HH:mm");

        // The callback is untyped, so onSuccess casts its result to CheckUpdateBean before
        // handleResult.
        VideoApiClient.getInstance().checkAppVersion(new DataCallback() {
            @Override
            public void onError(String msg) {
                if (showLoading) CommonUtils.dismissLoading();
            }

            public void handleResult(CheckUpdateBean update) {
                if (showLoading) CommonUtils.dismissLoading();

                // An offered update marked mobile-only is treated like no update: the toast path
                // runs and the data check follows.
                if (update != null && update.isUpdate() && !update.isOnlyMobile()) {
                    String content = null;
                    if (update.getUpdateContent() != null) {
                        // The update text is a map keyed by locale code such as en-US; with no
                        // entry for the current locale the dialog gets null content.
                        content = (String) update.getUpdateContent().get(AppContextHolder.getInstance().getLocale());
                    }
                    showUpdateDialog(activity, update.isForceUpdate(), update.getNewVersion(), content);
                } else {
                    if (showToast) {
                        CommonUtils.showToastOnMain(MyApplication.getAppContext(), activity.getString(R.string.latest_version));
                    }
                    checkDataUpdate();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((CheckUpdateBean) result);
            }
        });
    }

    public void showUpdateDialog(Activity activity, boolean isForceUpdate, String newVersion, String content) {
        new UpdateDialog2().showUpdateDialog(activity, isForceUpdate, newVersion, content, new ActionCallback() {
            @Override
            public void onCancel() {
                // ActionHelper.onCancel runs with this callback before the data check starts.
                ActionHelper.onCancel(this);
                checkDataUpdate();
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * Content-database update, run once no app update is pending (none offered, or put off with
     * Later): when the server holds another version, it is fetched as a diff or in full, and
     * progress and the result come to onProgress.
     */
    public void checkDataUpdate() {
        VideoApiClient.getInstance().checkDataVersion(new DataCallback<CheckUpdateBean>() {
            @Override
            public void onSuccess(CheckUpdateBean update) {
                if (update != null && update.isUpdate()) {
                    VideoApiClient.getInstance().updateDataVersion(update.isDiffUpdate(), new DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean started) {
                        }

                        @Override
                        public void onError(String msg) {
                            // A failure to start the data download is only logged; no progress
                            // event is posted for it.
                            AppLogUtils.getInstance().log("Data update failed: " + msg);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                AppLogUtils.getInstance().log("Data check failed: " + msg);
            }
        });
    }

    @Override
    public void onError(String msg) {
        AppLogUtils.getInstance().log("Update error: " + msg);
        // Any client error is posted as progress 0 with the second argument true, as at 100
        // percent.
        EventBus.getDefault().post(new UpdateProgressEvent(0, true));
    }

    public void startAppUpdate() {
        // Asks the client to download the app with argument 0; success is ignored and only a
        // failure is logged.
        VideoApiClient.getInstance().updateApp(0, new DataCallback() {
            @Override
            public void onError(String message) {
                AppLogUtils.getInstance().log("App update failed: " + message);
            }

            public void handleResult(Boolean result) {
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }
        });
    }

    @Override
    public void onApkReady(String msg) {
    }

    @Override
    public void onInstallPath(Object ok) {
        // Only a String path is stored, under sp_install_path; other values are ignored.
        if (ok instanceof String) {
            PrefsManager.getInstance().putString("sp_install_path", (String) ok);
        }
    }

    // Receives download progress (Integer) or the final result string
    @Override
    public void onProgress(Object ok) {
        if (ok instanceof Integer) {
            int i = (int) ok;
            // Values above 100 are clamped, and only 100 posts true as the second argument: 105
            // becomes 100 with true, 42 posts 42 with false.
            if (i > 100) i = 100;
            if (i == 100) EventBus.getDefault().post(new UpdateProgressEvent(i, true));
            else EventBus.getDefault().post(new UpdateProgressEvent(i, false));
        } else {
            updateInProgress = false;
            // Any non-Integer value is the final result, and only the string "success" counts as
            // success.
            if (ok.equals("success")) {
                // The database is closed before its file is deleted and replaced, so no open
                // handle points at the removed file.
                DatabaseManager.getInstance(MyApplication.getAppContext()).getDatabase().close();

                // Replace the current database with the downloaded file
                File myFile = new File(DatabaseManager.getInstance(MyApplication.getAppContext()).getDownloadedDbPath());
                // If the downloaded file is missing, the current database stays in place but
                // ClearCacheEvent(2) is still posted.
                if (myFile.exists()) {
                    // deleteDatabase removes the database file together with its journal files,
                    // and the download is then moved to that same path.
                    MyApplication.getAppContext().deleteDatabase(DatabaseManager.getInstance(MyApplication.getAppContext()).getDatabaseName());
                    File newFile = new File(MyApplication.getAppContext().getDatabasePath(DatabaseManager.getInstance(MyApplication.getAppContext()).getDatabaseName()).getAbsolutePath());
                    DatabaseFileManager.moveFile(myFile.getAbsolutePath(), newFile.getAbsolutePath());
                }
                // Sticky posting keeps the last ClearCacheEvent for subscribers that register
                // later; the argument is 2 after success and 3 for any other result.
                EventBus.getDefault().postSticky(new ClearCacheEvent(2));
            } else {
                EventBus.getDefault().postSticky(new ClearCacheEvent(3));
            }
        }
    }
}
