/*
 * Builds the app's custom AlertDialogs for a remote-driven screen: confirm, exit and info prompts,
 * list pickers, a season and episode picker, a self-closing success notice, and notices that close
 * only through their button. Every dialog is built only after a check that the activity is not
 * null, finishing or destroyed; the method then inflates a view binding, shows the dialog, sizes
 * its window in dp, hides the system bars and clears the window background. Most dialogs dim the
 * activity to 0.4 alpha and restore 1 in a dismiss listener. The two-button prompts answer both
 * clicks and DPAD key events, reporting through ActionCallback, ChoiceListener or SeriesCallback.
 * The season picker shares the static loadThread with startEpisodeLoad and fetchEpisodes, which
 * load one season off the UI thread, hand the result back on it, and drop any load that a newer
 * one has replaced.
 */
package com.syvenor.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.ScreenUtils2;

import databinding.ActivationBinding;
import databinding.ConfirmBinding;
import databinding.EpisodeListBinding;
import databinding.ExitBinding;
import databinding.FeedbackBinding;
import databinding.InfoBinding;
import databinding.ItemBinding2;
import databinding.ListBinding;
import databinding.QrBinding;
import databinding.SuccessBinding;

import app.adapters.EpisodeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.ActionCallback;
import callback.ChoiceListener;
import listener.OnItemClickListener;
import listener.SeriesCallback;

import app.ui.adapter.TabAdapter;

import xyz.abelardo.R;

import app.adapters.AiTagAdapter;

/**
 * Holds only static members and is declared abstract, so callers use it through static calls
 * without an instance.
 */
public abstract class DialogHelper {

    /**
     * Season loader most recently started by startEpisodeLoad, shared by every season picker. It
     * is written on the thread that calls startEpisodeLoad, and fetchEpisodes compares against it
     * on the UI thread, so only the latest loader's result is applied to the list.
     */
    public static Thread loadThread;

    /**
     * Labels the right button with R.string.confirm and the left with R.string.cancel, then goes
     * on through showConfirmDialogWithDefaults, so the prompt is cancelable.
     */
    public static void showConfirmDialog(Activity activity, String message,
                                         ActionCallback confirmAction) {
        // Get strings
        String confirm = activity.getApplicationContext().getString(R.string.confirm);
        String cancel = activity.getString(R.string.cancel);

        // Call another method with the strings
        showConfirmDialogWithDefaults(activity, message, confirm, cancel,  confirmAction);
    }


    /**
     * Fixes cancelable to true before passing on to showConfirmDialogFull. A null or empty cancel
     * hides the left button there, which leaves a single-button prompt.
     */
    public static void showConfirmDialogWithDefaults(Activity activity, String message,
                                                      @Nullable String confirm,
                                                      @Nullable String cancel,
                                                      ActionCallback confirmAction) {
        boolean cancelable = true;

        // Call another method with the strings
        showConfirmDialogFull(activity, message, confirm, cancel, cancelable, confirmAction);
    }

    // Shows the list dialog as cancelable
    public static SeriesDialogHolder showListDialog(Activity activity, List names, int currentIndex,
                                           ChoiceListener callback) {
        // Here the list is always dimmed behind and restored on dismiss, since that is all
        // cancelable controls in showCancelableListDialog. The holder returned is null when the
        // activity is null, finishing or destroyed, so callers must check it.
        boolean cancelable = true;

        // Call another method with the strings
        return showCancelableListDialog(activity, cancelable, names, currentIndex, callback);
    }

    /**
     * Shows a fixed 600x600 dp list of names, with currentIndex passed to the adapter. No
     * background alpha is applied; the window dim of 0.1 is all that darkens the activity.
     * callback.onBack is null-checked but onSelect is not, so a selection needs a non-null
     * callback.
     */
    public static void showEpisodeListDialog(Activity activity, List names, int currentIndex, ChoiceListener callback) {
        // Returns with nothing shown and no callback when the activity is gone, so no window is
        // added to an activity that is going away.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        EpisodeListBinding binding = EpisodeListBinding.inflate(LayoutInflater.from(activity));
        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTrans);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        // Set before show(), so the window appears with the light dim already in place.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.1f);

        // Sizing comes after show(), so the width and height written below replace the layout the
        // shown window started with.
        dialog.show();

        // Set custom size to 600x600 (dp)
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        // dpToPx turns the 600 dp square into pixels for the current screen; the window keeps this
        // size whatever the number of names.
        layoutParams.width = ScreenUtils2.dpToPx(600);
        layoutParams.height = ScreenUtils2.dpToPx(600);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        // Immersive sticky with fullscreen and hidden navigation keeps the status and navigation
        // bars hidden behind this dialog.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The system clears these flags when the bars are revealed, for example by a swipe; this
        // listener sets them again on every visibility change so the bars go back into hiding.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });


        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The list is configured before the adapter is attached; setAnimation(null) removes any
        // view animation set on it.
        binding.recyclerView.setSelectedItemAtCentered(true);
        binding.recyclerView.setAnimation(null);
        // currentIndex reaches the list only through the TabAdapter constructor; no scroll to it
        // is made here.
        TabAdapter adapter = new TabAdapter(names, activity, currentIndex);
        binding.recyclerView.setAdapter(adapter);

        // Runs only when the dialog is cancelled, for example by Back. dismiss() from the close
        // button or from an item click does not reach onBack.
        dialog.setOnCancelListener(dialogs -> {
            // Notify the callback when the dialog is canceled
            if (callback != null) {
                callback.onBack();
            }
        });


        // The isShowing check skips dismiss when the dialog is already closed.
        binding.closeButton.setOnClickListener(v ->{
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });


