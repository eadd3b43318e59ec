/*
 * Builds the settings cards in code, with no layout file. createViewHolder makes a new
 * SettingBinding for each card, and bind writes a setting's title and value text into it.
 * SettingBinding builds a focusable vertical LinearLayout that stacks the title, a fixed up arrow,
 * the value and a fixed down arrow, with a background that changes on focus.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.syvenor.bean.PlayerSettingBean;

import java.util.List;

import base.BaseItemAdapter;
import xyz.abelardo.R;

/**
 * Cards of the TV player's settings dialog: the setting's title over its current value, with
 * up/down arrows, since D-pad up/down on a card changes the value (the dialog handles the keys).
 */
public class PlayerSettingAdapter extends BaseItemAdapter<PlayerSettingBean, PlayerSettingAdapter.SettingBinding> {

    public PlayerSettingAdapter(List<PlayerSettingBean> settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public SettingBinding createViewHolder(ViewGroup parent) {
        return new SettingBinding(activity);
    }

    @Override
    public void bind(SettingBinding binding, PlayerSettingBean item, int position) {
        // Only the title and value views are rebound; the arrow views keep the text they got at
        // construction.
        binding.title.setText(item.getTitle());
        binding.value.setText(item.getDefaultValue());
    }

    /** A card built in code: title, ▲, value, ▼. */
    public static class SettingBinding implements ViewBinding {
        private final LinearLayout root;
        public final TextView title;
        public final TextView value;

        SettingBinding(Activity activity) {
            root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            // Focusable so the D-pad can land on the card; that focus is what selects the focused
            // drawable below.
            root.setFocusable(true);
            int pad = dp(activity, 16);
            root.setPadding(pad, pad, pad, pad);
            // A StateListDrawable uses the first state set that matches, so the empty set, which
            // matches every state, must be added after the focused one or it would hide it.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ContextCompat.getColor(activity, R.color.main_color)));
            background.addState(new int[]{}, new ColorDrawable(0x33FFFFFF));
            root.setBackground(background);
            root.setLayoutParams(new RecyclerView.LayoutParams(dp(activity, 300), ViewGroup.LayoutParams.MATCH_PARENT));
            title = text(activity, 22);
            value = text(activity, 28);
            root.addView(title);
            root.addView(text(activity, 18, "▲"));
            root.addView(value);
            root.addView(text(activity, 18, "▼"));
        }

        @NonNull
        @Override
        public View getRoot() {
            return root;
        }

        private static TextView text(Activity activity, int sp, String text) {
            TextView view = text(activity, sp);
            view.setText(text);
            return view;
        }

        private static TextView text(Activity activity, int sp) {
            TextView view = new TextView(activity);
            view.setTextColor(ContextCompat.getColor(activity, R.color.white));
            // Size is in sp, so it follows the user's font scale.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(activity, 6), 0, dp(activity, 6));
            return view;
        }

        private static int dp(Activity activity, int value) {
            // Converts dp to pixels with the display density and truncates: at density 1.5, 16dp
            // gives 24px and 7dp gives 10.5, cut to 10.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
