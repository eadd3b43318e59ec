package com.syvenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinner shown in a channel row while its logo loads (ChannelBinding.loadingView). */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Ends the loading state: the spinner stops and leaves the row. */
    public void stopLoading() {
        setVisibility(GONE);
    }
}
