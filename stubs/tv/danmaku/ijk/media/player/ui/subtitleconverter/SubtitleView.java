// Stand-in for the ijkplayer fork's subtitle converter: a text view showing the caption of a parsed file at the playback time.
package tv.danmaku.ijk.media.player.ui.subtitleconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.ui.subtitleconverter.subtitleFile.TimedTextObject;

/**
 * seekTo(position) sets where the captions are; from there the view keeps time itself with
 * SystemClock.uptimeMillis and changes the text at each caption start and end, until setStop().
 */
public class SubtitleView extends TextView {
    private TimedTextObject data;
    private int language;
    private int anchorPosition;
    private long anchorTime;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = this::update;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The captions to show (null for none); they wait for seekTo. */
    public void setData(TimedTextObject data) {
        this.data = data;
        stopClock();
        setText("");
    }

    /** Kept for the caller; captions are shown whole. */
    public void setLanguage(int language) {
        this.language = language;
    }

    /** Shows the caption at the position (ms) and keeps following the time from there. */
    public void seekTo(int position) {
        anchorPosition = position;
        anchorTime = SystemClock.uptimeMillis();
        running = data != null;
        update();
    }

    /** Stops following the time and clears the text. */
    public void setStop() {
        stopClock();
        setText("");
    }

    private void stopClock() {
        running = false;
        handler.removeCallbacks(update);
    }

    private void update() {
        handler.removeCallbacks(update);
        if (!running || data == null) {
            return;
        }
        int now = anchorPosition + (int) (SystemClock.uptimeMillis() - anchorTime);
        TimedTextObject.Caption caption = data.captionAt(now);
        setText(caption == null ? "" : Html.fromHtml(caption.content.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY));
        int next = data.nextChange(now);
        if (next > now) {
            handler.postDelayed(update, next - now);
        }
    }
}
