/*
 * Receives the results of the repository's blocking record reads, called on the thread that
 * requested them.
 */
package app.playrecord;

import com.syvenor.record.entity.RecordEntity;

import java.util.List;

public interface RecordListener {
    void onRecordLoaded(RecordEntity recordEntity);

    void onRecordsLoaded(List<RecordEntity> list);

    void onSearchResults(List<RecordEntity> list);
}
