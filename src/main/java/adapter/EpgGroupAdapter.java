/*
 * Binds EpgGroupBean entries to rows whose root is a text view showing the show name. The entry
 * equal to the localized "today" string is drawn bold in the main color, and every other entry is
 * drawn normal in gray. On tablets only, the row at selectedPosition also gets a highlight
 * background. setSelectedPosition rebinds the old and new rows so the highlight moves.
 */
package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.syvenor.bean.EpgGroupBean;
import com.syvenor.utils.SettingsManager;

import viewbinding.BaseBinding;

import databinding.EpgGroupBinding;

import base.BaseItemAdapter;

import java.util.List;

import xyz.abelardo.R;

public class EpgGroupAdapter  extends BaseItemAdapter<Object, BaseBinding> {
    public int selectedPosition = -1;

    public EpgGroupAdapter(List<?> list, Activity activity) {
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
    public EpgGroupBinding createViewHolder(ViewGroup parent) {
        return EpgGroupBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    @Override
    public void bind(BaseBinding baseBinding, Object item, int position) {
        bindView((EpgGroupBinding) baseBinding, (EpgGroupBean) item, position);
    }

    public void bindView(EpgGroupBinding binding, EpgGroupBean item, int position) {
        binding.getRoot().setText(item.getShowName());
        // Exact string comparison against the resource text; a null show name throws here.
        if(item.getShowName().equals(context.getString(R.string.today))){
            binding.getRoot().setTextColor(ContextCompat.getColor(context,R.color.main_color));
            binding.getRoot().setTypeface(null, Typeface.BOLD);
        }else{
            binding.getRoot().setTextColor(ContextCompat.getColor(context,R.color.black_9));
            binding.getRoot().setTypeface(null, Typeface.NORMAL);
        }

        // On other devices the background is never touched here, so rows keep the background from
        // their layout.
        if(SettingsManager.getInstance().isTablet){
            binding.getRoot().setBackgroundResource(selectedPosition == position ? R.color.black_3 : R.color.transparent);
        }
    }

}
