/*
 * Builds a vertical list of tag rows, each with a localized title and a nested horizontal list of
 * videos shown through VideoAdapter. An optional header view comes first, and an optional footer,
 * inflated here, is switched on and off through hasFooter. Loading mode rebinds every data row
 * with an empty title and the first tag's videos, with no listeners. In each nested list, clicks
 * go to itemClickListener and focus goes to selectedListener, both with the row index. Key events
 * are filtered to scroll back or to keep focus in place, then passed to keyListener.
 */
package app.adapters;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.data.db.TagVideo;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.HorizontalSpacingDecoration;

import databinding.FooterBinding;
import databinding.ItemBinding;

import java.util.List;

import listener.OnItemClickHandler;
import listener.OnItemClickListener;
import listener.OnItemKeyListener;

public class TagVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Activity activity;
    public final List<TagVideo> dataList;
    /**
     * Receives the data row index, the nested list, the item index inside it and the clicked view.
     */
    public OnItemClickHandler itemClickListener;
    public OnItemClickHandler selectedListener;
    public OnItemKeyListener keyListener;
    public View headerView;
    /**
     * Counted by getItemCount, so it decides whether the last position is the footer.
     */
    public boolean hasFooter = false;
    /**
     * While set, every data row is bound by bindLoading instead of with its own tag.
     */
    public boolean loading = false;

    public TagVideoAdapter(Activity activity, List<TagVideo> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setHeader(View header) {
        this.headerView = header;
        // Reported at index 0, which shifts every data row down by one adapter position.
        notifyItemInserted(0);
    }

    public void setFooterVisible(boolean show) {
        // Taken before hasFooter changes, because getFooterPosition returns -1 once the flag is
        // false. With 4 tags, a header and a footer, this is 5.
        int removeFooterPosition = getFooterPosition();
        if (show) {
            hasFooter = true;
            notifyItemInserted(getItemCount()); // Insert footer at the end
        } else {
            notifyItemRemoved(removeFooterPosition);
            hasFooter = false;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (headerView != null ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Footer is checked first. With a header and a footer but no data, position 0 is the
        // header and position 1 is the footer.
        if (hasFooter && position == getItemCount() - 1) return 2; // footer
        if (headerView != null && position == 0) return 0; // header
        return 1; // normal item
    }

    public void setItemClickListener(OnItemClickHandler listener) {
        this.itemClickListener = listener;
    }

    /**
     * Told when a video of a row gains focus, with the same arguments as a click.
     */
    public void setOnItemSelectedListener(OnItemClickHandler listener) {
        this.selectedListener = listener;
    }

    public void setKeyListener(OnItemKeyListener listener) {
        this.keyListener = listener;
    }

    public final int getFooterPosition() {
        if (!hasFooter) return -1;
        // The footer is always the last position; -1 means there is no footer.
        return getItemCount() - 1;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Every data row switches its binding, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Reads dataList.get(0), so the list must not be empty. No click, focus or key listener is set
     * on the nested adapter.
     */
    public final void bindLoading(RecyclerView.ViewHolder rawHolder) {
        ItemHolder holder = (ItemHolder) rawHolder;
        holder.binding.title.setText("");
        holder.binding.recyclerView.setAnimation(null);
        HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(68.0F), ScreenUtils2.dpToPx(68.0F));
        if (holder.binding.recyclerView.getItemDecorationCount() == 0) {
            holder.binding.recyclerView.addItemDecoration(decoration);
        }

        // The third argument is 250 dp converted to pixels, the same value used for real rows.
        VideoAdapter videoAdapter = new VideoAdapter(activity, dataList.get(0).getVideoList(), ScreenUtils2.dpToPx(250.0F));
        holder.binding.recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder instanceof HeaderHolder) return; // on header
        // The footer reuses TagLiveAdapter's holder type, which matches what onCreateViewHolder
        // creates for view type 2.
        if (rawHolder instanceof TagLiveAdapter.FooterHolder) return; // on footer
        // Checked after the header and footer tests, so those keep their views while loading.
        if (loading) {
            bindLoading(rawHolder);
            return;
        }

        ItemHolder holder = (ItemHolder) rawHolder;// normal item
        // Turns the adapter position into a data index; with a header, position 3 becomes dataList
        // index 2.
        if (headerView != null) position--;
        holder.binding.title.setText(CommonUtils.localizeTitle(activity, dataList.get(position).getTagTitle()));
        holder.binding.recyclerView.setAnimation(null);
        holder.binding.recyclerView.setSelectedItemAtCentered(true);
        HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(6.0F), ScreenUtils2.dpToPx(68.0F), ScreenUtils2.dpToPx(68.0F));
        if (holder.binding.recyclerView.getItemDecorationCount() == 0) {
            holder.binding.recyclerView.addItemDecoration(decoration);
        }

        VideoAdapter videoAdapter = new VideoAdapter(activity, dataList.get(position).getVideoList(), ScreenUtils2.dpToPx(250.0F));
        holder.binding.recyclerView.setAdapter(videoAdapter);
        final int finalPosition = position;
        videoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(finalPosition, holder.binding.recyclerView, position, view);
                }
            }
            @Override
            public void onItemFocus(View view, int position) {
                // Focus is reported through onItemClick with the same arguments as a click, so the
                // handler cannot tell the two apart.
                if (selectedListener != null) {
                    selectedListener.onItemClick(finalPosition, holder.binding.recyclerView, position, view);
                }
            }
            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position1) {
                // Up always resets the nested list to its first item; down does so only when this
                // is not the last row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && finalPosition != dataList.size() - 1)) {
                    holder.binding.recyclerView.scrollToPosition(0);
                }
                // A next key pressed on the last video of the row is consumed, keeping focus
                // inside the row.
                if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && position1 == dataList.get(finalPosition).getVideoList().size() - 1) {
                    return true;
                }
                // Down pressed on the last data row is consumed, so focus cannot move past it,
                // including onto the footer.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && finalPosition == dataList.size() - 1) {
                    return true;
                }
                if (keyListener != null) {
                    // Read when the key arrives, with the header offset included; it is
                    // RecyclerView.NO_POSITION if the row is no longer bound.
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
        AutoSize.autoConvertDensityOfGlobal(activity);
        if (viewType == 0) return new HeaderHolder(headerView);
        if (viewType == 2) {
            // Unlike the header, which is a view supplied by the caller, the footer is inflated
            // here each time a footer holder is created.
            FooterBinding binding = FooterBinding.inflate(activity.getLayoutInflater(), parent, false);
            return new TagLiveAdapter.FooterHolder(binding.getRoot());
        }
        else {
            ItemBinding binding = ItemBinding.inflate(LayoutInflater.from(activity), parent, false);
            return new ItemHolder(binding);
        }
    }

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

}
