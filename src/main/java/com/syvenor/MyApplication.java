/*
 * Sets up process-wide state at startup. It stores the application context for static access,
 * initializes preferences and activity tracking, copies a default picture, and then installs a
 * default uncaught-exception handler. For a crash on any thread, the handler records a crash log
 * and uploads logs. For the main thread it then hands off to the previous handler, or kills the
 * process if there was none.
 */
package com.syvenor;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.ImageResourceCopier;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.PrefsManager;

import java.util.Arrays;

public class MyApplication extends MultiDexApplication {

  public static Context appContext;

  @Override
  public void onCreate() {
    super.onCreate();

    // getAppContext returns null until this assignment has run.
    appContext = getApplicationContext();
    PrefsManager.getInstance().init(this);
    ActivityTracker.init(this);
    ImageResourceCopier.copyDefaultPicture(this);
    // This replaces the process-wide default handler; for the main thread the previous handler is invoked afterwards.
    final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
      try {
        handleUncaughtException(thread, throwable);
      } finally {
        // On background threads neither branch below runs, so after logging only that thread dies
        // and the process keeps running.
        boolean mainThread = thread == android.os.Looper.getMainLooper().getThread();
        if (mainThread && previousHandler != null) {
          previousHandler.uncaughtException(thread, throwable);
        } else if (mainThread) {
          android.os.Process.killProcess(android.os.Process.myPid());
        }
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  public static void handleUncaughtException(Thread thread, Throwable throwable) {
    // A null message shows up as the text "null", and Arrays.toString renders the stack frames as
    // one bracketed, comma-separated list.
    String errorLog = "" + throwable.getMessage() + "\n" + Arrays.toString(throwable.getStackTrace());
    AppLogUtils.getInstance().recordCrash(errorLog);
    LogUploader.getInstance().uploadAllLogs();
  }

  public static Context getAppContext() {
    return appContext;
  }
}
