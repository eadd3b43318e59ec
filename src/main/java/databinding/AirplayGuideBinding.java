/*
 * Inflates the casting guide layout and caches the back icon, title, description and ten numbered
 * step texts in final fields. The private constructor runs every lookup once against the scroll
 * view root, so each later access is a plain field read; inflate is the sole entry point.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile casting guide: title, description and the step texts. */
public class AirplayGuideBinding implements BaseBinding {
    private final NestedScrollView rootView;
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final TextView tvDesc;
    public final TextView tvSec1;
    public final TextView tvSec2;
    public final TextView tvSec3;
    public final TextView tvSec4;
    public final TextView tvThr1;
    public final TextView tvThr2;
    public final TextView tvThr3;
    public final TextView tvThr4;
    public final TextView tvThr5;
    public final TextView tvThr6;

    private AirplayGuideBinding(View root) {
        // The cast throws ClassCastException if the layout root is ever changed from a
        // NestedScrollView, since getRoot() promises that type.
        rootView = (NestedScrollView) root;
        ivBack = rootView.findViewById(R.id.iv_back);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        // The sec and thr fields map one to one onto ids with the same number; an id missing from
        // the layout leaves its field null rather than failing here.
        tvSec1 = rootView.findViewById(R.id.tv_sec1);
        tvSec2 = rootView.findViewById(R.id.tv_sec2);
        tvSec3 = rootView.findViewById(R.id.tv_sec3);
        tvSec4 = rootView.findViewById(R.id.tv_sec4);
        tvThr1 = rootView.findViewById(R.id.tv_thr1);
        tvThr2 = rootView.findViewById(R.id.tv_thr2);
        tvThr3 = rootView.findViewById(R.id.tv_thr3);
        tvThr4 = rootView.findViewById(R.id.tv_thr4);
        tvThr5 = rootView.findViewById(R.id.tv_thr5);
        tvThr6 = rootView.findViewById(R.id.tv_thr6);
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    public static AirplayGuideBinding inflate(LayoutInflater inflater) {
        return new AirplayGuideBinding(inflater.inflate(R.layout.airplay_guide, null, false));
    }
}
