package com.syvenor.view.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import effect.ViewEffect;

/**
 * Focus highlight: a view in the same parent as the focusable items that moves over the focused
 * item and is drawn by its ViewEffect (frame drawables, zoom of the item).
 */
public class MainUpView extends View {
    private ViewEffect effect;

    public MainUpView(Context context) {
        super(context);
    }

    public MainUpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffect(ViewEffect effect) {
        this.effect = effect;
        effect.setView(this);
        effect.attach(this);
        invalidate();
    }

    public ViewEffect getEffect() {
        return effect;
    }

    /** Moves the highlight onto newFocus, scaled by scale, and returns oldFocus to its size. */
    public void setFocusView(@Nullable View newFocus, @Nullable View oldFocus, float scale) {
        if (effect == null) {
            return;
        }
        if (oldFocus != null && oldFocus != newFocus) {
            effect.zoomOther(oldFocus, 1f, 1f);
        }
        if (newFocus != null) {
            effect.zoomIn(newFocus, scale, scale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effect == null || !effect.draw(canvas)) {
            super.onDraw(canvas);
        }
    }
}
