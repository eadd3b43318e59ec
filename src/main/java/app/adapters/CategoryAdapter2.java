/*
 * Shows a list of strings either as text rows with a check icon or as fixed-size images whose URL
 * is built from each string. The constructor's mode picks one row type for the whole list, and
 * selectedPosition marks the single checked text row. bind casts each item and hands it to
 * bindItem, which fills the row and attaches a focus listener. On a focus change, applyTextFocus
 * recolours the title and swaps the check icon, while applyImageFocus frames and scales the image.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syvenor.MyApplication;
import com.syvenor.data.ApiProxy;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;

import databinding.ImageItemBinding;
import databinding.TextItemBinding;

import base.BaseAdapter2;

import java.util.List;
import java.util.UUID;

import xyz.abelardo.R;

public class CategoryAdapter2 extends BaseAdapter2 {

    /**
     * 0 makes every row a text row; any other value makes every row an image row. Being final, it
     * cannot change after construction.
     */
    public final int mode;
    /**
     * Compared with each row's adapter position, so only one text row shows its check icon; final,
     * so the selection is fixed for this adapter's life.
     */
    public final int selectedPosition;

    public static class TextHolder extends RecyclerHolder {
        public TextHolder(TextItemBinding binding) {
            super(binding);
        }
    }

    public static class ImageHolder extends RecyclerHolder {
        public ImageHolder(ImageItemBinding binding) {
            super(binding);
        }
    }

    public CategoryAdapter2(List<String> dataList, Activity activity, int mode, int selectedPosition) {
        super(dataList, activity);
        this.mode = mode;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on mode, never on position, so text and image rows are never mixed
        // in one list.
        if (mode == 0) return 0;
        return 1;
    }

    @Override
    public RecyclerHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // This branches on mode rather than viewType, which gives the same result because
        // getItemViewType returns a value derived from mode alone.
        if (mode == 0) {
            TextItemBinding binding = TextItemBinding.inflate(LayoutInflater.from(context), parent, false);
            return new TextHolder(binding);
        } else {
            ImageItemBinding binding = ImageItemBinding.inflate(LayoutInflater.from(context), parent, false);
            return new ImageHolder(binding);
        }
    }

    @Override
    public void bind(RecyclerHolder holder, Object item, int position) {
        // Items must be Strings; any other element type throws ClassCastException here.
        bindItem(holder, (String) item, position);
    }

    /**
     * Static, so it touches only the holder passed in. Gaining focus draws a white rounded frame
     * with 5 raw pixels of padding and scales the root to 1.07; losing focus removes all three.
     */
    public static void applyImageFocus(ImageHolder holder, View v, boolean hasFocus) {
        ImageItemBinding binding = (ImageItemBinding) holder.binding;
        if (hasFocus) {
            binding.image.setBackgroundResource(R.drawable.shape_radius_white_4_12);
            binding.image.setPadding(5, 5, 5, 5);
            CommonUtils.postAnimateScale(binding.getRoot(), 1.07f);
        } else {
            binding.image.setPadding(0, 0, 0, 0);
            binding.image.setBackgroundResource(R.color.transparent);
            CommonUtils.postResetScale(binding.getRoot());
        }
    }

    public void bindItem(RecyclerHolder _holder, String title, int position) {
        if (getItemViewType(position) == 0) {
            TextHolder holder = (TextHolder) _holder;
            TextItemBinding binding = (TextItemBinding) holder.binding;

            binding.title.setText(CommonUtils.localizeTitle(context, title));
            // Chooses the dark check icon if the row already has focus when it is rebound,
            // matching what applyTextFocus would show.
            binding.icon.setImageResource(binding.getRoot().isFocused() ? R.mipmap.check_black : R.mipmap.check);
            // With selectedPosition 3, only the row at position 3 shows the icon; every other row
            // hides it with GONE.
            binding.icon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind so the position it captures always belongs to
            // the row now shown.
            binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
                applyTextFocus(holder, position, v, hasFocus);
            });
        } else {
            ImageHolder holder = (ImageHolder) _holder;
            ImageItemBinding binding = (ImageItemBinding) holder.binding;
            ViewGroup.LayoutParams lp1 = binding.image.getLayoutParams();
            // The image is forced to 300 by 150 dp, converted to pixels, overriding whatever size
            // the layout gave it.
            lp1.width = ScreenUtils2.dpToPx(300.0F);
            lp1.height = ScreenUtils2.dpToPx(150.0F);
            binding.image.setLayoutParams(lp1);

            binding.getRoot().setOnFocusChangeListener((v, hasFocus) -> {
                applyImageFocus(holder, v, hasFocus);
            });
            // A fresh random UUID is made on each bind, so rebinding the same title builds a
            // different URL each time.
            String uuid = UUID.randomUUID().toString();
            String imageUrl = ApiProxy.getInstance(MyApplication.getAppContext()).buildImageUrl(uuid, title);
            binding.image.setImage(imageUrl);

        }
    }

    /**
     * Focused titles turn black and unfocused ones black_9. The selected row shows check_black
     * while focused and check otherwise; other rows get check while focused and resource 0, which
     * clears the image, when not.
     */
    public final void applyTextFocus(TextHolder holder, int position, View v, boolean hasFocus) {
        TextItemBinding binding = (TextItemBinding) holder.binding;
        if (hasFocus) {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.black));
            binding.icon.setImageResource(selectedPosition == position ? R.mipmap.check_black : R.mipmap.check);
        } else {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.black_9));
            binding.icon.setImageResource(selectedPosition == position ? R.mipmap.check : 0);
        }
    }

}
