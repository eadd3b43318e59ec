package base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.List;

/**
 * Adapter whose rows are one binding type: subclasses inflate it in createViewHolder and fill it
 * in bind. An optional footer view (e.g. a loading row) follows the items.
 */
public abstract class BaseItemAdapter<T, VB extends ViewBinding> extends BaseAdapter2<T> {

    /** View type of the footer row; item rows use the types of getItemViewType. */
    public static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public View footer;
    public boolean footerEnabled = true;
    /** The highlighted row; -1 for none. */
    public int selectedPosition = -1;

    public BaseItemAdapter(List items, Activity activity) {
        super(items, activity);
    }

    public BaseItemAdapter(List items, Activity activity, boolean hasStableIds) {
        this(items, activity);
        setHasStableIds(hasStableIds);
    }

    public abstract VB createViewHolder(ViewGroup parent);

    public abstract void bind(VB binding, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    /** Rebinds the old and the new row so both redraw their state. */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void setFooter(View footer) {
        this.footer = footer;
    }

    /** A disabled footer is never shown, even when set. */
    public void setFooterEnabled(boolean enabled) {
        this.footerEnabled = enabled;
    }

    public boolean hasFooter() {
        return footer != null && footerEnabled;
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size()) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = footer;
            // A footer that is still attached to a former row is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerHolder<ViewBinding>(() -> view);
        }
        return new RecyclerHolder<>(createViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bind(RecyclerHolder holder, Object item, int position) {
        bind((VB) holder.binding, (T) item, position);
    }
}
