package com.syvenor.ui.player.controller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import callback.QualityChangeListener;

/**
 * The play sources (qualities) of the current video and which one plays. The playing one is the
 * source CommonUtils.selectBitrateSource picks (saved quality, else the default). Choosing another
 * one saves its quality as the preference and hands its URL to the listener. Sources may be set
 * from a loader thread; the label is updated on the main thread.
 */
public class QualityMenu {
    public final Activity activity;
    public final View btnQuality;
    /** Where the chosen quality's name is shown; the button itself when it is a text view. */
    public final TextView qualityText;
    public List<CmsVideoSource> sources = new ArrayList<>();
    public int selectedIndex = 0;
    public QualityChangeListener qualityChangeListener;

    public QualityMenu(Activity activity, View btnQuality) {
        this(activity, btnQuality, btnQuality instanceof TextView ? (TextView) btnQuality : null);
    }

    public QualityMenu(Activity activity, View btnQuality, TextView qualityText) {
        this.activity = activity;
        this.btnQuality = btnQuality;
        this.qualityText = qualityText;
    }

    public void setSources(List<CmsVideoSource> list) {
        List<CmsVideoSource> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        String playing = CommonUtils.selectBitrateSource(copy);
        int index = 0;
        for (int i = 0; i < copy.size(); i++) {
            if (copy.get(i).getVideoSource() != null && copy.get(i).getVideoSource().equals(playing)) {
                index = i;
                break;
            }
        }
        final int selected = index;
        activity.runOnUiThread(() -> {
            sources = copy;
            selectedIndex = selected;
            showSelection();
        });
    }

    public void setListener(QualityChangeListener listener) {
        this.qualityChangeListener = listener;
    }

    /** One label per source: its quality, or "Source - n" when it has none. */
    public List<String> getQualityNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            names.add(label(i));
        }
        return names;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectQuality(int index) {
        if (index < 0 || index >= sources.size() || index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        CmsVideoSource source = sources.get(index);
        String quality = source.getSourceQuality();
        PrefsManager.getInstance().putString("sp_vod_bitrate", quality != null && !quality.isEmpty() ? quality : "");
        showSelection();
        if (qualityChangeListener != null) {
            qualityChangeListener.onSourceChanged(source.getVideoSource());
        }
    }

    public void release() {
        qualityChangeListener = null;
        sources = new ArrayList<>();
        selectedIndex = 0;
    }

    private String label(int index) {
        String quality = sources.get(index).getSourceQuality();
        return quality != null && !quality.isEmpty() ? quality : "Source - " + (index + 1);
    }

    /** The button shows only when there is a choice of sources. */
    private void showSelection() {
        if (btnQuality != null) {
            btnQuality.setVisibility(sources.size() > 1 ? View.VISIBLE : View.GONE);
        }
        if (qualityText != null && !sources.isEmpty()) {
            qualityText.setText(label(selectedIndex));
        }
    }
}
