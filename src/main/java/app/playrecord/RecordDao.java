/*
 * Declares the playback-record operations the repository uses: single-entity insert, update and
 * delete, lookups by video and role or row id, and keyword search.
 */
package app.playrecord;

import com.syvenor.record.entity.RecordEntity;

import java.util.List;

public interface RecordDao {
    void deleteRecord(RecordEntity recordEntity);

    void insertRecord(RecordEntity recordEntity);

    void updateRecord(RecordEntity recordEntity);

    RecordEntity findRecord(int videoId, String roleId);

    List findRecords(int videoId, String roleId);

    RecordEntity findRecordById(int id);

    List searchRecords(String keyword);
}
