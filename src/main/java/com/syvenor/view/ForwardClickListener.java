/*
 * Click listener that bundles the season and episode state of one item and forwards every click,
 * together with the clicked view, to DialogHelper.onPreviousSeasonClicked, which does all the
 * work.
 */
package com.syvenor.view;

import android.app.Activity;
import android.view.View;

import app.adapters.EpisodeAdapter;

import databinding.ItemBinding2;

import java.util.List;

public final class ForwardClickListener implements View.OnClickListener {
    /**
     * Arrays rather than plain ints, so a value written through them is seen by every holder of
     * the same array.
     */
    public final int[] seasonIndex;
    public final int[] episodeIndex;
    public final List seasonList;
    public final ItemBinding2 binding;
    public final Activity activity;
    public final List episodeList;
    public final int seasonCount;
    public final List titleList;
    public final int episodeCount;
    public final EpisodeAdapter callback;

    /**
     * Keeps the references exactly as given, so the lists, arrays and adapter stay shared with the
     * caller.
     */
    public ForwardClickListener(int[] seasonIndex, int[] episodeIndex, List seasonList, ItemBinding2 binding, Activity activity, List episodeList, int seasonCount, List titleList, int episodeCount, EpisodeAdapter callback) {
        this.seasonIndex = seasonIndex;
        this.episodeIndex = episodeIndex;
        this.seasonList = seasonList;
        this.binding = binding;
        this.activity = activity;
        this.episodeList = episodeList;
        this.seasonCount = seasonCount;
        this.titleList = titleList;
        this.episodeCount = episodeCount;
        this.callback = callback;


    }

    @Override
    public final void onClick(View view) {
        DialogHelper.onPreviousSeasonClicked(
                this.seasonIndex,this.episodeIndex, this.seasonList, this.binding,this.activity,
                this.episodeList,this.seasonCount,this.titleList,this.episodeCount,this.callback,view);
    }
}
