package listener;

import android.view.View;

/** Click on one row of a plain list adapter (the phone screens' adapters). */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
