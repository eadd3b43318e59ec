// Stand-in for android-gif-drawable (native decoder not loadable here): shows the GIF's first frame, decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Resource is not a decodable image: " + id);
        }
        return bitmap;
    }

    /** How many times the animation plays (0 = forever); only the first frame is drawn here. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
