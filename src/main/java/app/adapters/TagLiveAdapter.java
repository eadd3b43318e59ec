/*
 * Builds a vertical list of tag rows, each made of a title and a nested horizontal list of videos
 * shown through HistoryAdapter. An optional header view and footer view wrap the data rows, and a
 * header shifts every data index by one. In placeholder mode, every data row is rebound with an
 * empty title, a visible arrow and the first tag's videos. A click in a nested list reaches
 * itemClickListener with the row index and the item index. Key events are filtered first, to
 * scroll back or to stop at an edge, and are then passed to keyListener with the row's adapter
 * position.
 */
package app.adapters;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.TagLive;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.HorizontalSpacingDecoration;

import databinding.ItemBinding;

import java.util.List;

import listener.OnItemClickHandler;
import listener.OnItemClickListener;
import listener.OnItemKeyListener;

public class TagLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Activity activity;
    public final List<TagLive> dataList;
    /**
     * Public with no setter here, so callers assign it directly. It receives the data row index,
     * the nested list, the item index and the view.
     */
    public OnItemClickHandler itemClickListener;
    public OnItemKeyListener keyListener;
    /**
     * Assigned directly, with no setter or notify, so it must be set before the list is first laid
     * out.
     */
    public View headerView;
    public View footerView;
    public boolean placeholderMode = false;

    public TagLiveAdapter(Activity activity, List<TagLive> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    /**
     * The footer goes after all data rows and the header. With 5 tags and a header, the insert is
     * reported at index 6.
     */
    public void setFooter(View view) {
        this.footerView = view;
        int insertIndex = dataList.size();
        if (headerView != null) insertIndex += 1;
        notifyItemInserted(insertIndex);
    }

    public void setKeyListener(OnItemKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /** Switches all rows between the placeholder binding and real data. */
    public void setPlaceholderMode(boolean show) {
        // Every data row changes its binding, so the whole list is refreshed instead of single
        // items.
        this.placeholderMode = show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 3 tags and both a header and a footer, the count is 3 + 1 + 1 = 5.
        return dataList.size() + (headerView != null ? 1 : 0) + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked before footer. With both set and no data, the count is 2, position 0
        // is the header and position 1 is the footer.
        if (headerView != null && position == 0) return 0;
        if (footerView != null && position == getItemCount() - 1) return 2;
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        // Header and footer are finished views supplied by the caller, so there is nothing to
        // bind.
        if (rawHolder instanceof HeaderHolder) return;
        if (rawHolder instanceof FooterHolder) return;

        // With a header, adapter position 2 maps to dataList index 1.
        int dataPosition = headerView != null ? position - 1 : position;

        if (placeholderMode) {
            bindPlaceholder(rawHolder, dataPosition);
            return;
        }

        ItemHolder holder = (ItemHolder) rawHolder;
        // The arrow is hidden for real rows and shown only in placeholder rows.
        holder.binding.arrow.setVisibility(View.GONE);
        holder.binding.title.setText(dataList.get(dataPosition).getTagTitle());
        holder.binding.recyclerView.setAnimation(null);
        holder.binding.recyclerView.setSelectedItemAtCentered(true);
        // A decoration is built on every bind but added only when the nested list has none, so
        // recycled rows never stack extra spacing.
        HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(68.0F), ScreenUtils2.dpToPx(68.0F));
        if (holder.binding.recyclerView.getItemDecorationCount() == 0) {
            holder.binding.recyclerView.addItemDecoration(decoration);
        }

        // Each bind creates a new nested adapter and listener, replacing those left by the row's
        // previous binding.
        HistoryAdapter historyAdapter = new HistoryAdapter(dataList.get(dataPosition).getVideoList(), activity);
        holder.binding.recyclerView.setAdapter(historyAdapter);
        // Captured by the listener so it reports the data index of the row that was bound, not an
        // adapter position.
        final int finalDataPosition = dataPosition;
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(finalDataPosition, holder.binding.recyclerView, position, view);
                }
            }
            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position1) {
                // Up or down moves the nested list back to its first item. Processing then goes
                // on, so the key is not consumed here.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    holder.binding.recyclerView.scrollToPosition(0);
                }
                // A next key pressed on the last video is consumed so focus stays in the row. With
                // 10 videos, this happens at position1 9.
                if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && position1 == dataList.get(finalDataPosition).getVideoList().size() - 1) {
                    return true;
                }
                if (keyListener != null) {
                    // Read when the key arrives, not at bind time. It includes the header offset,
                    // and it is RecyclerView.NO_POSITION if the row is no longer bound.
                    int actualPosition = rawHolder.getBindingAdapterPosition();
                    return keyListener.onKey(view, keyCode, event, actualPosition, position1);
                }
                return false;
            }
        });
    }

    /**
     * Uses dataList.get(0), so the list must not be empty. Every placeholder row shows the first
     * tag's videos, and position is the data index.
     */
    public final void bindPlaceholder(RecyclerView.ViewHolder rawHolder, int position) {
        ItemHolder holder = (ItemHolder) rawHolder;
        holder.binding.title.setText("");
        holder.binding.arrow.setVisibility(View.VISIBLE);
        holder.binding.recyclerView.setAnimation(null);
        HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(68.0F), ScreenUtils2.dpToPx(68.0F));
        if (holder.binding.recyclerView.getItemDecorationCount() == 0) {
            holder.binding.recyclerView.addItemDecoration(decoration);
        }

        HistoryAdapter historyAdapter = new HistoryAdapter(dataList.get(0).getVideoList(), activity);
        holder.binding.recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemPosition) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder.binding.recyclerView, itemPosition, view);
                }
            }
            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position1) {
                // Up always resets the nested list; down resets it only when this is not the last
                // data row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position != dataList.size() - 1)) {
                    holder.binding.recyclerView.scrollToPosition(0);
                }
                if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && position1 == dataList.get(0).getVideoList().size() - 1) {
                    return true;
                }
                // Down pressed on the last data row is consumed, so focus cannot leave it
                // downward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && position == dataList.size() - 1) {
                    return true;
                }
                if (keyListener != null) {
                    int actualPosition = rawHolder.getBindingAdapterPosition();
                    return keyListener.onKey(view, keyCode, event, actualPosition, position1);
                }
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Runs the AutoSize density conversion for the activity before any view is created or
        // inflated.
        AutoSize.autoConvertDensityOfGlobal(activity);
        // Header and footer holders wrap the caller's views directly instead of inflating new
        // ones.
        if (viewType == 0) return new HeaderHolder(headerView);
        if (viewType == 2) return new FooterHolder(footerView);
        else {
            ItemBinding binding = ItemBinding.inflate(LayoutInflater.from(activity), parent, false);
            return new ItemHolder(binding);
        }
    }

    /**
     * Keeps the row binding so onBindViewHolder can reach the title, arrow and nested list without
     * looking up views.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemBinding binding;

        public ItemHolder(ItemBinding binding ) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder{
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
