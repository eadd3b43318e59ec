/*
 * Builds the playback error dialog on the given activity and forwards the user's choice to a
 * PlayerLifecycleListener. Each shown dialog produces one callback, because a button click
 * dismisses the dialog without firing the cancel listener.
 */
package fd;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import pc.PlayerLifecycleListener;
import xyz.abelardo.R;

/** Shown when playback fails: OK retries, Exit (or Back) leaves the player. */
public final class PlayErrorDialog {

    private PlayErrorDialog() {
    }

    public static void showErrorDialog(Activity activity, PlayerLifecycleListener listener) {
        // Skips a null, finishing or destroyed activity, where no dialog window can be added; no
        // listener callback fires in that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_error)
                .setPositiveButton(R.string.confirm, (dialog, which) -> listener.onErrorRetry())
                .setNegativeButton(R.string.exit, (dialog, which) -> listener.onExitRequested())
                .setOnCancelListener(dialog -> listener.onExitRequested())
                .show();
    }
}
