package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import hc.AiLoadingDialogBinding;

/**
 * The open AI-subtitle loading dialog. Progress arrives from network callbacks, so both methods
 * post to the dialog's view.
 */
public class AiDialogHolder {
    public final AlertDialog dialog;
    public final AiLoadingDialogBinding binding;

    public AiDialogHolder(AlertDialog dialog, AiLoadingDialogBinding binding) {
        this.dialog = dialog;
        this.binding = binding;
    }

    /** Shows the translation progress, 0..100, as a percentage in the hint line. */
    public void setProgress(int progress) {
        binding.tvHint.post(() -> binding.tvHint.setText(progress + "%"));
    }

    public void dismiss() {
        binding.getRoot().post(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
