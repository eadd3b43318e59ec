/*
 * Builds the keyboard in its constructor: a text line, one horizontal row per six keys, then a
 * bottom row, each key a focusable TextView whose click runs append, deleteLast, clear or submit.
 * The StringBuilder is the only copy of the typed text, and every edit passes through changed,
 * which copies it to the text line and to the listener. The listener is read when each event
 * fires, so it may be set after construction.
 */
package com.syvenor.view.input;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jd.SearchInputListener;
import xyz.abelardo.R;

/**
 * On-screen keyboard for D-pad search: the typed text above a 6-column grid of a-z and 0-9, and a
 * row with space, delete, clear and search. Every change of the text is reported, search submits
 * it, leaving the grid at its left edge is reported with the key (so the page can return to it),
 * and leaving the grid to the right is offered to the page first.
 */
public class InputEnView extends LinearLayout {
    private static final int COLUMNS = 6;
    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final TextView textView;
    private final StringBuilder text = new StringBuilder();
    private View firstKey;
    private SearchInputListener listener;

    public InputEnView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setSingleLine(true);
        textView.setPadding(dp(8), dp(8), dp(8), dp(8));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A new row starts whenever the index is a multiple of COLUMNS, so keys 0, 6, 12, 18, 24
        // and 30 (A, G, M, S, Y, 4) each open a row.
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % COLUMNS == 0) {
                row = addRow();
            }
            String key = String.valueOf(KEYS.charAt(i));
            // Only the label is upper-cased; the click appends the lowercase key, so pressing A
            // adds a. Indices 5, 11, 17, 23, 29 and 35 (F, L, R, X, 3, 9) are last in their row.
            View view = addKey(row, key.toUpperCase(), 1, v -> append(key), i % COLUMNS == COLUMNS - 1);
            if (i == 0) {
                firstKey = view;
            }
        }
        row = addRow();
        // Weights 2+1+1+2 total 6, matching the six weight-1 keys above, so SPACE and search each
        // take about two letter widths.
        addKey(row, "SPACE", 2, v -> append(" "), false);
        addKey(row, "DEL", 1, v -> deleteLast(), false);
        addKey(row, "CLR", 1, v -> clear(), false);
        addKey(row, context.getString(R.string.search), 2, v -> submit(), true);
    }

    public void setOnInputListener(SearchInputListener listener) {
        this.listener = listener;
    }

    /** Puts focus back on the first key while the keyboard holds it; the typed text stays. */
    public void reset() {
        // hasFocus is true when this view or one of its keys holds focus, so reset never pulls
        // focus in from elsewhere.
        if (firstKey != null && hasFocus()) {
            firstKey.requestFocus();
        }
    }

    private void append(String s) {
        text.append(s);
        changed();
    }

    private void deleteLast() {
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            changed();
        }
    }

    private void clear() {
        // Unlike deleteLast, clearing always reports a change, even when the text was already
        // empty.
        text.setLength(0);
        changed();
    }

    private void submit() {
        if (listener != null) {
            listener.onInputSubmit(text.toString());
        }
    }

    /**
     * The listener gets a String snapshot, so later edits to the builder do not alter what it
     * received.
     */
    private void changed() {
        textView.setText(text);
        if (listener != null) {
            listener.onInputTextChanged(text.toString());
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        return row;
    }

    private View addKey(LinearLayout row, String label, int span, OnClickListener action, boolean lastInRow) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        key.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        key.setFocusable(true);
        key.setFocusableInTouchMode(false);
        // The focused state must be added before the empty state set, which matches every state;
        // in the other order a focused key would never show main_color.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.main_color)));
        background.addState(new int[]{}, new ColorDrawable(0));
        key.setBackground(background);
        key.setOnClickListener(action);
        // Read before the key is added to the row, so it is true only for each row's first key: A,
        // G, M, S, Y, 4 and SPACE.
        boolean firstInRow = row.getChildCount() == 0;
        key.setOnKeyListener((v, keyCode, event) -> {
            // Key-up events and a missing listener return false, so the normal focus search moves
            // between keys.
            if (event.getAction() != KeyEvent.ACTION_DOWN || listener == null) {
                return false;
            }
            if (firstInRow && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onFocusRequested(v);
                return true;
            }
            // Right from a last key is consumed only when onNavigateFocus returns true; otherwise
            // the default focus search proceeds.
            return lastInRow && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && listener.onNavigateFocus(v);
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, span);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        row.addView(key, params);
        return key;
    }

    private int dp(int value) {
        // Truncates toward zero: at density 1.5, dp(8) is 12 and dp(48) is 72; at 1.33, dp(8) is
        // 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
