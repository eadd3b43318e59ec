/*
 * Presents two option lists, audio tracks and subtitles, and reports the user's pick back through
 * a static TrackSelectListener. start packs the titles, lists and current indices into the Intent
 * and stores the listener in a static field. initViews reads the values back and wires click and
 * D-pad centre key handlers on each list. The click handlers call the listener only when the
 * chosen row differs from the starting index, then close the screen. onDestroy clears the static
 * listener.
 */
package com.syvenor.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.syvenor.utils.CommonUtils;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import app.ui.adapter.OptionListAdapter;
import databinding.AudioAndSubtitleBinding;
import listener.TrackSelectListener;

import java.io.Serializable;
import java.util.List;

public class AudioAndSubtitleActivity extends BaseActivity<BaseViewModel, AudioAndSubtitleBinding> {

    /**
     * Intent extra keys written by start and read back in initViews; if a key changes on only one
     * side, the read falls back to null or 0.
     */
    public static String KEY_TITLE_AUDIO = "titleAudio";
    public static String KEY_TITLE_SUBTITLE = "titleSubtitle";
    public static String KEY_LIST_AUDIO = "listAudio";
    public static String KEY_LIST_SUBTITLE = "listSubtitle";
    public static String KEY_SELECT_INDEX_AUDIO = "selectIndexAudio";
    public static String KEY_SELECT_INDEX_SUBTITLE = "selectIndexSubtitle";
    /**
     * Passed through a static field rather than as an extra; start sets it and onDestroy clears
     * it.
     */
    public static TrackSelectListener selectionListener;
    /**
     * Indices selected when the screen opened; the handlers compare against them to tell whether
     * the user picked a different track.
     */
    public int audioIndex;
    public int subtitleIndex;
    public List audioList;

    public static void start(
            Activity context, String titleAudio, String titleSubtitle, List audioList, List subtitleList,
            int audioIndex, int subtitleIndex, TrackSelectListener listener
    ) {
        Intent intent = new Intent(context, AudioAndSubtitleActivity.class);
        intent.putExtra(KEY_TITLE_AUDIO, titleAudio);
        intent.putExtra(KEY_TITLE_SUBTITLE, titleSubtitle);
        // The lists are cast to Serializable so putExtra stores them; a List implementation that
        // is not Serializable fails this cast with ClassCastException.
        intent.putExtra(KEY_LIST_AUDIO, (Serializable) audioList);
        intent.putExtra(KEY_LIST_SUBTITLE, (Serializable) subtitleList);
        intent.putExtra(KEY_SELECT_INDEX_AUDIO, audioIndex);
        intent.putExtra(KEY_SELECT_INDEX_SUBTITLE, subtitleIndex);
        selectionListener = listener;
        context.startActivity(intent);
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        String titleSubtitle = intent.getStringExtra(KEY_TITLE_SUBTITLE);
        List subList = (List) intent.getSerializableExtra(KEY_LIST_SUBTITLE);
        audioList = (List) intent.getSerializableExtra(KEY_LIST_AUDIO);
        // A missing index extra defaults to 0, the first entry.
        audioIndex = intent.getIntExtra(KEY_SELECT_INDEX_AUDIO, 0);
        String titleAudio = intent.getStringExtra(KEY_TITLE_AUDIO);
        subtitleIndex = intent.getIntExtra(KEY_SELECT_INDEX_SUBTITLE, 0);
        binding.tvSubtitleTitle.setText(titleSubtitle);
        binding.tvAudioTitle.setText(titleAudio);
        binding.ivBack.setOnClickListener(this::onBackClick);
        // 音轨只有一条或没有时隐藏音轨区域
        binding.layoutAudio.setVisibility(audioList == null || audioList.isEmpty() || audioList.size() == 1 ? View.GONE : View.VISIBLE);

        // Audio wiring is skipped entirely for a null or empty list, while the subtitle list below
        // is always bound.
        if (audioList != null && !audioList.isEmpty()) {
            OptionListAdapter audioListAdapter = new OptionListAdapter(audioList, this, audioIndex);
            binding.lvAudio.setAdapter(audioListAdapter);
            binding.lvAudio.setOnKeyListener((v, i, e) -> onAudioKey(audioListAdapter, v, i, e));
            // setSelection starts D-pad navigation on the current track.
            binding.lvAudio.setSelection(audioIndex);
            binding.lvAudio.setOnItemClickListener((parent, v, pos, id) -> onAudioItemClick(audioListAdapter, parent, v, pos, id));
        }
        OptionListAdapter subtitleListAdapter = new OptionListAdapter(subList, this, subtitleIndex);
        binding.lvSubtitle.setAdapter(subtitleListAdapter);
        binding.lvSubtitle.setOnKeyListener((v, i, e) -> onSubtitleKey(subtitleListAdapter, v, i, e));
        binding.lvSubtitle.setSelection(subtitleIndex);
        binding.lvSubtitle.setOnItemClickListener((parent, v, pos, id) -> onSubtitleItemClick(subtitleListAdapter, parent, v, pos, id));
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        CommonUtils.setupFullScreenWindow(this, null);
    }

    @Override
    public AudioAndSubtitleBinding createViewBinding() {
        return AudioAndSubtitleBinding.inflate(LayoutInflater.from(this));
    }

    private void onBackClick(View view) {
        finish();
    }

    public final boolean onAudioKey(OptionListAdapter adapter, View view, int keyCode, KeyEvent keyEvent) {
        // Example: opened with audioIndex 1, the user moves to row 2 and presses centre, so the
        // listener gets 2, the adapter marks row 2 and the screen closes; a centre press on row 1
        // returns false and leaves the event to the list.
        if (audioIndex != binding.lvAudio.getSelectedItemPosition()) {
            // Only ACTION_DOWN is handled, so one press does not fire again on key up.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (selectionListener != null) {
                    selectionListener.onAudioSelected(binding.lvAudio.getSelectedItemPosition());
                }
                adapter.setSelectedPosition(binding.lvAudio.getSelectedItemPosition());
                finish();
                return true;
            }
            return false;
        }
        return false;
    }

    public final void onAudioItemClick(OptionListAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Clicking the track that is already selected closes the screen without calling the
        // listener.
        if (audioIndex != position) {
            if (selectionListener != null) {
                selectionListener.onAudioSelected(position);
            }
            adapter.setSelectedPosition(position);
        }
        finish();
    }

    public final boolean onSubtitleKey(OptionListAdapter adapter, View view, int keyCode, KeyEvent keyEvent) {
        // This handler closes on any centre press, and calls the listener only when the
        // highlighted row differs from subtitleIndex.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (subtitleIndex != binding.lvSubtitle.getSelectedItemPosition()) {
                if (selectionListener != null) {
                    selectionListener.onSubtitleSelected(binding.lvSubtitle.getSelectedItemPosition());
                }
            }
            finish();
            return true;
        }
        return false;
    }

    public final void onSubtitleItemClick(OptionListAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        if (subtitleIndex != position) {
            if (selectionListener != null) {
                selectionListener.onSubtitleSelected(position);
            }
            adapter.setSelectedPosition(position);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Cleared before super so that the static field no longer references the listener once
        // this screen is destroyed.
        selectionListener = null;
        super.onDestroy();
    }
}
