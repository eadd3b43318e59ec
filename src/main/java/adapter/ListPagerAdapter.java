package adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.library_view.tvrecyclerview.V7LinearLayoutManager;

import java.util.List;

/**
 * ViewPager2 adapter of the live panel: every page is a vertical TvRecyclerView showing the list
 * adapter of that page (pageAdapters.get(position)), which holds pages.get(position). Both lists
 * are owned and refilled by the caller, which notifies this adapter afterwards.
 */
public class ListPagerAdapter extends RecyclerView.Adapter<ListPagerAdapter.PageHolder> {
    public final List<? extends List<?>> pages;
    public final Activity activity;
    public final List<? extends RecyclerView.Adapter<?>> pageAdapters;

    public ListPagerAdapter(List<? extends List<?>> pages, Activity activity, List<? extends RecyclerView.Adapter<?>> pageAdapters) {
        this.pages = pages;
        this.activity = activity;
        this.pageAdapters = pageAdapters;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TvRecyclerView list = new TvRecyclerView(activity);
        list.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new V7LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        list.setSelectedItemAtCentered(true);
        return new PageHolder(list);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((TvRecyclerView) holder.itemView).setAdapter(pageAdapters.get(position));
    }

    /** A page exists only once both its list and its adapter are there. */
    @Override
    public int getItemCount() {
        return Math.min(pages.size(), pageAdapters.size());
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(@NonNull TvRecyclerView itemView) {
            super(itemView);
        }
    }
}
