/*
 * Handles item actions for the my-list grid by reading and changing the fragment's shared list,
 * adapter and focusPosition. A menu press opens a confirmation dialog, and only on confirm is the
 * entry removed from storage and from the list, with the adapter told what changed. Key handling
 * consumes certain keys at the edges of the four-column grid so focus does not move past them, and
 * reports a return-to-previous request through the fragment's focusListener.
 */
package app.history;

import android.view.KeyEvent;
import android.view.View;

import com.syvenor.bean.MyListBean;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.DialogHelper;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

import xyz.abelardo.R;

public class MyListItemListener implements OnItemClickListener {
    private final MyListFragment fragment;

    public MyListItemListener(MyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        ItemClickDefaults.onItemClick(this, view, position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ItemClickDefaults.onItemLongClick(this, view, position);
    }

    @Override
    public void onItemMenuClick(View view, int position) {
        // The position is captured when the menu is pressed and used later when the dialog
        // confirms.
        DialogHelper.showConfirmDialog(fragment.requireActivity(), fragment.getString(R.string.remove_my_list), () -> removeItem(position));
    }

    @Override
    public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
        // Must stay equal to the fragment's grid span of 4.
        int columns = 4;
        // Positions 0, 4, 8 and so on form the first column.
        if (position % columns == 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (CommonUtils.isPreviousKey(keyCode)) {
                    fragment.focusPosition = position;
                    if (fragment.focusListener != null) {
                        fragment.focusListener.onPageReady();
                    }
                    return true;
                }
            }
        }
        // With 10 items this matches only position 9.
        if (position == fragment.myList.size() - 1) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (CommonUtils.isNextKey(keyCode)) {
                    return true;
                }
            }
        }
        // With 10 items positions 6 to 9 match; with fewer than 4 items the bound is negative, so
        // every position matches.
        if (position >= fragment.myList.size() - 4) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == 20) {
                    return true;
                }
            }
        }

        // For the first row only key-up events of DPAD_DOWN are consumed; every other case returns
        // false.
        if (position < 4) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    void removeItem(int position) {
        // The id is read before the entry leaves the in-memory list.
        CommonUtils.removeMyListItem(((MyListBean) fragment.myList.get(position)).getId());
        fragment.myList.remove(position);
        fragment.adapter.notifyItemRemoved(position);
        // Rebinds the items that moved up: removing position 1 from 5 items leaves 4, so positions
        // 1 to 3 are refreshed; when the last item is removed nothing moves and this is skipped.
        if (position != fragment.myList.size()) {
            fragment.adapter.notifyItemRangeChanged(position, fragment.myList.size() - position);
        }
    }
}
