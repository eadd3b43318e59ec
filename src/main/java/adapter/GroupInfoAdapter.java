/*
 * Binds GroupInfo entries to rows showing a name, a count and a logo clipped to a circle. Id 0 is
 * the all-channels entry, with a fixed icon and label; id -1 gets a fixed favorite icon. Any other
 * id loads its logo URL through Glide wrapped in GroupLogoModel. Selection and focus backgrounds
 * work as in the channel list: setSelectedPosition rebinds the old and new rows, and a focus
 * listener updates the background and notifies the base listener. For logo URLs containing
 * "turbo", the Glide listener reports the URL's file name through ApiProxy. Success reports only
 * when the image came from the network; failure always reports.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.syvenor.MyApplication;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.ApiProxy;

import transform.LogoTransformation;

import viewbinding.BaseBinding;

import databinding.GroupInfoBinding;

import base.BaseItemAdapter;

import java.util.Arrays;
import java.util.List;

import model.GroupLogoModel;

import com.bumptech.glide.request.RequestListener;

import xyz.abelardo.R;

public class GroupInfoAdapter extends BaseItemAdapter<Object, BaseBinding> {
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public GroupInfoAdapter(List<?> list, Activity activity) {
        super(list, activity);
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if(previous > -1){
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @Override
    public GroupInfoBinding createViewHolder(ViewGroup parent) {
        return GroupInfoBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(BaseBinding baseBinding, Object item, int position) {
        bindView((GroupInfoBinding) baseBinding, (GroupInfo) item, position);
    }

    public final void onItemFocusChanged(int position, GroupInfoBinding binding, View view, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onItemFocus(view, position);
            }
            binding.getRoot().setBackgroundResource(R.drawable.shape_group_new_focus);
        } else {
            binding.getRoot().setBackgroundResource(selectedPosition == position ? R.drawable.shape_group_new : R.color.transparent);
        }
    }

    public void bindView(GroupInfoBinding binding, GroupInfo item, int position) {
        binding.nameText.setText(item.getGroupName());
        // A total of zero or less shows an empty count rather than "0".
        binding.countText.setText(item.getTotal() > 0 ? String.valueOf(item.getTotal()) : "");
        binding.getRoot().setBackgroundResource(position == selectedPosition ? (binding.getRoot().isFocused() ? R.drawable.shape_group_new_focus : R.drawable.shape_group_new) : R.color.transparent);
        binding.getRoot().setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(position, binding, view, hasFocus));
        // A transparent oval background plus setClipToOutline makes the view's outline an oval, so
        // the logo is clipped to a circle.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);// Background color
        binding.logoView.setBackground(shapeDrawable);
        binding.logoView.setClipToOutline(true);
        if (item.getId() == 0) {
            binding.logoView.setImageResource(R.mipmap.group_all);
            // Overrides the group name set above with the fixed all-channels label.
            binding.nameText.setText(R.string.all_channels);
        }
        else if(item.getId() == -1){
            // The favorite entry keeps its own group name; only the icon is fixed.
            binding.logoView.setImageResource(R.mipmap.live_icon_favorite);
        } else {
            if(item.getGroupLogo() != null && !item.getGroupLogo().isEmpty()) {
                GroupLogoModel model = new GroupLogoModel(item.getGroupLogo());
                Glide.with(MyApplication.getAppContext())
                        .load(model)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable drawableResource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                if(item.getGroupLogo().contains("turbo")){
                                    // Only network fetches are reported, so images served from the
                                    // disk cache do not report again.
                                    if (dataSource == DataSource.REMOTE) {
                                        // Example: "a/b/logo.png?v=3" is cut at "?" to
                                        // "a/b/logo.png" and split on "/", leaving "logo.png" as
                                        // the last segment.
                                        List<String> segments = Arrays.asList(item.getGroupLogo().split("\\?")[0].split("/"));
                                        String fileName = segments.get(segments.size() - 1);
                                        ApiProxy.getInstance(getHostActivityForGlide(GroupInfoAdapter.this)).reportLogo(fileName);
                                    }
                                }
                                // Returning false lets Glide still set the drawable into logoView.
                                return false;
                            }
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                if(item.getGroupLogo().contains("turbo")){
                                    List<String> segments = Arrays.asList(item.getGroupLogo().split("\\?")[0].split("/")); // Remove query and split
                                    String fileName = segments.get(segments.size() - 1); // Last element is the file name
                                    ApiProxy.getInstance(getHostActivity(GroupInfoAdapter.this)).reportLogo(fileName);
                                }
                                return false;
                            }
                        })
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new LogoTransformation())
                        .dontAnimate()
                        .into(binding.logoView);
            } else {
                // Clearing cancels any request still aimed at this recycled view, so a logo from
                // an earlier row cannot arrive later, and then empties the image.
                Glide.with(MyApplication.getAppContext()).clear(binding.logoView);
                binding.logoView.setImageDrawable(null);
            }
        }
    }

    /**
     * Reads the adapter's activity field; the failure listener calls this one.
     */
    public static Activity getHostActivity(GroupInfoAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Returns the same activity field; the success listener calls this one.
     */
    public static Activity getHostActivityForGlide(GroupInfoAdapter adapter) {
        return adapter.activity;
    }
}
