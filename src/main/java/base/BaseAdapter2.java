package base;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.List;

import listener.OnItemClickListener;

/**
 * RecyclerView adapter over a list, one binding per row. Every row reports click, long press,
 * keys (a menu key the listener does not consume becomes a menu click) and focus gain to the item
 * listener; a subclass that sets its own handlers on the row in bind replaces these.
 */
public abstract class BaseAdapter2<T> extends RecyclerView.Adapter<BaseAdapter2.RecyclerHolder> {

    public List<T> items;
    public Activity activity;
    public Context context;
    public OnItemClickListener listener;

    @SuppressWarnings("unchecked")
    public BaseAdapter2(List items, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.context = activity;
    }

    public abstract RecyclerHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bind(RecyclerHolder holder, Object item, int position);

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        attachListeners(holder);
        bind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The position is read when the event comes, so rows moved since binding report the right one. */
    public void attachListeners(RecyclerHolder holder) {
        View row = holder.itemView;
        row.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, pos);
            }
        });
        row.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener == null || pos == RecyclerView.NO_POSITION) {
                return false;
            }
            listener.onItemLongClick(v, pos);
            return true;
        });
        row.setOnKeyListener((v, keyCode, event) -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener == null || pos == RecyclerView.NO_POSITION) {
                return false;
            }
            if (listener.onItemKey(v, keyCode, event, pos)) {
                return true;
            }
            // A menu key the listener left alone opens the item's menu (e.g. remove).
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onItemMenuClick(v, pos);
                return true;
            }
            return false;
        });
        row.setOnFocusChangeListener((v, hasFocus) -> {
            int pos = holder.getBindingAdapterPosition();
            if (hasFocus && listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemFocus(v, pos);
            }
        });
    }

    public static class RecyclerHolder<VB extends ViewBinding> extends RecyclerView.ViewHolder {
        public VB binding;

        public RecyclerHolder(VB binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
