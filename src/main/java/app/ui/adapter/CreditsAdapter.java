/*
 * Shows a list of CmsCredits entries in a RecyclerView, each row with a profile picture, a name
 * and a role, and passes row taps with their position to an optional ItemClickListener.
 * onCreateViewHolder inflates the row binding, the holder keeps it, and bindItem fills it on every
 * bind. The listener can be set or replaced at any time, because each tap reads the field when it
 * happens rather than when the row was bound.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syvenor.MyApplication;
import com.syvenor.data.db.entity.CmsCredits;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.utils.CommonUtils;

import databinding.ItemCreditsBinding;

import java.util.List;
import java.util.Objects;

import listener.ItemClickListener;

import xyz.abelardo.R;

public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.CreditViewHolder> {
    public final List items;
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    public ItemClickListener clickListener;

    public final Activity activity;

    public CreditsAdapter(List items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CreditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSize.autoConvertDensityOfGlobal(activity);
        ItemCreditsBinding binding = ItemCreditsBinding.inflate(LayoutInflater.from(activity), parent, false);
        return new CreditViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CreditViewHolder holder, int position) {
        holder.binding.getRoot().setOnClickListener(view -> {
            if (Objects.nonNull(clickListener)) {
                clickListener.onItemClick(view, position);
            }
        });
        // Every item must be a CmsCredits, or this cast throws ClassCastException. The image
        // request uses the application context, so it is not tied to the activity's lifecycle, and
        // the same default head image covers both the wait while loading and a failed load.
        CmsCredits cmsCredits = (CmsCredits) items.get(position);
        ((RequestBuilder) ((RequestBuilder) Glide.with(MyApplication.getAppContext())
                .load(CommonUtils.buildImageUrl(cmsCredits.getProfilePath())).placeholder(R.drawable.default_head)).error(R.drawable.default_head))
                .into(holder.binding.ivHead);
        holder.binding.tvName.setText(cmsCredits.getName());
        // Shows the character when it is non-null and non-empty, otherwise the job; for example
        // character "" with job "Director" shows "Director".
        holder.binding.tvRole.setText(Objects.nonNull(cmsCredits.getCharacter()) && !cmsCredits.getCharacter().isEmpty() ? cmsCredits.getCharacter() : cmsCredits.getJob());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the inflated binding so bindItem reaches the row's views directly.
     */
    public static class CreditViewHolder extends RecyclerView.ViewHolder {
        public ItemCreditsBinding binding;

        public CreditViewHolder(ItemCreditsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
