/*
 * Inflates the exit dialog and caches a background view, message text and two buttons, keep
 * watching and exit, each held as its FrameLayout container and its label. The private constructor
 * finds all six once by id under the FrameLayout root, and inflate passes no parent, so the root
 * is detached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Exit dialog. */
public class ExitBinding implements BaseBinding {
    private final FrameLayout rootView;
    /**
     * backgroundView is a plain View field, so any view type in the layout fits it.
     */
    public final View backgroundView;
    public final TextView messageText;
    public final FrameLayout keepWatchingButton;
    public final TextView keepWatchingLabel;
    public final FrameLayout exitButton;
    public final TextView exitLabel;

    private ExitBinding(View root) {
        rootView = (FrameLayout) root;
        backgroundView = rootView.findViewById(R.id.background_view);
        messageText = rootView.findViewById(R.id.message_text);
        keepWatchingButton = rootView.findViewById(R.id.keep_watching_button);
        keepWatchingLabel = rootView.findViewById(R.id.keep_watching_label);
        exitButton = rootView.findViewById(R.id.exit_button);
        exitLabel = rootView.findViewById(R.id.exit_label);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ExitBinding inflate(LayoutInflater inflater) {
        return new ExitBinding(inflater.inflate(R.layout.exit, null, false));
    }
}
