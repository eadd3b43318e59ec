/*
 * Gives the log viewer direct handles to its four buttons, the log TextView and the ScrollView
 * around it, all resolved once by id. Keeping scrollView apart from tvLog lets the screen change
 * the text and move the scroll position separately.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Log viewer: app/player log switches, upload and close, and the scrolling log text. */
public class ActivityLogBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView btnSdkLog;
    public final TextView btnVideoLog;
    public final TextView btnUpload;
    public final TextView btnClose;
    public final ScrollView scrollView;
    public final TextView tvLog;

    private ActivityLogBinding(View root) {
        // A top element other than LinearLayout throws ClassCastException; an id the layout lacks
        // leaves its field null.
        rootView = (LinearLayout) root;
        btnSdkLog = rootView.findViewById(R.id.btn_sdk_log);
        btnVideoLog = rootView.findViewById(R.id.btn_video_log);
        btnUpload = rootView.findViewById(R.id.btn_upload);
        btnClose = rootView.findViewById(R.id.btn_close);
        scrollView = rootView.findViewById(R.id.scroll_view);
        tvLog = rootView.findViewById(R.id.tv_log);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLogBinding inflate(LayoutInflater inflater) {
        return new ActivityLogBinding(inflater.inflate(R.layout.activity_log, null, false));
    }
}
