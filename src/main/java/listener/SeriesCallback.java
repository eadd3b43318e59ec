package listener;

import com.syvenor.data.db.bean.SeriesBean;

import java.util.List;

/** Answer to the season and episode picker. */
public interface SeriesCallback {
    /** episodes is the list of the season the episode was picked from. */
    void onSeriesSelected(List<SeriesBean> episodes, SeriesBean episode);

    /** The picker was closed without a choice; nothing changes. */
    default void onCancel() {
    }
}
