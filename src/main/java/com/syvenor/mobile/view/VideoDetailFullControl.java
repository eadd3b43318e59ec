/*
 * Extends the portrait overlay with a top bar and a second bottom row, all built in code with the
 * parent's label and dp helpers. The parent's centre row and seek row stay as they are; this class
 * inserts a hidden progress line above the seek row and appends its button row below it. Buttons
 * are handed out through getters for the player to wire, and the row labels start empty until the
 * setters fill them.
 */
package com.syvenor.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Full-screen control overlay of the phone player: the portrait controls plus a top bar (back,
 * title, cast, picture-in-picture) and a bottom row of speed, lock, episodes, audio & subtitles,
 * next episode, quality, ratio and subtitle settings, and the AI-subtitle progress line. The
 * player sets the row's texts (they come from the app's runtime text table).
 */
public class VideoDetailFullControl extends VideoDetailControl {
    private final ImageView btnBack;
    private final TextView title;
    private final TextView btnAirplay;
    private final TextView btnFeed;
    private final TextView speed;
    private final TextView lock;
    private final TextView episode;
    private final TextView subtitle;
    private final TextView next;
    private final LinearLayout btnQuality;
    private final TextView qualityText;
    private final TextView videoRatio;
    private final TextView setting;
    private final TextView subtitleProgressView;

    public VideoDetailFullControl(Context context) {
        this(context, null);
    }

    public VideoDetailFullControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dp(16), dp(8), dp(16), dp(8));
        btnBack = new ImageView(context);
        // Back arrow drawable from the AppCompat library, shown at 40 by 40 dp.
        btnBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        topBar.addView(btnBack, new LinearLayout.LayoutParams(dp(40), dp(40)));
        title = label("", 18);
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Weight 1 lets the title take the free width and pushes Cast and PiP to the right end of
        // the bar.
        topBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btnAirplay = label("Cast", 14);
        btnFeed = label("PiP", 14);
        topBar.addView(btnAirplay);
        topBar.addView(btnFeed);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        subtitleProgressView = label("", 14);
        subtitleProgressView.setVisibility(GONE);
        // Index 0 puts this line above the seek row that the parent constructor added first.
        bottomBar.addView(subtitleProgressView, 0);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(8), 0, dp(8), dp(8));
        // Entries appear in the row in the order of these calls, so reordering the calls moves the
        // buttons on screen.
        speed = item(row, "");
        lock = item(row, "Lock");
        episode = item(row, "");
        subtitle = item(row, "");
        next = item(row, "");
        btnQuality = new LinearLayout(context);
        btnQuality.setGravity(Gravity.CENTER_VERTICAL);
        qualityText = label("", 14);
        btnQuality.addView(qualityText);
        // The quality entry stays hidden until a caller makes it visible through getBtnQuality.
        btnQuality.setVisibility(GONE);
        row.addView(btnQuality);
        videoRatio = item(row, "");
        setting = item(row, "Aa");
        bottomBar.addView(row);
    }

    /**
     * Most getters return plain View, enough for click listeners and visibility; the title,
     * quality text and progress line come back as TextView so callers can set their text.
     */
    public ImageView getBtnBack() { return btnBack; }
    public TextView getTitle() { return title; }
    public View getBtnAirplay() { return btnAirplay; }
    public View getBtnFeed() { return btnFeed; }
    public View getSpeed() { return speed; }
    public View getLock() { return lock; }
    public View getEpisode() { return episode; }
    public View getSubtitle() { return subtitle; }
    public View getNext() { return next; }
    public View getBtnQuality() { return btnQuality; }
    public TextView getQualityText() { return qualityText; }
    public View getVideoRatio() { return videoRatio; }
    public View getSetting() { return setting; }
    public TextView getSubtitleProgressView() { return subtitleProgressView; }

    /**
     * Each setter only replaces the text of one row label; an empty string leaves the label blank
     * but still in the row, taking up its padding.
     */
    public void setSpeedText(String text) { speed.setText(text); }
    public void setEpisodeText(String text) { episode.setText(text); }
    public void setSubtitleText(String text) { subtitle.setText(text); }
    public void setNextText(String text) { next.setText(text); }
    public void setRatioText(String text) { videoRatio.setText(text); }

    private TextView item(LinearLayout row, String text) {
        // Every row entry gets 14 sp white text with the 8 dp padding that label applies.
        TextView view = label(text, 14);
        row.addView(view);
        return view;
    }
}
