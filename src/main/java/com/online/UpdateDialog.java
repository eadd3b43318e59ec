/*
 * Shows an update prompt whose content comes from a remote JSON document. showDialog first checks
 * connectivity and closes the activity stack with finishAffinity when offline. Otherwise
 * fetchConfig fills a fresh DialogConfig on a worker thread and posts a callback to the main
 * thread. That callback shows the dialog only when the installed version code differs from the
 * fetched one and the showDialog flag is set, and then builds every view in code. The DialogConfig
 * instance is the only state the worker thread and the UI callback share: it is written before the
 * post and read only after it.
 */
package com.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.syvenor.data.ApiProxy;
import okhttp3.HttpUrl;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UpdateDialog {

    private static final String TAG = "UpdateDialog";

    private static final String PASTEBIN_URL = "";

    // safely parse color strings
    private static int parseColor(String color, int defaultColor) {
        // Only the form "#RRGGBB" with exactly six hex digits passes. Forms such as "#FF1E88E5",
        // "#FFF" or "red" return defaultColor, even though Color.parseColor would accept some of
        // them. For example, "#1E88E5" is parsed, while "#FF1E88E5" yields the fallback.
        if (color == null || !color.matches("^#[0-9A-Fa-f]{6}$")) {
            return defaultColor;
        }
        // The try remains as a second guard, so any IllegalArgumentException still ends in
        // defaultColor rather than an exception reaching the UI code.
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid color: " + color, e);
            return defaultColor;
        }
    }

    // button bounce animation
    private static ScaleAnimation createBounceAnimation() {
        // Scales both axes from 1.0 to 1.2, pivoting on the view's own centre (0.5, 0.5 relative
        // to self), so the button grows evenly in place.
        ScaleAnimation bounce = new ScaleAnimation(
                1.0f, 1.2f,
                1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        bounce.setDuration(100);
        // REVERSE with a repeat count of 1 plays forward and then back. The bounce lasts about 200
        // ms in all and ends at normal size, and onAnimationEnd fires only after the return pass.
        bounce.setRepeatMode(Animation.REVERSE);
        bounce.setRepeatCount(1);
        // A tension of 1.5 makes the scale briefly pass 1.2 before settling, which gives the
        // bounce its springy feel.
        bounce.setInterpolator(new OvershootInterpolator(1.5f));
        return bounce;
    }

    // get app name
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            String appName = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, 0)
            ).toString();
            Log.d(TAG, "App name retrieved: " + appName);
            return appName;
        } catch (Exception e) {
            Log.e(TAG, "Error getting app name", e);
            // On any failure the empty string is returned, so the alternating title then shows
            // blank text in its app-name phase.
            return "";
        }
    }

    // get app version code
    private static int getAppVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            Log.d(TAG, "App version code retrieved: " + versionCode);
            return versionCode;
        } catch (Exception e) {
            Log.e(TAG, "Error getting version code", e);
            // A -1 result never matches a fetched version code unless the JSON also says -1.
            // Failing to read the installed version therefore lets the dialog appear.
            return -1;
        }
    }

    // check internet
    private static boolean checkInternetConnection(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network. A network that
            // is still connecting counts as online, and if the fetch then fails it takes the
            // isValid=false path instead.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            Log.d(TAG, "Internet connection status: " + (isConnected ? "Connected" : "Not connected"));
            return isConnected;
        } catch (Exception e) {
            Log.e(TAG, "Error checking internet connection", e);
            return false;
        }
    }

    // fetch config on a background thread, then run onComplete on the main thread
    private static void fetchConfig(Context context, DialogConfig config, Runnable onComplete) {
        // A new single-thread executor is created per call. The shutdown below still lets the one
        // queued task run to completion, after which the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                Log.d(TAG, "");
                // The fixed URL is passed through ApiProxy.redirect, and the URL of the result is
                // opened. Any exception thrown while building or opening it is caught below and
                // marks the config invalid.
                URL url = ApiProxy.redirect(HttpUrl.get("https://updates.example/app/update.json")).url();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // A connect or read phase that exceeds 5000 ms throws a timeout exception, which
                // the catch turns into isValid=false.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                int responseCode = urlConnection.getResponseCode();
                Log.d(TAG, "HTTP response code: " + responseCode);

                // Only 200 is accepted. Any other code, such as 404 or 500, leaves the defaults in
                // place but marks the config invalid, so no dialog is shown.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so lines are joined without separators.
                    // This does not affect JSON parsing, because newlines are only whitespace
                    // between tokens.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    // A malformed body throws JSONException here, which the outer catch handles
                    // like a network failure.
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // parse config
                    config.showDialog = jsonObject.optBoolean("showDialog", config.showDialog);
                    // Each opt call falls back to the value already in config when the key is
                    // absent, so a partial document keeps the constructor defaults. For example,
                    // {"showDialog":true,"appVersionCode":12} leaves all texts empty and both
                    // button gradients at the blue defaults.
                    config.appVersionCode = jsonObject.optInt("appVersionCode", config.appVersionCode);
                    config.messageText = jsonObject.optString("messageText", config.messageText);
                    config.updateButtonText = jsonObject.optString("updateButtonText", config.updateButtonText);
                    config.updateButtonLink = jsonObject.optString("updateButtonLink", config.updateButtonLink);
                    config.updateButtonGradientStartColor = jsonObject.optString("updateButtonGradientStartColor", config.updateButtonGradientStartColor);
                    config.updateButtonGradientEndColor = jsonObject.optString("updateButtonGradientEndColor", config.updateButtonGradientEndColor);
                    config.cancelButtonText = jsonObject.optString("cancelButtonText", config.cancelButtonText);
                    config.cancelClosesApp = jsonObject.optBoolean("cancelClosesApp", config.cancelClosesApp);
                    config.cancelButtonGradientStartColor = jsonObject.optString("cancelButtonGradientStartColor", config.cancelButtonGradientStartColor);
                    config.cancelButtonGradientEndColor = jsonObject.optString("cancelButtonGradientEndColor", config.cancelButtonGradientEndColor);
                    config.dialogBackgroundColor = jsonObject.optString("dialogBackgroundColor", config.dialogBackgroundColor);

                    Log.d(TAG, "JSON fetched successfully: " + jsonObject.toString());
                    Log.d(TAG, "Parsed appVersionCode: " + config.appVersionCode);
                } else {
                    Log.e(TAG, "HTTP error: " + responseCode);
                    // isValid is cleared only here and in the catch below. A 200 response with
                    // parseable JSON keeps it true.
                    config.isValid = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error fetching JSON", e);
                config.isValid = false;
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "Error closing reader", ex);
                }
                if (urlConnection != null) urlConnection.disconnect();
                // Posting from finally runs onComplete on the main looper once, whether the fetch
                // succeeded or failed. The callback creates views and Toasts, so it must run on
                // that thread.
                new Handler(Looper.getMainLooper()).post(onComplete);
            }
        });
        executor.shutdown();
    }

    public static void showDialog(Context context) {
        // context must be an Activity, because both this offline branch and the cancel paths cast
        // it to call finishAffinity.
        if (!checkInternetConnection(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            Log.e(TAG, "No internet connection, closing app");
            ((Activity) context).finishAffinity();
            return;
        }

        // A fresh config is made per call, so a failed fetch never leaks values from an earlier
        // call.
        DialogConfig config = new DialogConfig();
        fetchConfig(context, config, () -> {
            // After a failed fetch, the user gets a short Toast and no dialog; the app is not
            // closed in this case.
            if (!config.isValid) {
                Log.e(TAG, "JSON fetch failed, dialog will not show");
                Toast.makeText(context, "Failed to load update config", Toast.LENGTH_SHORT).show();
                return;
            }

            int currentVersionCode = getAppVersionCode(context);
            Log.d(TAG, "Comparing version codes: App=" + currentVersionCode + ", JSON=" + config.appVersionCode);

            // Any difference shows the prompt, not just a newer remote code. For example,
            // installed 12 against JSON 11 still shows it, while 12 against 12 returns here. A
            // missing key leaves 0, which differs from any positive installed code.
            if (currentVersionCode == config.appVersionCode) {
                Log.d(TAG, "Version code matches (" + currentVersionCode + "), dialog will not show");
                return;
            }

            // showDialog defaults to false, so the JSON must explicitly enable the prompt even
            // when the versions differ.
            if (!config.showDialog) {
                Log.d(TAG, "Dialog not shown (showDialog=false)");
                return;
            }

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Disabling cancel means neither back nor an outside touch dismisses the dialog on its
            // own. The back key is handled by the key listener set after show.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER);
            // Padding here and the logo size below are raw pixels, unlike the density-scaled
            // heights and button widths.
            rootLayout.setPadding(10, 10, 10, 10);

            ImageView topImageView = new ImageView(context);
            // The image height is 200 dp converted to pixels; at density 2.0, for example, that is
            // 400 px.
            LinearLayout.LayoutParams topImageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (200 * context.getResources().getDisplayMetrics().density)
            );
            topImageView.setLayoutParams(topImageParams);
            topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Try-with-resources closes the asset stream. decodeStream returns null for data it
            // cannot decode, and both that case and an exception fall back to a gray fill plus a
            // Toast.
            try (InputStream inputStream = context.getAssets().open("\ud83d\ude00.html")) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null) {
                    Log.e(TAG, "");
                    topImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
                    Toast.makeText(context, "Image load failed", Toast.LENGTH_SHORT).show();
                } else {
                    topImageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                topImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
                Toast.makeText(context, "Image load failed", Toast.LENGTH_SHORT).show();
            }
            rootLayout.addView(topImageView);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(20, 20, 20, 20);
            contentLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(contentParams);
            // The content area is at least 300 dp tall, even when the message is short or empty.
            contentLayout.setMinimumHeight((int) (300 * context.getResources().getDisplayMetrics().density));
            // A missing or malformed dialogBackgroundColor falls back to white.
            contentLayout.setBackgroundColor(parseColor(config.dialogBackgroundColor, Color.WHITE));
            rootLayout.addView(contentLayout);

            ImageView logoImageView = new ImageView(context);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(180, 180);
            logoParams.setMargins(0, 0, 0, 20);
            logoParams.gravity = Gravity.CENTER;
            logoImageView.setLayoutParams(logoParams);
            try {
                // getApplicationIcon throws when the package name cannot be found, and the catch
                // shows a gray square instead.
                logoImageView.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
            } catch (Exception e) {
                Log.e(TAG, "Error loading app icon", e);
                logoImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
            }
            contentLayout.addView(logoImageView);

            TextView alternatingTextView = new TextView(context);
            alternatingTextView.setTextSize(20);
            alternatingTextView.setTextColor(Color.BLACK);
            alternatingTextView.setTypeface(Typeface.DEFAULT_BOLD);
            alternatingTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams alternatingParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            alternatingParams.setMargins(0, 0, 0, 20);
            alternatingTextView.setLayoutParams(alternatingParams);
            contentLayout.addView(alternatingTextView);

            // The handler uses the main looper so the runnable can update the TextView. Its
            // pending callbacks are all removed in the dismiss listener.
            Handler textHandler = new Handler(Looper.getMainLooper());
            final String appName = getAppName(context);
            // The runnable keeps its own toggle and reschedules itself before flipping it. The app
            // name shows for 1 s and "Update Available" for 2 s, repeating every 3 s for as long
            // as it keeps running.
            Runnable textRunnable = new Runnable() {
                boolean showAppName = true;
                @Override
                public void run() {
                    if (showAppName) {
                        alternatingTextView.setText(appName);
                        textHandler.postDelayed(this, 1000);
                    } else {
                        alternatingTextView.setText("Update Available");
                        textHandler.postDelayed(this, 2000);
                    }
                    showAppName = !showAppName;
                }
            };
            // The first run is posted straight away, so the title already has text when the dialog
            // appears.
            textHandler.post(textRunnable);

            TextView messageTextView = new TextView(context);
            messageTextView.setText(config.messageText);
            messageTextView.setTextSize(18);
            messageTextView.setTextColor(Color.BLACK);
            messageTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.setMargins(0, 0, 0, 30);
            messageTextView.setLayoutParams(messageParams);
            contentLayout.addView(messageTextView);

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, 0, 0, 10);
            buttonLayout.setLayoutParams(buttonLayoutParams);

            Button updateButton = new Button(context);
            updateButton.setText(config.updateButtonText);
            updateButton.setTextSize(18);
            updateButton.setTextColor(Color.WHITE);
            updateButton.setAllCaps(false);
            // The gradient runs left to right from the start colour to the end colour. The
            // fallbacks equal the DialogConfig defaults, so a missing value and a malformed value
            // both give the same blue.
            GradientDrawable updateGradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            parseColor(config.updateButtonGradientStartColor, Color.parseColor("#1E88E5")),
                            parseColor(config.updateButtonGradientEndColor, Color.parseColor("#64B5F6"))
                    }
            );
            updateGradient.setCornerRadius(25f);
            // The ripple is white at alpha 0x44 drawn over the gradient. With a null mask, it is
            // clipped to the gradient's own shape, including the 25 px rounded corners.
            updateButton.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(Color.parseColor("#44FFFFFF")), updateGradient, null
            ));
            updateButton.setPadding(20, 10, 20, 10);
            // Each button is 120 dp wide. The 10 px right margin here and the 10 px left margin on
            // the cancel button leave a 20 px gap between them.
            LinearLayout.LayoutParams updateButtonParams = new LinearLayout.LayoutParams(
                    (int) (120 * context.getResources().getDisplayMetrics().density),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            updateButtonParams.setMargins(0, 0, 10, 0);
            updateButton.setLayoutParams(updateButtonParams);
            buttonLayout.addView(updateButton);

            Button cancelButton = new Button(context);
            cancelButton.setText(config.cancelButtonText);
            cancelButton.setTextSize(18);
            cancelButton.setTextColor(Color.WHITE);
            cancelButton.setAllCaps(false);
            // The cancel button uses the same fallback colours as the update button, so both look
            // alike unless the JSON sets them.
            GradientDrawable cancelGradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            parseColor(config.cancelButtonGradientStartColor, Color.parseColor("#1E88E5")),
                            parseColor(config.cancelButtonGradientEndColor, Color.parseColor("#64B5F6"))
                    }
            );
            cancelGradient.setCornerRadius(25f);
            cancelButton.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(Color.parseColor("#44FFFFFF")), cancelGradient, null
            ));
            cancelButton.setPadding(20, 10, 20, 10);
            LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                    (int) (120 * context.getResources().getDisplayMetrics().density),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cancelButtonParams.setMargins(10, 0, 0, 0);
            cancelButton.setLayoutParams(cancelButtonParams);
            buttonLayout.addView(cancelButton);

            contentLayout.addView(buttonLayout);
            dialog.setContentView(rootLayout);

            // The intent is sent only when the bounce ends, so the tap feedback is visible first.
            // The dialog stays open after an update tap.
            updateButton.setOnClickListener(v -> {
                ScaleAnimation bounce = createBounceAnimation();
                bounce.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        try {
                            // If no activity can handle the configured URI, startActivity throws
                            // and the catch shows the error Toast instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.updateButtonLink)));
                            Toast.makeText(context, "Opening update", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e(TAG, "Error opening browser", e);
                            Toast.makeText(context, "Browser error", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                updateButton.startAnimation(bounce);
            });

            cancelButton.setOnClickListener(v -> {
                ScaleAnimation bounce = createBounceAnimation();
                bounce.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity. The dialog is dismissed first.
                        if (config.cancelClosesApp) {
                            dialog.dismiss();
                            ((Activity) context).finishAffinity();
                            Toast.makeText(context, "Please update first", Toast.LENGTH_SHORT).show();
                        } else {
                            // Dismissing fires the dismiss listener, which also stops the
                            // alternating title.
                            dialog.dismiss();
                            Toast.makeText(context, "\ud83d\udc51WELCOME\ud83d\udc51", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                cancelButton.startAnimation(bounce);
            });

            Window window = dialog.getWindow();
            if (window != null) {
                // Clearing the window background removes the default dialog frame, so only the
                // layout's own colours show.
                window.setBackgroundDrawable(null);
                WindowManager.LayoutParams params = window.getAttributes();
                // The width is 90% of the screen width; for example, 1080 px gives 972 px.
                params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }

            rootLayout.requestLayout();
            Toast.makeText(context, "Update detected", Toast.LENGTH_SHORT).show();
            dialog.show();

            // The back key mirrors the cancel button, but without its animation or Toast.
            // Returning true consumes back, while every other key returns false and gets default
            // handling.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (config.cancelClosesApp) {
                        dialog.dismiss();
                        ((Activity) context).finishAffinity();
                    } else {
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            });

            // Removing all callbacks and messages ends the self-reposting title loop, which would
            // otherwise keep running on the main looper after the dialog has gone.
            dialog.setOnDismissListener(dialogInterface -> {
                textHandler.removeCallbacksAndMessages(null);
            });
        });
    }

    /**
     * Mutable holder that fetchConfig fills and the UI callback reads. The constructor values are
     * the fallbacks that every opt call uses for absent keys.
     */
    private static class DialogConfig {
        boolean showDialog;
        int appVersionCode;
        String messageText;
        String updateButtonText;
        String updateButtonLink;
        String updateButtonGradientStartColor;
        String updateButtonGradientEndColor;
        String cancelButtonText;
        boolean cancelClosesApp;
        String cancelButtonGradientStartColor;
        String cancelButtonGradientEndColor;
        String dialogBackgroundColor;
        /**
         * Starts true and is cleared by fetchConfig on a non-200 response or any exception. The
         * callback checks it before anything else.
         */
        boolean isValid;

        DialogConfig() {
            // Off by default, so the prompt stays hidden unless the fetched JSON turns it on.
            showDialog = false;
            // With 0 as the default, a JSON document that has no appVersionCode key always differs
            // from an installed positive version code.
            appVersionCode = 0;
            messageText = "";
            updateButtonText = "";
            updateButtonLink = "";
            // These colour defaults match the fallbacks passed to parseColor when the gradients
            // are built.
            updateButtonGradientStartColor = "#1E88E5";
            updateButtonGradientEndColor = "#64B5F6";
            cancelButtonText = "";
            cancelClosesApp = false;
            cancelButtonGradientStartColor = "#1E88E5";
            cancelButtonGradientEndColor = "#64B5F6";
            // The white default matches the fallback used for the content background.
            dialogBackgroundColor = "#FFFFFF";
            isValid = true;
        }
    }
}
