package listener;

import android.view.View;

/** Click or focus on an item of a row inside a list of rows. */
public interface OnItemClickHandler {
    void onItemClick(int row, View list, int position, View item);
}
