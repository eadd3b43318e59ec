package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.adapters.AiTagAdapter;

/** The open list dialog of DialogHelper.showCancelableListDialog, with its names and list adapter. */
public class SeriesDialogHolder {
    public final AlertDialog dialog;
    public final List names;
    public final AiTagAdapter adapter;

    public SeriesDialogHolder(AlertDialog dialog, List names, AiTagAdapter adapter) {
        this.dialog = dialog;
        this.names = names;
        this.adapter = adapter;
    }
}
