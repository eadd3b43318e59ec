/*
 * Inflates the track picker layout and caches the back icon, the audio block with its title and
 * list, and the subtitle title and list. All six views are looked up by id once in the private
 * constructor, which inflate calls with the unattached LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Mobile audio and subtitle track picker. */
public class AudioAndSubtitleBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final LinearLayout layoutAudio;
    public final TextView tvAudioTitle;
    public final ListView lvAudio;
    public final TextView tvSubtitleTitle;
    public final ListView lvSubtitle;

    private AudioAndSubtitleBinding(View root) {
        rootView = (LinearLayout) root;
        ivBack = rootView.findViewById(R.id.iv_back);
        layoutAudio = rootView.findViewById(R.id.layout_audio);
        tvAudioTitle = rootView.findViewById(R.id.tv_audio_title);
        lvAudio = rootView.findViewById(R.id.lv_audio);
        tvSubtitleTitle = rootView.findViewById(R.id.tv_subtitle_title);
        lvSubtitle = rootView.findViewById(R.id.lv_subtitle);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AudioAndSubtitleBinding inflate(LayoutInflater inflater) {
        // Passing null as parent means the root's own layout attributes are not applied until the
        // caller gives it a container.
        return new AudioAndSubtitleBinding(inflater.inflate(R.layout.audio_and_subtitle, null, false));
    }
}
