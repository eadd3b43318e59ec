package databinding;

import android.view.LayoutInflater;
import android.view.View;

import xyz.abelardo.R;

/**
 * The video-detail binding under the name VideoDetailActivity uses; it is handed to VideoController
 * as a VideoDetailBinding, whose one-letter fields are the ones read here.
 */
public class StringRepeater extends VideoDetailBinding {

    private StringRepeater(View root) {
        super(root);
    }

    public static StringRepeater inflate(LayoutInflater inflater) {
        return new StringRepeater(inflater.inflate(R.layout.video_detail, null, false));
    }
}
