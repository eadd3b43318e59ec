/*
 * Startup screen that picks a background per channel and device type, starts tracking setup on its
 * own thread, and then, on each resume with a network, either installs a pending APK or runs a
 * one-time data initialization on a background executor. The data step joins the tracking thread
 * so AppContextHolder is set up before its device id goes to ApiProxy, then returns to the UI
 * thread to choose the next screen. configureWindow sets orientation and auto-size design
 * dimensions, and finishes early when other activities are already tracked. Phones on the netfly,
 * zoku or rogue channels count as the special build that goes to MainActivity.
 */
package com.syvenor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.DatabaseManager;
import com.syvenor.data.db.DownloadReceiverManager;
import com.syvenor.library_view.autosize.AutoSizeConfig;
import com.syvenor.ui.DashboardActivity;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.ApkInstallUtils;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.LiveManager;
import com.syvenor.utils.NetworkUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.SplashViewModel;

import databinding.SplashBinding;

import com.syvenor.utils.AppExitHandler;

import app.playrecord.PlayRecordRepository;

import pl.droidsonroids.gif.GifDrawable;

import stream.StreamQuery;

import xyz.abelardo.R;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends BaseActivity<SplashViewModel, SplashBinding> {

  /**
   * Filled from the videoId and sourceType extras, defaulting to 0 when absent; navigateNext
   * forwards them to DashboardActivity only when videoId is positive.
   */
  public int videoId;
  public int sourceType;
  /**
   * Created and started in initViews and joined by awaitTracking; it stays null if initViews has
   * not run.
   */
  private Thread trackingThread;
  /**
   * onResume can call checkInstallPath many times, and this flag limits initializeData to one run
   * per activity instance.
   */
  private boolean dataInitStarted;

  /**
   * An empty stored path leads to data initialization. A non-empty path whose file exists starts
   * an install and skips data initialization. A non-empty path whose file is gone falls back to
   * data initialization. Both non-empty cases clear the stored path.
   */
  public final void checkInstallPath() {
    String installPath = PrefsManager.getInstance().getString("sp_install_path", "");

    if (installPath.isEmpty()) {

      clearDataInBackground();

    } else {

      File installFile = new File(installPath);

      boolean existInstallFile = installFile.exists();

      if (existInstallFile)
      {
        ApkInstallUtils.install(MyApplication.getAppContext(), installPath);
      } else {
        clearDataInBackground();
      }

      // Clearing the path stops a later launch from acting on the same stored path again.
      new Thread(() -> clearInstallPath()).start();
    }

  }

  public static void clearInstallPath() {
    PrefsManager.getInstance().putString("sp_install_path", "");
  }

  public static void quitApp() {
    exitProcess();
  }

  public static void exitProcess() {
    // System.exit ends the process at once, without finishing activities or running lifecycle
    // callbacks.
    System.exit(0);
  }

  @Override
  public SplashBinding createViewBinding() {
    return SplashBinding.inflate(getLayoutInflater());
  }

  @Override
  public Class getViewModelClass() {
    return SplashViewModel.class;
  }

  /**
   * Runs on the UI thread once initializeData finishes. The special build opens MainActivity after
   * 1.5 s, the premium channel opens DashboardActivity at once, and every other case opens
   * HomeActivity after 1.5 s.
   */
  public final void navigateNext() {
    if (isSpecialBuild()) {
      new Handler(Looper.getMainLooper()).postDelayed(() -> openMainActivity(), 1500);
    } else if (CommonUtils.isPremiumChannel()) {
      Intent intent = new Intent(this, DashboardActivity.class);
      if (videoId > 0) {
        intent.putExtra("videoId", videoId);
        intent.putExtra("sourceType", sourceType);
      }
      startActivity(intent);
      finish();
    } else {
      new Handler(Looper.getMainLooper()).postDelayed(() -> openHomeActivity(), 1500);
    }
  }

  public final void readIntentExtras(Intent intent) {
    // A null intent leaves the previous videoId and sourceType values in place.
    if (intent != null) {
      videoId = intent.getIntExtra("videoId", 0);
      sourceType = intent.getIntExtra("sourceType", 0);
    }
  }

  @Override
  public void initViews() {
    readIntentExtras(getIntent());
    ActivityTracker.getInstance().setPosition(1);

    if (ScreenUtils2.getChannel().equals("netfly") && !SettingsManager.getInstance().isTv) {
      if (SettingsManager.getInstance().isPhone) {
        binding.rootLayout.setBackgroundResource(R.drawable.mobile_splash_background);

      } else {
        binding.rootLayout.setBackgroundResource(R.mipmap.bg_login);
      }

      // The GIF width is 70% of the shorter screen side, and its height keeps a 652:180 ratio; on
      // a 1080×1920 screen that gives width 756 and height 180*756/652 = 208 after integer
      // division.
      int size = (int) (Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 0.7);

      ViewGroup.LayoutParams layoutParams = binding.gifImage.getLayoutParams();
      layoutParams.width = size;
      layoutParams.height = 180 * layoutParams.width / 652;
      binding.gifImage.setLayoutParams(layoutParams);

      binding.gifImage.setVisibility(View.VISIBLE);

      // After 500 ms, playGif casts the view's drawable to GifDrawable, which throws
      // ClassCastException if the drawable is of another type.
      new Handler(Looper.getMainLooper()).postDelayed(() -> playGif(), 500);
    } else if (SettingsManager.getInstance().isPhone && ScreenUtils2.getChannel().equals("zoku")) {
      binding.rootLayout.setBackgroundResource(R.drawable.mobile_splash_background);
      binding.logoImage.setVisibility(View.VISIBLE);
      binding.logoImage.setImageResource(R.mipmap.pic_zoku);
      binding.footerView.setVisibility(View.VISIBLE);
    } else if (SettingsManager.getInstance().isPhone && ScreenUtils2.getChannel().equals("rogue")) {
      binding.rootLayout.setBackgroundResource(R.drawable.mobile_splash_background);
      binding.logoImage.setVisibility(View.VISIBLE);
      binding.logoImage.setImageResource(R.mipmap.pic_rogue);
      binding.footerView.setVisibility(View.VISIBLE);
    } else {
      // Channels and devices with no special branch only get the version label.
      binding.versionText.setText(getString(R.string.version) + " 2.1.8");
    }

    // Tracking starts here, before onResume can trigger initializeData, which later blocks on this
    // thread.
    trackingThread = new Thread(() -> initTracking());
    trackingThread.start();

  }

  @Override
  public void configureWindow() {
    super.configureWindow();
    SettingsManager.getInstance().init(MyApplication.getAppContext());

    // When more than one activity is already tracked, the splash closes before setting orientation
    // or design size.
    if (ActivityTracker.getInstance().activities.size() > 1) {
      finish();
      return;
    }

    // Portrait phones in the special build use a 1080×1920 design size; every other case uses
    // landscape 1920×1080.
    if (SettingsManager.getInstance().isPhone && isSpecialBuild()) {
      Window w = getWindow();
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      w.setNavigationBarColor(ContextCompat.getColor(SplashActivity.this, R.color.black));
      AutoSizeConfig.getInstance().setDesignWidthInDp(1080).setDesignHeightInDp(1920);
    } else {
      AutoSizeConfig.getInstance().setDesignWidthInDp(1920).setDesignHeightInDp(1080);
    }

    if (isSpecialBuild()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  public final boolean isSpecialBuild() {
    return SettingsManager.getInstance().isPhone && (ScreenUtils2.getChannel().equals("netfly") || ScreenUtils2.getChannel().equals("zoku") || ScreenUtils2.getChannel().equals("rogue"));
  }

  public final void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  public final void openHomeActivity() {
    Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Runs on the executor thread, so awaitTracking blocks that worker rather than the UI thread;
   * the final navigation is posted back with runOnUiThread.
   */
  public final void initializeData() {
    PlayRecordRepository.getInstance(MyApplication.getAppContext()).init();
    DownloadReceiverManager.getInstance(MyApplication.getAppContext()).registerReceiver();
    DatabaseManager.getInstance(MyApplication.getAppContext()).setReady(false);
    awaitTracking();
    ApiProxy.getInstance(MyApplication.getAppContext()).init(AppContextHolder.getInstance().getDeviceId(), false);
    runOnUiThread(() -> navigateNext());
  }

  private void awaitTracking() {
    Thread t = trackingThread;
    if (t == null) {
      return;
    }
    try {
      t.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public final void playGif() {
    GifDrawable gifDrawable = (GifDrawable) binding.gifImage.getDrawable();
    // A loop count of 1 makes the GIF play through once and then stop.
    gifDrawable.setLoopCount(1);
  }

  public final void initTracking() {
    LiveManager.getInstance().init();
    AppContextHolder.getInstance().init(MyApplication.getAppContext(), ScreenUtils2.getChannel(), "2.1.8", "xyz.netfly");
    logStartupInfo();
  }

  public final void logStartupInfo() {
    // The lines are logged inside a box of asterisks whose rows are all paddingSize characters
    // wide, each line centred with any odd space on the right. For example, if the longest line
    // has 20 characters, paddingSize is 48; "APP START" (9 characters) then gets 37 spaces of
    // padding, 18 on the left and 19 on the right.
    String[] infoLines = {
            "APP START",
            "AndroidVersion: " + Build.VERSION.RELEASE,
            Build.MODEL + ", " + Build.BRAND,
            "macAddress: " + NetworkUtils.getWifiMacAddress(),
            "AppVersion: 2.1.8",
            "ChannelName: " + ScreenUtils2.getChannel(),
            "AndroidId: " + AppContextHolder.getInstance().getDeviceId(),
            "LocalLanguage: " + ScreenUtils2.getLocalLanguage()
    };

    // orElse(0) would apply only to an empty array, and this array always holds eight entries.
    int maxLength = StreamQuery.of(infoLines)
            .map(String::length)
            .max()
            .orElse(0);

    int paddingSize = (maxLength + 4) * 2;
    String starLine = String.join("", Collections.nCopies(paddingSize, "*"));

    StringBuilder logBuilder = new StringBuilder();
    logBuilder.append("\n\n").append(starLine).append("\n");

    for (String line : infoLines) {
      int totalPadding = paddingSize - line.length() - 2;
      int leftPadding = totalPadding / 2;
      int rightPadding = totalPadding - leftPadding;
      String leftPaddingStr = String.join("", Collections.nCopies(leftPadding, " "));
      String rightPaddingStr = String.join("", Collections.nCopies(rightPadding, " "));
      logBuilder.append("*").append(leftPaddingStr).append(line).append(rightPaddingStr).append("*\n");
    }

    logBuilder.append(starLine).append("\n");

    AppLogUtils.getInstance().log(null, logBuilder.toString());
  }

  public final void clearDataInBackground() {
    if (dataInitStarted) {
      return;
    }
    dataInitStarted = true;
    // Calling shutdown right after execute still lets the submitted task run to completion; the
    // worker thread then exits.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> initializeData());
    executor.shutdown();
  }

  @Override
  public void onResume() {
    super.onResume();
    // While offline, the activity shows a dialog whose action exits the app, and the install-path
    // check waits for a later resume with a network.
    if (!CommonUtils.isNetworkAvailable()) {
      DialogHelper.showConfirmDialogWithDefaults(this, getString(R.string.network_error), getString(R.string.exit), null, new AppExitHandler());
      return;
    }
    checkInstallPath();
  }

  @Override
  public void attachBaseContext(Context newBase) {

    // Only the first two characters become the language, so a stored "pt_BR" gives locale "pt".
    // This runs before onCreate, so it depends on PrefsManager having been initialized in
    // MyApplication.onCreate.
    String language = PrefsManager.getInstance().getString("sp_language", DeviceInfo.getLocaleCode());
    Locale locale = new Locale(language.substring(0, 2));

    Configuration configuration = newBase.getResources().getConfiguration();
    // The locale is set on the configuration taken from newBase, and createConfigurationContext
    // builds the context that carries it.
    configuration.setLocale(locale);

    super.attachBaseContext(newBase.createConfigurationContext(configuration));
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // New extras only take effect if navigateNext runs after this point.
    readIntentExtras(intent);
    VideoLog.debug("onNewIntent");
  }

}
