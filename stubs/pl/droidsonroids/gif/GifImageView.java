// Stand-in for android-gif-drawable: an ImageView whose image resource (android:src or setImageResource) becomes a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                setImageResource(src);
            }
        }
    }

    /** A resource that decodes becomes a GifDrawable; any other (e.g. a vector) is set as usual. */
    @Override
    public void setImageResource(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException | RuntimeException e) {
            super.setImageResource(resId);
        }
    }
}