        // Set item click listener
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The interface's default onItemClick runs first, then the adapter position is
                // reported through onSelect and the dialog is closed.
                OnItemClickListener.super.onItemClick(v, position);
                // Handle item click logic
                callback.onSelect(position);
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows a 640x384 dp two-button dialog. The left button reports onCancel and the right
     * button onConfirm, for both DPAD_CENTER and click. confirm labels the right button and
     * cancel labels the left. cancelable only decides whether Back on the focused right button
     * closes the dialog; the builder is always cancelable. confirmAction must be non-null once a
     * button is pressed.
     */
    public static void showConfirmDialogFull(Activity activity, String message,
                                              @Nullable String confirm,
                                              @Nullable String cancel,
                                              boolean cancelable,
                                              ActionCallback confirmAction) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Inflate the layout using view binding
        ConfirmBinding binding = ConfirmBinding.inflate(LayoutInflater.from(activity));

        // Create an AlertDialog with the desired theme
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);

        builder.setView(binding.getRoot());
        builder.setCancelable(true);



        // Create the dialog
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);
        // Runs on every close, whether by a button, by Back or by cancel, so the 0.4 alpha set
        // above is undone on every path.
        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set custom size to 640x384 (dp)
        Window window = dialog.getWindow();
        // requireNonNull fails at once with NullPointerException if the dialog has no window,
        // before any attribute is read.
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(640);
        layoutParams.height = ScreenUtils2.dpToPx(384);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set text and initial focus
        binding.titleText.setText(message);
        binding.rightLabel.setText(confirm);
        binding.leftButton.setBackgroundResource(R.drawable.selector_dialog);
        binding.rightButton.setBackgroundResource(R.drawable.selector_dialog);

        // Both null and empty cancel hide the whole left button with GONE, so it takes no space
        // and cannot take focus; its handlers below then cannot be reached.
        if (cancel != null && !cancel.isEmpty()) {
            binding.leftLabel.setText(cancel);
        } else {
            binding.leftButton.setVisibility(View.GONE);
        }

        // Set up focus and key listeners
        binding.leftButton.setOnKeyListener((v, keyCode, event) -> {
            // DPAD_CENTER reports onCancel before dismiss, so the callback runs while the dialog
            // is still showing. Only ACTION_DOWN is acted on in each branch.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                // Call confirm action
                confirmAction.onCancel();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // With only two buttons, DPAD_LEFT and DPAD_RIGHT both move focus to the other
                // one, so either arrow toggles between them.
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back on the left button closes without any callback, and does so even when
                // cancelable is false; the dismiss listener restores the alpha.
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            // Other keys and key-up events return false so the view's normal key handling still
            // runs.
            return false;
        });

        binding.rightButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                // Call action
                confirmAction.onConfirm();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (cancelable) {
                    binding.rightButton.clearFocus();
                    dialog.dismiss();
                }
                // true is returned in both cases, so Back on this button is consumed and never
                // reaches the dialog's own cancel; with cancelable false the dialog simply stays
                // open.
                return true;
            }
            return false;
        });

        // A click reports the same callback as DPAD_CENTER on that button, so touch and key input
        // end the same way.
        binding.leftButton.setOnClickListener(v -> {
            // Call confirm action
            confirmAction.onCancel();
            dialog.dismiss();
        });

        binding.rightButton.setOnClickListener(v -> {
            // Call action
            confirmAction.onConfirm();
            dialog.dismiss();
        });

        // The right button takes initial focus, so DPAD_CENTER right away reports onConfirm.
        binding.rightButton.requestFocus();
        // This runs after requestFocus, so the right button has already been asked for focus
        // before disableFocus is applied to both buttons; the right button then gets the red
        // rounded background.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.rightButton);
            CommonUtils.disableFocus(binding.leftButton);
            binding.rightButton.setBackgroundResource(R.drawable.shape_radius_red_select_24);
        }
    }

    // List dialog whose height follows the number of items
    public static SeriesDialogHolder showCancelableListDialog(Activity activity, boolean cancelable, List names, int currentIndex,
                                                               ChoiceListener callback) {
        // Returns null instead of a holder, so callers of this method and of showListDialog must
        // check the result.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        ListBinding binding = ListBinding.inflate(LayoutInflater.from(activity));
        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // cancelable only chooses whether the activity is dimmed to 0.4 and restored on dismiss;
        // Back still cancels the dialog because the builder is cancelable either way.
        if (cancelable) {
            // Dim the activity behind the dialog
            ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

            dialog.setOnDismissListener(dialogInterface -> {
                ScreenUtils2.setBackgroundAlpha(activity, 1f);
            });
        }

        // Hide navigation bar
        View decorView = Objects.requireNonNull(dialog.getWindow()).getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });


        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        binding.recyclerView.setSelectedItemAtCentered(true);
        binding.recyclerView.setAnimation(null);
        // AiTagAdapter receives the names without currentIndex; the selection is applied to it
        // after it is attached, below.
        AiTagAdapter adapter = new AiTagAdapter(names, activity);
        // Calculate item height
        int itemHeight = ScreenUtils2.dpToPx(80);
        // At most 9 rows set the height. With 4 names the list is 4 × dpToPx(80), about 320 dp;
        // with 12 names it stops at 9 rows, about 720 dp, and the rest scroll. An empty list gives
        // a list of zero height. names must be non-null, as size() is called on it.
        int maxHeight = 9;
        //adjust width and height with item height
        int visibleHeight = Math.min(names.size(), maxHeight);

        // Calculate dialog height based on visible items
        int dynamicHeight = visibleHeight * itemHeight;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        // Width is fixed at 580 dp; only the height follows the item count.
        layoutParams.width = ScreenUtils2.dpToPx(580);

        // Tablets add 80 dp to the rows' height and other devices 140 dp, matching the footer
        // being hidden on tablets below. For 4 names the window is about 400 dp tall on a tablet
        // and 460 dp otherwise.
        if(SettingsManager.getInstance().isTablet){
            layoutParams.height = dynamicHeight + ScreenUtils2.dpToPx(80);
        }else{
            layoutParams.height = dynamicHeight + ScreenUtils2.dpToPx(140);
        }

        dialog.getWindow().setAttributes(layoutParams);

        // Apply dynamic sizing to RecyclerView container
        ViewGroup.LayoutParams recyclerParams = binding.recyclerView.getLayoutParams();
        // The list itself gets exactly the rows' height, so the window's extra 80 or 140 dp is
        // left for the rest of the layout.
        recyclerParams.height = visibleHeight * itemHeight;
        binding.recyclerView.setLayoutParams(recyclerParams);




        // The adapter is attached only after the sizes are set, and the selection is applied only
        // after attaching.
        binding.recyclerView.setAdapter(adapter);

        // currentIndex goes to both the adapter and the list; it is expected to be a valid index
        // into names.
        adapter.setSelectedPosition(currentIndex);
        binding.recyclerView.setSelection(currentIndex);

        // Back cancels and so reaches onBack; an item choice and the tablet close button use
        // dismiss() and report no onBack.
        dialog.setOnCancelListener(dialogs -> {
            // Notify the callback when the dialog is canceled
            if (callback != null) {
                callback.onBack();
            }
        });

        // Set up for tablet view - hide footer, show close button
        if (SettingsManager.getInstance().isTablet) {
            // Tablets swap the footer for a visible close button, which dismisses without any
            // callback.
            binding.footerView.setVisibility(View.GONE);
            binding.closeButton.setVisibility(View.VISIBLE);
            binding.closeButton.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }


        // Set item click listener
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                OnItemClickListener.super.onItemClick(v, position);
                // Handle item click logic
                callback.onSelect(position);
                dialog.dismiss();
            }

            @Override
            public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {
                // DPAD_CENTER on a row selects it like a click and consumes the key; callback must
                // be non-null for either path.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onSelect(position);
                    dialog.dismiss();
                    return true;

                }
                // Every other key goes to the interface's default onItemKey.
                return OnItemClickListener.super.onItemKey(v, keyCode, event, position);
            }
        });
        // The holder bundles the dialog, the names list and the adapter so the caller can reach
        // them after this method returns.
        return new SeriesDialogHolder(dialog, names, adapter);
    }

    /**
     * Shows a 776x646 dp exit prompt. Keep watching reports onCancel and exit reports
     * onConfirm. Back on either button only dismisses, with no callback. onConfirm must be
     * non-null once a button is used.
     */
    public static void showExitDialog(Activity activity, ActionCallback onConfirm) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ExitBinding binding = ExitBinding.inflate(LayoutInflater.from(activity));
        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTrans);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set custom size to 776x646 (dp)
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(776);
        layoutParams.height = ScreenUtils2.dpToPx(646);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        binding.backgroundView.setBackgroundResource(R.drawable.shape_radius_exit_dialog);

        // Rotates the background view from 0 to -6.24 degrees over 50 ms, so it settles almost at
        // once at a small counter-clockwise tilt and stays there.
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.backgroundView, "rotation", 0f, -6.24f);
        animator.setDuration(50);
        animator.start();

        // Set text and initial focus
        binding.messageText.setText(activity.getResources().getString(R.string.enjoying)
                + " "  +activity.getString(R.string.app_name) + "? " + activity.getResources().getString(R.string.stay_for_more));
        binding.keepWatchingLabel.setText(activity.getResources().getString(R.string.keep_watching));
        binding.exitLabel.setText(activity.getResources().getString(R.string.exit_anyway));

        // Update label color when focus changes
        binding.exitButton.setOnFocusChangeListener((view, hasFocus) -> {
            // Label colour follows focus: white while the button has focus and black otherwise;
            // both buttons use the same rule.
            binding.exitLabel.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.white : R.color.black));
        });
        binding.keepWatchingButton.setOnFocusChangeListener((view, hasFocus) -> {
            binding.keepWatchingLabel.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.white : R.color.black));
        });
        // Set button background drawables
        binding.exitButton.setBackgroundResource(R.drawable.selector_dialog);
        binding.keepWatchingButton.setBackgroundResource(R.drawable.selector_dialog);

        // Set up focus and key listeners
        binding.exitButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.exitButton.clearFocus();
                // Call confirm action
                onConfirm.onConfirm();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // As in the confirm dialog, both arrows jump to the other button, so the pair
                // behaves as a two-way toggle.
                binding.exitButton.clearFocus();
                binding.keepWatchingButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.exitButton.clearFocus();
                binding.keepWatchingButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.exitButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            return false;
        });

        binding.keepWatchingButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.keepWatchingButton.clearFocus();
                // Call action
                onConfirm.onCancel();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.keepWatchingButton.clearFocus();
                binding.exitButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.keepWatchingButton.clearFocus();
                binding.exitButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.keepWatchingButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            return false;
        });

        binding.exitButton.setOnClickListener(v -> {
            // Call action
            onConfirm.onConfirm();
            dialog.dismiss();
        });

        binding.keepWatchingButton.setOnClickListener(v -> {
            // Call confirm action
            onConfirm.onCancel();
            dialog.dismiss();
        });
        // On tablets both buttons go through disableFocus, and keep watching is styled directly
        // with a gold background and white label rather than through the focus listeners above.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.keepWatchingButton);
            CommonUtils.disableFocus(binding.exitButton);
            binding.keepWatchingLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.keepWatchingButton.setBackgroundResource(R.drawable.shape_radius_gold);
        }
        // Initial focus is on keep watching, so DPAD_CENTER right away reports onCancel.
        binding.keepWatchingButton.requestFocus();
    }

    /**
     * Shows a 720x868 dp picker for one series: a season label with previous and next buttons
     * above a list of episodes. It opens on selectedSeason with the given episodes, highlighting
     * and scrolling to selectedEpisodeIndex. Changing season clears the list and reloads it
     * through startEpisodeLoad; choosing an episode reports onSeriesSelected and dismisses, and
     * cancel reports onCancel. selectedSeason is expected to appear in seasonList, and episodes to
     * be non-empty.
     */
    public static void showSeasonPickerDialog(Activity activity, int seriesId, List<Integer> seasonList, int selectedSeason,
                                              List<SeriesBean> episodes, int selectedEpisodeIndex, SeriesCallback seriesCallback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ItemBinding2 binding = ItemBinding2.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);
        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set custom size to 720x868 (dp)
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(720);
        layoutParams.height = ScreenUtils2.dpToPx(868);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only a cancel, such as Back, reaches onCancel; an episode choice closes with dismiss()
        // and reports onSeriesSelected instead.
        dialog.setOnCancelListener(dialogs -> {
            // Notify the callback when the dialog is canceled
            if (seriesCallback != null) {
                seriesCallback.onCancel();
            }
        });


        // Tablets hide the header; the window keeps the same 720x868 dp size.
        if (SettingsManager.getInstance().isTablet) {
            binding.headerView.setVisibility(View.GONE);
        }

        binding.recyclerView.setSelectedItemAtCentered(true);
        binding.recyclerView.setAnimation(null);
        // The dialog's own list, not the caller's episodes: the adapter is bound to it and season
        // changes clear and refill it in place, so episodes stays as passed and still tells
        // onEpisodesLoaded which season the dialog opened on.
        final List<SeriesBean> episodesFromRecycler = new ArrayList<>();
        EpisodeAdapter adapter = new EpisodeAdapter(episodesFromRecycler, activity);
        binding.recyclerView.setAdapter(adapter);
        // Rows are added after the adapter is attached, so notifyDataSetChanged is needed for them
        // to show.
        episodesFromRecycler.addAll(episodes);
        adapter.notifyDataSetChanged();
        //focus on episode
        adapter.setSelectedPosition(selectedEpisodeIndex);
        //select center
        LinearLayoutManager llm = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        // Offset of 350 pixels from the top of the list at which the selected row is placed.
        int offset = 350;
        // The cast expects a LinearLayoutManager; when no layout manager is set, plain
        // scrollToPosition is used instead.
        if (llm != null) {
            llm.scrollToPositionWithOffset(selectedEpisodeIndex, offset);
        } else {
            binding.recyclerView.scrollToPosition(selectedEpisodeIndex);
        }
        // Focus waits 500 ms so the scroll above has time to lay the selected row out; if it is
        // still not laid out, focusSeasonItemAtPosition leaves focus where it is.
        binding.recyclerView.postDelayed(() -> {
            focusSeasonItemAtPosition(binding, selectedEpisodeIndex);
        }, 500);
        // One-element arrays let the lambdas and listener below change the current season, which
        // captured locals cannot be. selected holds the season number and selectedPos its index in
        // seasonList; both buttons and the key handler share them.
        final int[] selected = {selectedSeason};
        // indexOf gives -1 if selectedSeason is not in seasonList; the stepping below expects a
        // real index.
        final int[] selectedPos = {seasonList.indexOf(selected[0])};
        binding.seasonText.setText(activity.getApplicationContext().getString(R.string.season) + " " + selected[0]);
        // With one season both arrows are hidden; at the first or last season only the inward
        // arrow shows. The == tests compare by value, as each Integer is unboxed against the int.
        // For seasonList [1, 2, 3] and selectedSeason 3, previous is visible and next hidden.
        if (seasonList.size() == 1) {
            binding.previousButton.setVisibility(View.GONE);
            binding.nextButton.setVisibility(View.GONE);
        } else if (selected[0] == seasonList.get(0)) {
            binding.previousButton.setVisibility(View.GONE);
            binding.nextButton.setVisibility(View.VISIBLE);
        } else if (selected[0] == seasonList.get(seasonList.size() - 1)) {
            binding.previousButton.setVisibility(View.VISIBLE);
            binding.nextButton.setVisibility(View.GONE);
        } else {
            binding.previousButton.setVisibility(View.VISIBLE);
            binding.nextButton.setVisibility(View.VISIBLE);
        }

        // onPreviousSeasonClicked does the same work as the next button below, in the other
        // direction.
        binding.previousButton.setOnClickListener(it -> onPreviousSeasonClicked(selectedPos, selected, seasonList, binding, activity, episodesFromRecycler, seriesId, episodes, selectedEpisodeIndex, adapter, it));

        binding.nextButton.setOnClickListener(it -> {
            // Already at the last season, so nothing changes.
            if (selectedPos[0] == seasonList.size() - 1) return;
            // The index is stepped first, then the season number it now points at is read.
            selected[0] = seasonList.get(++selectedPos[0]);
            binding.seasonText.setText(activity.getApplicationContext().getString(R.string.season) + " " + selected[0]);
            // Clearing before the load keeps the old season's rows from mixing with the new ones;
            // startEpisodeLoad refreshes the adapter at once so the emptied list is shown.
            episodesFromRecycler.clear();
            startEpisodeLoad(seriesId, selected[0], episodes, selectedEpisodeIndex, activity,
                    episodesFromRecycler, adapter, binding);
            // For seasonList [1, 2, 3], moving from index 1 to 2 shows previous, hides next and
            // returns early; moving from 0 to 1 lands in the last branch and then both arrows
            // show.
            if (selectedPos[0] == 0) {
                binding.previousButton.setVisibility(View.GONE);
            } else if (selectedPos[0] == seasonList.size() - 1) {
                binding.previousButton.setVisibility(View.VISIBLE);
                binding.nextButton.setVisibility(View.GONE);
                return;
            } else {
                binding.previousButton.setVisibility(View.VISIBLE);
            }
            binding.nextButton.setVisibility(View.VISIBLE);
        });


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                // index is the adapter position, read against episodesFromRecycler, which holds
                // what the adapter shows. seriesCallback must be non-null once an episode is
                // chosen.
                OnItemClickListener.super.onItemClick(v, index);
                // Handle item click logic
                seriesCallback.onSeriesSelected(episodesFromRecycler, episodesFromRecycler.get(index));

                dialog.dismiss();
            }

            @Override
            public boolean onItemKey(View v, int keyCode, KeyEvent event, int index) {
                // Handle D-pad navigation
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // UP on the first row and DOWN on the last are consumed, so focus stays on
                    // that row instead of leaving the list.
                    if (index == 0) {
                        // Keep focus on current item if at top
                        return true;
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (index == episodesFromRecycler.size() - 1) {
                        // Keep focus on current item if at bottom
                        return true;
                    }
                }

                // Keys that CommonUtils.isPreviousKey accepts step back a season from inside the
                // list, with the same index, label, reload and arrow updates as the buttons; at
                // the first season the key is still consumed.
                if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Go to previous season
                    if (selectedPos[0] == 0) return true; // Already at first season
                    selected[0] = seasonList.get(--selectedPos[0]);
                    binding.seasonText.setText(activity.getApplicationContext().getString(R.string.season) + " " + selected[0]);
                    episodesFromRecycler.clear();
                    // loadSeasonEpisodes only forwards to startEpisodeLoad, so the key path and
                    // the button path load a season the same way.
                    loadSeasonEpisodes(seriesId, selected[0], episodes, selectedEpisodeIndex, activity,
                            episodesFromRecycler, adapter, binding);
                    if (selectedPos[0] == 0) {
                        binding.previousButton.setVisibility(View.GONE);
                    } else if (selectedPos[0] == seasonList.size() - 1) {
                        binding.previousButton.setVisibility(View.VISIBLE);
                        binding.nextButton.setVisibility(View.GONE);
                        return true;
                    } else {
                        binding.previousButton.setVisibility(View.VISIBLE);
                    }
                    binding.nextButton.setVisibility(View.VISIBLE);
                    return true;
                }

                // Mirror of the previous-key branch: at the last season the key is consumed with
                // no change.
                if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Go to next season
                    if (selectedPos[0] == seasonList.size() - 1) return true; // Already at last season
                    selected[0] = seasonList.get(++selectedPos[0]);
                    binding.seasonText.setText(activity.getApplicationContext().getString(R.string.season) + " " + selected[0]);
                    episodesFromRecycler.clear();
                    loadSeasonEpisodes(seriesId, selected[0], episodes, selectedEpisodeIndex, activity,
                            episodesFromRecycler, adapter, binding);
                    if (selectedPos[0] == 0) {
                        binding.previousButton.setVisibility(View.GONE);
                    } else if (selectedPos[0] == seasonList.size() - 1) {
                        binding.previousButton.setVisibility(View.VISIBLE);
                        binding.nextButton.setVisibility(View.GONE);
                        return true;
                    } else {
                        binding.previousButton.setVisibility(View.VISIBLE);
                    }
                    binding.nextButton.setVisibility(View.VISIBLE);
                    return true;
                }

                // Default behavior for other keys
                return OnItemClickListener.super.onItemKey(v, keyCode, event, index);
            }
        });
    }

    /**
     * Forwards to startEpisodeLoad with the same arguments; the caller must have cleared
     * episodesFromRecycler first.
     */
    public static void loadSeasonEpisodes(final int seriesId, int seasonNumber,
                                           final List<SeriesBean> episodes,
                                           int currentPosition,
                                           Activity activity,
                                           List<SeriesBean> episodesFromRecycler, EpisodeAdapter adapter, ItemBinding2 binding) {
        final int season = seasonNumber;
        // Start thread to load episodes
        startEpisodeLoad(seriesId, season, episodes, currentPosition, activity, episodesFromRecycler, adapter, binding);
    }

    /**
     * Starts loading a season on a new thread and makes it the current loadThread. It must be
     * called on the UI thread, as it refreshes the adapter and sets the loadThread that
     * fetchEpisodes later compares against on that thread.
     */
    public static void startEpisodeLoad(int seriesId, final int season,
                                         final List<SeriesBean> episodes,
                                         int currentPosition,
                                         Activity activity,
                                         List<SeriesBean> episodesFromRecycler, EpisodeAdapter adapter, ItemBinding2 binding) {

        // The caller has just cleared the list, so the adapter is told before any layout
        adapter.notifyDataSetChanged();

        // If previous load is in progress, interrupt it
        if (loadThread != null && loadThread.isAlive()) {
            // interrupt() only asks the older thread to stop; whether its load ends early depends
            // on loadSeriesWithProgress. Its result is dropped either way, since loadThread no
            // longer points to it.
            loadThread.interrupt();
        }

        // Replacing loadThread here is what marks every earlier loader as out of date. Example:
        // next is pressed twice quickly, starting A for season 2 and then B for season 3; when A
        // finishes, A != loadThread and its episodes are not added.
        loadThread = new Thread(() -> {
            // Load episodes with progress
            fetchEpisodes(seriesId, season, episodesFromRecycler, activity, adapter, episodes, currentPosition, binding);
        });

        loadThread.start();
    }

    /**
     * Runs on loadThread. Loads the season's episodes with progress and then switches to the UI
     * thread. There the result is dropped if a newer load has replaced this thread; otherwise it is
     * appended only when non-empty and the list is refreshed. A null or empty result still
     * refreshes, which leaves the list empty for that season.
     */
    public static void fetchEpisodes(int seriesId, final int season,
                                      final List<SeriesBean> episodesFromRecycler,
                                      Activity activity,
                                      EpisodeAdapter adapter,
                                      List<SeriesBean> episodes,
                                      int currentPosition,
                                      ItemBinding2 binding) {

        // Load episodes with progress
        final List<SeriesBean> episodesData = CommonUtils.loadSeriesWithProgress(seriesId, null, season);
        // Captured on the loader thread so the UI-thread check below can tell whether this loader
        // is still the current one.
        final Thread current = Thread.currentThread();
        // All changes to episodesFromRecycler and the adapter happen on the UI thread, the same
        // thread that clears the list before each load.
        activity.runOnUiThread(() -> {
            // A newer load has replaced this one, so its result is not used
            if (current != loadThread) {
                return;
            }
            if (episodesData != null && !episodesData.isEmpty()) {
                episodesFromRecycler.addAll(episodesData);
            }
            onEpisodesLoaded(adapter, season, episodes, currentPosition, binding);
        });
    }

    /**
     * Forwards every argument unchanged to selectPreviousSeason.
     */
    public static void onPreviousSeasonClicked(int[] selectedPos, int[] selected,
                                                List<Integer> seasonList,
                                                ItemBinding2 binding,
                                                Activity activity,
                                                List<SeriesBean> episodesFromRecycler,
                                                int seriesId,
                                                List<SeriesBean> episodes,
                                                int selectedEpisodeIndex,
                                                EpisodeAdapter adapter,
                                                View it) {
        selectPreviousSeason(selectedPos, selected, seasonList, binding, activity, episodesFromRecycler,
                seriesId, episodes, selectedEpisodeIndex, adapter, it);
    }

    /**
     * Steps the picker back one season: moves the shared index and season number, relabels the
     * header, clears the list and starts a load, then updates the arrows.
     */
    public static void selectPreviousSeason(int[] selectedPos, int[] selected, List<Integer> seasonList, ItemBinding2 binding, Activity activity, List<SeriesBean> episodesFromRecycler, int seriesId, List<SeriesBean> episodes, int selectedEpisodeIndex, EpisodeAdapter adapter, View it) {
        if (selectedPos[0] == 0) return; // Already at first season
        // For seasonList [1, 2, 3] at index 2, the index becomes 1 and the season 2; neither edge
        // branch matches, so previous stays visible and the fall-through shows next. One more
        // press reaches index 0 and hides previous.
        selected[0] = seasonList.get(--selectedPos[0]);
        binding.seasonText.setText(activity.getApplicationContext().getString(R.string.season) + " " + selected[0]);
        episodesFromRecycler.clear();
        startEpisodeLoad(seriesId, selected[0], episodes, selectedEpisodeIndex, activity, episodesFromRecycler, adapter, binding);
        if (selectedPos[0] == 0) {
            binding.previousButton.setVisibility(View.GONE);
        } else if (selectedPos[0] == seasonList.size() - 1) {
            binding.previousButton.setVisibility(View.VISIBLE);
            binding.nextButton.setVisibility(View.GONE);
            return;
        } else {
            binding.previousButton.setVisibility(View.VISIBLE);
        }
        binding.nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the UI thread once a load has finished. It compares the loaded season with the
     * season of the first episode passed to the picker, which is the season it opened on; episodes
     * must be non-empty.
     */
    public static void onEpisodesLoaded(EpisodeAdapter adapter, int season,
                                         List<SeriesBean> episodes,
                                         int currentPosition, ItemBinding2 binding) {
        adapter.notifyDataSetChanged();

        // Set focus for item
        if (season == episodes.get(0).getSeason_number()) {
            // Back on the opening season, so the episode selected at open is highlighted and
            // focused again.
            adapter.setSelectedPosition(currentPosition);
            // post() defers the focus lookup to a later pass of the UI thread, after the refresh
            // above has been requested.
            binding.recyclerView.post(() -> focusSeasonItem(binding, currentPosition));
        } else {
            // Any other season gets selection -1 and focus on the first attached row.
            adapter.setSelectedPosition(-1);
            binding.recyclerView.post(() -> focusFirstSeasonItem(binding));
        }
    }

    /**
     * Looks the row up by adapter position, so it works wherever the list is scrolled. A null
     * view leaves focus where it is.
     */
    public static void focusSeasonItem(ItemBinding2 binding, int currentPosition) {
        View view = Objects.requireNonNull(binding.recyclerView.getLayoutManager()).findViewByPosition(currentPosition);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Takes the first attached child of the list, which is the topmost row laid out at that
     * moment; when no row is laid out it is null and focus stays where it is.
     */
    public static void focusFirstSeasonItem(ItemBinding2 binding) {
        View view = binding.recyclerView.getChildAt(0);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Same lookup as focusSeasonItem; the picker's delayed initial focus goes through this one.
     */
    public static void focusSeasonItemAtPosition(ItemBinding2 binding, int position) {
        View view = Objects.requireNonNull(binding.recyclerView.getLayoutManager()).findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
        }
    }

    // Helper method to show the success dialog
    public static void showSuccessToast(Activity activity, String message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SuccessBinding binding = SuccessBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });
        AutoSize.autoConvertDensityOfGlobal(activity);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();

        binding.statusImage.setImageResource(R.mipmap.success);
        // Check if message should be shown
        if (message != null) {
            // With a message the notice is 400x300 dp and the text size is set to 40 (setTextSize
            // with one argument uses sp); with null it is 380x300 and the message view keeps its
            // layout text.
            layoutParams.width = ScreenUtils2.dpToPx(400);
            layoutParams.height = ScreenUtils2.dpToPx(300);
            binding.messageText.setTextSize(40);
        } else {
            layoutParams.width = ScreenUtils2.dpToPx(380);
            layoutParams.height = ScreenUtils2.dpToPx(300);
        }

        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        // Only a non-null message is written, matching the size branch above; the notice then
        // closes itself after 2000 ms.
        if (message != null) {
            binding.messageText.setText(message);
        }

        // Auto-dismiss after 2 seconds
        new Handler().postDelayed(() -> dismissToastDialog(dialog), 2000);
    }

    /**
     * Called by the two-second timer. The isShowing check covers a notice already closed by Back,
     * so it is not dismissed again.
     */
    public static void dismissToastDialog(AlertDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows a one-button notice on the activation layout: 640x384 dp, work_on_it title and
     * be_patient message in black, and a got_it button. The builder is not cancelable and Back on
     * the focused button is consumed, so Back does not close it.
     */
    public static void showWorkOnItDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivationBinding binding = ActivationBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Same width/height as the activation dialog
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(640);
        layoutParams.height = ScreenUtils2.dpToPx(384);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set texts
        binding.titleText.setText(activity.getApplicationContext().getString(R.string.work_on_it));
        binding.messageText.setText(activity.getApplicationContext().getString(R.string.be_patient));

        // Get and set the text color
        binding.messageText.setTextColor(activity.getResources().getColor(R.color.black));
        binding.titleText.setTextColor(activity.getResources().getColor(R.color.black));
        binding.rightLabel.setText(activity.getApplicationContext().getString(R.string.got_it));
        // The left button is hidden, so its key and click handlers below are reachable only if
        // that visibility is changed.
        binding.leftButton.setVisibility(View.GONE);

        binding.leftButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            return false;
        });

        binding.rightButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back is swallowed here; together with setCancelable(false) above, it cannot
                // close the notice.
                return true;
            }
            return false;
        });

        // Either button only dismisses; this dialog takes no callback.
        binding.leftButton.setOnClickListener(v -> dialog.dismiss());

        binding.rightButton.setOnClickListener(v -> dialog.dismiss());
        // Initial focus goes to got_it; on tablets the styling below then gives it a gold
        // background and white label.
        binding.rightButton.requestFocus();
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.rightButton);
            CommonUtils.disableFocus(binding.leftButton);
            binding.rightLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.rightButton.setBackgroundResource(R.drawable.shape_radius_gold);
        }

    }

    /**
     * Shows the activation result: congratulations title and a message of activation_success in
     * black followed by a space and op in main_color. Like showWorkOnItDialog it is 640x384 dp,
     * not cancelable, and closes through its got_it button.
     */
    public static void showActivationDialog(Activity activity, String op) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivationBinding binding = ActivationBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // activation dialog fixed width and height
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(640);
        layoutParams.height = ScreenUtils2.dpToPx(384);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });


        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set texts
        binding.titleText.setText(activity.getApplicationContext().getString(R.string.congratulations));

        // Create a SpannableStringBuilder
        SpannableStringBuilder builderString = new SpannableStringBuilder();

        // Append the first part
        SpannableString text1 = new SpannableString(activity.getApplicationContext().getString(R.string.activation_success));
        // The span covers the whole first part, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // keeps it from spreading to text added at either edge.
        text1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.black)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderString.append(text1);

        // Append the second part with a space before it
        SpannableString text2 = new SpannableString(" " + op);
        // The leading space sits inside the main_color span. With op as "Gold" the message reads
        // activation_success then " Gold", the last five characters in main_color; a null op is
        // concatenated as the text null.
        text2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.main_color)), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderString.append(text2);

        // Set the SpannableStringBuilder to the TextView
        binding.messageText.setText(builderString);

        // Get and set the text color
        binding.titleText.setTextColor(activity.getResources().getColor(R.color.black));
        binding.rightLabel.setText(activity.getApplicationContext().getString(R.string.got_it));
        // As in showWorkOnItDialog, only got_it is visible, so the left button's handlers below
        // are not reachable while it stays hidden.
        binding.leftButton.setVisibility(View.GONE);

        binding.leftButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            return false;
        });

        binding.rightButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            return false;
        });

        binding.leftButton.setOnClickListener(v -> dialog.dismiss());

        binding.rightButton.setOnClickListener(v -> dialog.dismiss());
        binding.rightButton.requestFocus();
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.rightButton);
            CommonUtils.disableFocus(binding.leftButton);
            binding.rightLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.rightButton.setBackgroundResource(R.drawable.shape_radius_gold);
        }

    }

    /**
     * Shows a 640x384 dp login-expired prompt whose one visible button is labelled re_login. That
     * right button reports onConfirm on click and DPAD_CENTER. Back on it is consumed, so the
     * dialog stays open. confirmListener must be non-null when the button is used.
     */
    public static void showLoginExpiredDialog(Activity activity, ActionCallback confirmListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Inflate the layout using view binding
        ConfirmBinding binding = ConfirmBinding.inflate(LayoutInflater.from(activity));

        // Create an AlertDialog with the desired theme
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);

        builder.setView(binding.getRoot());
        // The builder is cancelable, so Back that reaches the dialog itself still closes it; only
        // Back on the focused right button is held.
        builder.setCancelable(true);

        // Create the dialog
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Adjust window layout parameters
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(640);
        layoutParams.height = ScreenUtils2.dpToPx(384);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set text and initial focus
        binding.titleText.setText(activity.getApplicationContext().getString(R.string.login_expired));
        binding.titleText.setTextColor(activity.getResources().getColor(R.color.black));
        binding.rightLabel.setText(activity.getApplicationContext().getString(R.string.re_login));
        // leftButton is hidden, so its onCancel paths below apply only if it is made visible.
        binding.leftButton.setVisibility(View.GONE);

        // Set up focus and key listeners
        binding.leftButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                // Call confirm action
                confirmListener.onCancel();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                binding.rightButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.leftButton.clearFocus();
                dialog.dismiss();
                return true;
            }
            return false;
        });

        binding.rightButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                // Call confirm action
                confirmListener.onConfirm();
                dialog.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                binding.rightButton.clearFocus();
                binding.leftButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back is consumed without closing the dialog
                return true;
            }
            return false;
        });

        binding.leftButton.setOnClickListener(v -> {
            // Call action
            confirmListener.onCancel();
            dialog.dismiss();
        });

        binding.rightButton.setOnClickListener(v -> {
            // Call confirm action
            confirmListener.onConfirm();
            dialog.dismiss();
        });
        binding.rightButton.requestFocus();
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.rightButton);
            CommonUtils.disableFocus(binding.leftButton);
            binding.rightLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.rightButton.setBackgroundResource(R.drawable.shape_radius_gold);
        }

    }

    /**
     * Shows a 680x460 dp QR code prompt whose picture and help row depend on the build flavor. On
     * tablets a close button is added; otherwise Back closes it.
     */
    public static void showQrCodeDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        QrBinding binding = QrBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set qrcode image based on flavor
        if (!ScreenUtils2.getFlavor().equals("rogue")) {
            // Every flavor but rogue gets the qrcode mipmap; rogue keeps whatever the layout
            // provides. getFlavor() must not return null, as equals is called on it.
            binding.qrImage.setImageResource(R.mipmap.qrcode);
        }

        // Set help button visibility based on flavor
        if (ScreenUtils2.getFlavor().equals("zoku")) {
            // Only zoku shows the help image and its label; every other flavor hides both.
            binding.helpImage.setImageResource(R.mipmap.qr_what);
            binding.helpImage.setVisibility(View.VISIBLE);
            binding.helpLabel.setVisibility(View.VISIBLE);
        } else {
            binding.helpImage.setVisibility(View.GONE);
            binding.helpLabel.setVisibility(View.GONE);
        }

        // Set custom size to 680x460 (dp)
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(680);
        layoutParams.height = ScreenUtils2.dpToPx(460);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Add close button handling for tablet
        if (SettingsManager.getInstance().isTablet) {
            // The close button is made visible only on tablets; elsewhere it keeps the layout's
            // visibility.
            binding.closeButton.setVisibility(View.VISIBLE);
            binding.closeButton.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a 680x580 dp feedback dialog. Submit reports onConfirm when feedback is non-null,
     * then dismisses. Closing by Back or the tablet close button reports nothing.
     */
    public static void showFeedbackDialog(Activity activity, ActionCallback feedback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FeedbackBinding binding = FeedbackBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set custom size to 680x580 (dp)
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(680);
        layoutParams.height = ScreenUtils2.dpToPx(580);
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set initial focus on submit button
        binding.submitButton.requestFocus();

        // Handle submit button click
        binding.submitButton.setOnClickListener(v -> {
            // Call feedback callback
            if (feedback != null) {
                feedback.onConfirm();
            }
            // dismiss() runs whether or not feedback is null, so submit closes the dialog in both
            // cases.
            dialog.dismiss();
        });

        // Add close button handling for tablet
        if (SettingsManager.getInstance().isTablet) {
            binding.closeButton.setVisibility(View.VISIBLE);
            binding.closeButton.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a 1000 dp wide info dialog whose height wraps its content. The title argument is shown
     * in messageText, while message fills titleText inside titleLayout and description fills
     * descriptionText; a null or empty message or description hides its layout.
     */
    public static void showInfoDialog(Activity activity, String title, String message, String description) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        InfoBinding binding = InfoBinding.inflate(LayoutInflater.from(activity));

        // Use custom dialog style
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogInfo);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Dim the activity behind the dialog
        ScreenUtils2.setBackgroundAlpha(activity, 0.4f);

        dialog.setOnDismissListener(dialogInterface -> {
            ScreenUtils2.setBackgroundAlpha(activity, 1f);
        });

        // Set the messages to TextViews
        binding.messageText.setText(title);

        // Show title layout only if message is provided
        if (message != null && !message.isEmpty()) {
            binding.titleLayout.setVisibility(View.VISIBLE);
            binding.titleText.setText(message);
        } else {
            binding.titleLayout.setVisibility(View.GONE);
        }

        // Show description layout only if description is provided
        if (description != null && !description.isEmpty()) {
            binding.descriptionLayout.setVisibility(View.VISIBLE);
            binding.descriptionText.setText(description);
        } else {
            binding.descriptionLayout.setVisibility(View.GONE);
        }

        // Set custom size to 1000x[WRAP_CONTENT]
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        layoutParams.width = ScreenUtils2.dpToPx(1000);
        // WRAP_CONTENT lets the height follow which of the title and description layouts are
        // shown.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        // Hide navigation bar
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Add close button handling for tablet
        if (SettingsManager.getInstance().isTablet) {
            binding.closeButton.setVisibility(View.VISIBLE);
            binding.closeButton.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

}
