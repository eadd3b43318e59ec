package fd;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import pc.SeekListener;
import xyz.abelardo.R;

/**
 * Asks whether to resume at the saved position: Keep Watching resumes there, Cancel (or Back)
 * starts from the beginning. Exactly one answer reaches the listener.
 */
public final class SeekDialog {

    private SeekDialog() {
    }

    public static void showSeekDialog(Activity activity, int seekPosition, SeekListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.keep_watching) + " " + formatPosition(seekPosition) + "?")
                .setPositiveButton(R.string.keep_watching, (dialog, which) -> listener.onSeekConfirmed(seekPosition))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onSeekCancelled())
                .setOnCancelListener(dialog -> listener.onSeekCancelled())
                .show();
    }

    /** ms as h:mm:ss, or m:ss under an hour; e.g. 3725000 gives "1:02:05". */
    static String formatPosition(int ms) {
        int total = ms / 1000;
        int h = total / 3600;
        int m = total / 60 % 60;
        int s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
