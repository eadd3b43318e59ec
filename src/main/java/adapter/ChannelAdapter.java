/*
 * Binds CmsLiveChannel items to ChannelBinding rows, highlights the selected row and loads each
 * channel logo through Glide. When the logo URL is empty or the load fails, it shows the first
 * letter or digit of the name instead. setSelectedPosition stores the index and rebinds the old
 * and new rows. bindView then picks the background from selectedPosition and the row's focus. The
 * focus listener it installs keeps that background current and passes focus gains to the base
 * adapter's listener. bind casts every item, so the list must hold only CmsLiveChannel objects.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.syvenor.MyApplication;
import com.syvenor.data.db.entity.CmsLiveChannel;

import transform.LogoTransformation;

import viewbinding.BaseBinding;

import databinding.ChannelBinding;

import base.BaseItemAdapter;

import java.util.List;

import com.bumptech.glide.request.RequestListener;

import xyz.abelardo.R;

public class ChannelAdapter extends BaseItemAdapter<Object, BaseBinding> {
    /**
     * -1 means no row is selected; only a real previous index (above -1) is refreshed when the
     * selection moves.
     */
    public int selectedPosition = -1;

    public ChannelAdapter(List<?> list, Activity activity) {
        super(list, activity);
    }

    /**
     * Example: moving from 2 to 5 notifies rows 2 and 5 so both rebind with their new backgrounds;
     * moving from -1 to 5 notifies only row 5.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if(previous > -1){
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public ChannelBinding createViewHolder(ViewGroup parent) {
        return ChannelBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(BaseBinding baseBinding, Object item, int position) {
        // The casts throw ClassCastException if the list holds any other binding or item type.
        bindView((ChannelBinding) baseBinding, (CmsLiveChannel) item, position);
    }


    /**
     * A focused row always gets the focus background; on losing focus, the selected row falls back
     * to the plain selected shape and every other row to transparent.
     */
    public final void onItemFocusChanged(int position, ChannelBinding binding, View layout, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(layout, position);
            }
            binding.getRoot().setBackgroundResource(R.drawable.shape_group_new_focus);
        } else {
            binding.getRoot().setBackgroundResource(selectedPosition == position ? R.drawable.shape_group_new : R.color.transparent);
        }
    }

    public void bindView(ChannelBinding binding, CmsLiveChannel item, int position) {
        // The background is set on every bind because a recycled row still carries the background
        // of the item it showed before.
        binding.getRoot().setBackgroundResource(position == selectedPosition ? (binding.getRoot().isFocused() ? R.drawable.shape_group_new_focus : R.drawable.shape_group_new) : R.color.transparent);
        // The listener is replaced on each bind so a recycled view reports the position it
        // currently shows, not an older one.
        binding.getRoot().setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(position, binding, view, hasFocus));
        binding.nameText.setText(item.getTvgName());
        if(item.getTvgLogo() != null && !item.getTvgLogo().isEmpty()) {
            binding.initialText.setVisibility(View.GONE);
            binding.logoView.setVisibility(View.VISIBLE);
            // The loading view stays visible until onResourceReady hides it after a successful
            // load.
            binding.loadingView.setVisibility(View.VISIBLE);
            ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel.Builder()
                    .setAllCorners(com.google.android.material.shape.CornerFamily.ROUNDED, 12.0F)
                    .build();
            binding.logoView.setShapeAppearanceModel(shapeAppearanceModel);
            // The request uses the application context, so Glide does not tie it to the activity
            // lifecycle. Memory cache is skipped, so each bind decodes again from the disk cache,
            // which holds both source and transformed data.
            Glide.with(MyApplication.getAppContext())
                    .load(item.getTvgLogo())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawableResource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            binding.loadingView.stopLoading();
                            binding.loadingView.setVisibility(View.GONE);
                            binding.logoView.setImageDrawable(drawableResource);
                            // Returning false lets Glide also deliver the drawable into logoView
                            // as it normally would.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            showInitial(binding,item.getTvgName());
                            return false;
                        }
                    })
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new LogoTransformation())
                    .dontAnimate()
                    .into(binding.logoView);
        } else {
            showInitial(binding, item.getTvgName());
        }
    }

    /**
     * Keeps only ASCII letters and digits, then shows the first one. Example: "#1 Sports" becomes
     * "1Sports" and shows "1". A name made only of symbols shows blank text.
     */
    public final void showInitial(ChannelBinding binding, String name) {
        binding.loadingView.stopLoading();
        binding.logoView.setVisibility(View.GONE);
        binding.initialText.setVisibility(View.VISIBLE);
        if (name != null && !name.isEmpty()) {
            name = name.replaceAll("[^a-zA-Z0-9]", "");
            binding.initialText.setText(name.isEmpty() ? "" : name.substring(0, 1));
        } else {
            binding.initialText.setText("");
        }
    }

}
