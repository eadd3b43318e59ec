/*
 * Holds the five language buttons of the first-start language screen. inflate builds the
 * LinearLayout root with no parent, and the constructor resolves each button once so they are
 * reached through fields.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** First-start language choice: one button per language. */
public class LanguageActivityBinding implements BaseBinding {
    private final LinearLayout rootView;
    /**
     * Each language button is its own TextView field. Adding a language needs a new id in the
     * layout plus a new field and lookup here.
     */
    public final TextView btnEnglish;
    public final TextView btnSpanish;
    public final TextView btnFrench;
    public final TextView btnPortuguese;
    public final TextView btnArabic;

    private LanguageActivityBinding(View root) {
        rootView = (LinearLayout) root;
        btnEnglish = rootView.findViewById(R.id.btn_english);
        btnSpanish = rootView.findViewById(R.id.btn_spanish);
        btnFrench = rootView.findViewById(R.id.btn_french);
        btnPortuguese = rootView.findViewById(R.id.btn_portuguese);
        btnArabic = rootView.findViewById(R.id.btn_arabic);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LanguageActivityBinding inflate(LayoutInflater inflater) {
        return new LanguageActivityBinding(inflater.inflate(R.layout.language_activity, null, false));
    }
}
