/*
 * Hosts the Flutter UI: it registers two live-player plugins and the video cloud plugin's channels
 * on the engine, and shows two dialogs before its own creation runs. onCreate also initializes and
 * enables the download store and registers a receiver for Wi-Fi network-state changes. The
 * registered flag tells onDestroy whether that receiver needs unregistering. On every resume, the
 * activity cancels auto-size adaptation and asks the video cloud plugin to initialize its
 * repository.
 */
package com.syvenor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.online.UpdateDialog;
import com.system.dp.CustomVideoDialog;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.NetworkChangeReceiver;

import app.bridge.VideoCloudPlugin;

import app.download.db.DownloadStore;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import liveplayer.LivePlayerPlugin;
import liveplayer.LivePlayerStatusPlugin;

public class MainActivity extends FlutterActivity {
  public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
  public boolean registered = false;

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);


    // These registrations run each time an engine is configured for this activity, adding new
    // plugin instances bound to it.
    flutterEngine.getPlugins().add(new LivePlayerPlugin(this));
    flutterEngine.getPlugins().add(new LivePlayerStatusPlugin(this));
    VideoCloudPlugin.getInstance(this).setupChannels(flutterEngine);


  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

  }


  @SuppressLint({"WrongConstant", "InlinedApi"})
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Both dialogs are requested before super.onCreate runs, and each receives this activity as
    // its context.
    UpdateDialog.showDialog(this);
    CustomVideoDialog.showVideoDialog(this);
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);

    Intent intent = getIntent();
    int flags = intent.getFlags();
    // finish() here does not stop the rest of onCreate; the receiver below is still registered,
    // and the registered flag still lets onDestroy unregister it.
    if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
    }

    DownloadStore.getInstance(MainActivity.this).init();
    DownloadStore.getInstance(this).setEnabled(true);
    IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    // API 26 and later take the three-argument overload with an export flag; older versions use
    // the two-argument form.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      registerReceiver(networkReceiver, filter);
    }

    registered = true;

  }

  @Override
  public void onDestroy() {
    // The guard matters because unregisterReceiver throws IllegalArgumentException for a receiver
    // that was never registered.
    if (registered) {
      unregisterReceiver(networkReceiver);
    }
    super.onDestroy();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, not only the first, so both calls must tolerate being repeated.
    AutoSize.cancelAdapt(MainActivity.this);
    VideoCloudPlugin.getInstance(this).initRepository();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
