/*
 * Inflates the splash layout with no parent and exposes the background frame, a GifImageView and a
 * plain logo image, a footer ProgressBar and the version text. rootLayout and getRoot return the
 * same FrameLayout, so changes through either affect the whole screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;
import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Splash screen: background, gif or logo, footer spinner and version. */
public class SplashBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final FrameLayout rootLayout;
    public final GifImageView gifImage;
    public final ImageView logoImage;
    public final ProgressBar footerView;
    public final TextView versionText;

    private SplashBinding(View root) {
        rootView = (FrameLayout) root;
        // rootLayout is the root itself, not a child found by id, so it is never null once the
        // cast succeeds.
        rootLayout = rootView;
        gifImage = rootView.findViewById(R.id.gif_image);
        logoImage = rootView.findViewById(R.id.logo_image);
        footerView = rootView.findViewById(R.id.footer_view);
        versionText = rootView.findViewById(R.id.version_text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return new SplashBinding(inflater.inflate(R.layout.splash, null, false));
    }
}
