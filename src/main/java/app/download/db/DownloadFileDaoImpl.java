/*
 * Stores and reads DownloadFile records in the download_file table through a Room database. The
 * constructor builds three statement adapters (insert, delete by id, update by id), each pairing a
 * SQL string with a bind step that copies the entity's getters into numbered placeholders. insert,
 * delete and update pass the entity to one of these adapters inside DBUtil.performBlocking.
 * loadAll and findByDownloadUrl prepare their own SELECT, look up each column's index by name, and
 * rebuild DownloadFile objects field by field, turning SQL NULL into Java null. The only state is
 * the database handle and the three adapters, all set once in the constructor.
 */
package app.download.db;

import androidx.room.RoomDatabase;

import com.syvenor.download.DownloadFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteStatement;

/**
 * Every method blocks the calling thread until its database work finishes. Nothing read is kept
 * between calls, so each read reflects the table at the moment it runs.
 */
public final class DownloadFileDaoImpl implements DownloadFileDao {
    /**
     * Handle that every operation runs against; DBUtil.performBlocking takes it to obtain a
     * connection for each call.
     */
    public final RoomDatabase __db;

    /**
     * Used only by insert; its query text and its bind method must agree on the same 19 columns in
     * the same order.
     */
    public final EntityInsertAdapter<DownloadFile> __insertAdapterOfDownloadFile;

    /**
     * Used only by delete; binds just the id, so the other fields of the entity passed in have no
     * effect on which row is removed.
     */
    public final EntityDeleteOrUpdateAdapter<DownloadFile> __deleteAdapterOfDownloadFile;

    /**
     * Used only by update; binds 20 values, the 19 columns to write plus the id again for the
     * WHERE clause.
     */
    public final EntityDeleteOrUpdateAdapter<DownloadFile> __updateAdapterOfDownloadFile;

    /**
     * The adapters built here hold no connection of their own; each DAO method supplies one when
     * it hands an entity to them.
     */
    public DownloadFileDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfDownloadFile = new EntityInsertAdapter<DownloadFile>() {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation, such as a duplicate key if the schema
                // declares one, stop this statement and surface as an error from insert instead of
                // overwriting the existing row. The column list fixes the bind positions: id is 1
                // and created_at is 19.
                return "INSERT OR ABORT INTO `download_file` (`id`,`video_id`,`episode_id`,`download_id`,`download_url`,`file_path`,`file_name`,`status`,`source_type`,`progress`,`total_bytes`,`current_bytes`,`backdrop_path`,`episode_pic`,`episode_runtime`,`title`,`duration`,`role_id`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SQLiteStatement statement, final DownloadFile entity) {
                // Each field is checked for null before binding because bindLong takes a primitive
                // long, and unboxing a null Integer would throw NullPointerException; a null id is
                // bound as SQL NULL.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    // The Integer returned by getId is unboxed and widened to long; no value
                    // changes in this direction.
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getVideoId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getVideoId());
                }
                if (entity.getEpisodeId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getEpisodeId());
                }
                if (entity.getDownloadId() == null) {
                    statement.bindNull(4);
                } else {
                    // download_id is bound as text, so loadAll and findByDownloadUrl must read it
                    // back with getText, not getLong.
                    statement.bindText(4, entity.getDownloadId());
                }
                if (entity.getDownloadUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getDownloadUrl());
                }
                if (entity.getFilePath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getFilePath());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getFileName());
                }
                if (entity.getStatus() == null) {
                    statement.bindNull(8);
                } else {
                    // status and source_type are stored as integers; whatever codes they hold are
                    // passed through unchanged.
                    statement.bindLong(8, entity.getStatus());
                }
                if (entity.getSourceType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getSourceType());
                }
                if (entity.getProgress() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getProgress());
                }
                if (entity.getTotalBytes() == null) {
                    statement.bindNull(11);
                } else {
                    // total_bytes is written as a long here but read back as an int in the queries
                    // below, so only values that fit in an int come back unchanged.
                    statement.bindLong(11, entity.getTotalBytes());
                }
                if (entity.getCurrentBytes() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getCurrentBytes());
                }
                if (entity.getBackdropPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, entity.getBackdropPath());
                }
                if (entity.getEpisodePic() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindText(14, entity.getEpisodePic());
                }
                if (entity.getEpisodeRuntime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, entity.getEpisodeRuntime());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindText(16, entity.getTitle());
                }
                if (entity.getDuration() == null) {
                    statement.bindNull(17);
                } else {
                    // duration is stored as text, not as a number; the read paths match this with
                    // getText.
                    statement.bindText(17, entity.getDuration());
                }
                if (entity.getRoleId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindText(18, entity.getRoleId());
                }
                if (entity.getCreatedAt() == null) {
                    statement.bindNull(19);
                } else {
                    // created_at is the last placeholder, position 19, matching the end of the
                    // column list in the INSERT text.
                    statement.bindLong(19, entity.getCreatedAt());
                }
            }
        };
        this.__deleteAdapterOfDownloadFile = new EntityDeleteOrUpdateAdapter<DownloadFile>() {
            @Override
            public String createQuery() {
                // Only the id picks the row. Two entities with the same id delete the same row,
                // whatever their other fields hold.
                return "DELETE FROM `download_file` WHERE `id` = ?";
            }

            @Override
            public void bind(final SQLiteStatement statement, final DownloadFile entity) {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so such an entity
                // deletes nothing and raises no error.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
        this.__updateAdapterOfDownloadFile = new EntityDeleteOrUpdateAdapter<DownloadFile>() {
            @Override
            public String createQuery() {
                // The id is both set (first placeholder) and matched (last placeholder). OR
                // REPLACE means that if the new values would break a uniqueness constraint held by
                // another row, SQLite removes that other row instead of failing the update.
                return "UPDATE OR REPLACE `download_file` SET `id` = ?,`video_id` = ?,`episode_id` = ?,`download_id` = ?,`download_url` = ?,`file_path` = ?,`file_name` = ?,`status` = ?,`source_type` = ?,`progress` = ?,`total_bytes` = ?,`current_bytes` = ?,`backdrop_path` = ?,`episode_pic` = ?,`episode_runtime` = ?,`title` = ?,`duration` = ?,`role_id` = ?,`created_at` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SQLiteStatement statement, final DownloadFile entity) {
                // Positions 1 to 19 follow the same column order and null handling as the insert
                // adapter; only position 20 is extra.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getVideoId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getVideoId());
                }
                if (entity.getEpisodeId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getEpisodeId());
                }
                if (entity.getDownloadId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getDownloadId());
                }
                if (entity.getDownloadUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getDownloadUrl());
                }
                if (entity.getFilePath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getFilePath());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getFileName());
                }
                if (entity.getStatus() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getStatus());
                }
                if (entity.getSourceType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getSourceType());
                }
                if (entity.getProgress() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getProgress());
                }
                if (entity.getTotalBytes() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.getTotalBytes());
                }
                if (entity.getCurrentBytes() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getCurrentBytes());
                }
                if (entity.getBackdropPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindText(13, entity.getBackdropPath());
                }
                if (entity.getEpisodePic() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindText(14, entity.getEpisodePic());
                }
                if (entity.getEpisodeRuntime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, entity.getEpisodeRuntime());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindText(16, entity.getTitle());
                }
                if (entity.getDuration() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindText(17, entity.getDuration());
                }
                if (entity.getRoleId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindText(18, entity.getRoleId());
                }
                if (entity.getCreatedAt() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, entity.getCreatedAt());
                }
                // Position 20 feeds the WHERE clause from the same getId call as position 1, so
                // the id written equals the id matched and an update never moves a row to a new
                // id. A null id matches no row, so nothing changes.
                if (entity.getId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, entity.getId());
                }
            }
        };
    }

    /**
     * Writes one new row built from every field of downloadFile; a constraint failure from the OR
     * ABORT insert propagates to the caller.
     */
    @Override
    public void insert(final DownloadFile downloadFile) {
        // The flags passed are read-only false and in-transaction true, so the insert runs on a
        // writable connection inside a transaction.
        DBUtil.performBlocking(__db, false, true, (__connection) -> {
            __insertAdapterOfDownloadFile.insert(__connection, downloadFile);
            // performBlocking needs the block to return a value; null is returned because insert
            // reports nothing back to its caller.
            return null;
        });
    }

    /**
     * Removes the row whose id equals downloadFile's id; the count of rows removed is not
     * returned, so a missing row is indistinguishable from a removed one.
     */
    @Override
    public void delete(final DownloadFile downloadFile) {
        DBUtil.performBlocking(__db, false, true, (__connection) -> {
            // handle binds the id through the delete adapter and runs the DELETE on the connection
            // supplied for this call.
            __deleteAdapterOfDownloadFile.handle(__connection, downloadFile);
            return null;
        });
    }

    /**
     * Overwrites every column of the row with downloadFile's id using the entity's current values,
     * including nulls, so fields left null on the entity become NULL in the table.
     */
    @Override
    public void update(final DownloadFile downloadFile) {
        DBUtil.performBlocking(__db, false, true, (__connection) -> {
            // As with delete, the number of rows changed is discarded; an id with no row is
            // silently a no-op.
            __updateAdapterOfDownloadFile.handle(__connection, downloadFile);
            return null;
        });
    }

    /**
     * Returns one DownloadFile per row, or an empty list, never null, when the table is empty. The
     * query has no ORDER BY, so the list order is whatever order SQLite yields.
     */
    @Override
    public List<DownloadFile> loadAll() {
        // The flags are read-only true and in-transaction false, the reverse of the write methods.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            // SELECT * leaves column positions up to the table definition, which is why each index
            // is found by name below instead of assumed.
            final String _sql = "SELECT * FROM download_file";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // getColumnIndexOrThrow throws when a name is absent, so a table lacking any of
                // these 19 columns fails here before any row is read.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
                final int _columnIndexOfEpisodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_id");
                final int _columnIndexOfDownloadId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "download_id");
                final int _columnIndexOfDownloadUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "download_url");
                final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
                final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
                final int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
                final int _columnIndexOfTotalBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_bytes");
                final int _columnIndexOfCurrentBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current_bytes");
                final int _columnIndexOfBackdropPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdrop_path");
                final int _columnIndexOfEpisodePic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_pic");
                final int _columnIndexOfEpisodeRuntime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_runtime");
                final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
                final int _columnIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
                final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
                final List<DownloadFile> _result = new ArrayList<DownloadFile>();
                // step moves to the next row and returns false once the rows run out, ending the
                // loop; zero rows leave the list empty.
                while (_stmt.step()) {
                    final DownloadFile _item;
                    final Integer _tmpId;
                    // isNull is checked first because getLong yields 0 for a NULL column, which
                    // would make a missing id look like id 0.
                    if (_stmt.isNull(_columnIndexOfId)) {
                        _tmpId = null;
                    } else {
                        // The long from getLong is narrowed to int by the cast; a value outside
                        // the int range keeps only its low 32 bits.
                        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    }
                    final Integer _tmpVideoId;
                    if (_stmt.isNull(_columnIndexOfVideoId)) {
                        _tmpVideoId = null;
                    } else {
                        _tmpVideoId = (int) (_stmt.getLong(_columnIndexOfVideoId));
                    }
                    final Integer _tmpEpisodeId;
                    if (_stmt.isNull(_columnIndexOfEpisodeId)) {
                        _tmpEpisodeId = null;
                    } else {
                        _tmpEpisodeId = (int) (_stmt.getLong(_columnIndexOfEpisodeId));
                    }
                    final String _tmpDownloadId;
                    if (_stmt.isNull(_columnIndexOfDownloadId)) {
                        _tmpDownloadId = null;
                    } else {
                        _tmpDownloadId = _stmt.getText(_columnIndexOfDownloadId);
                    }
                    final String _tmpDownloadUrl;
                    if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
                        _tmpDownloadUrl = null;
                    } else {
                        _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl);
                    }
                    final String _tmpFilePath;
                    if (_stmt.isNull(_columnIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
                    }
                    final String _tmpFileName;
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null;
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName);
                    }
                    final Integer _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = (int) (_stmt.getLong(_columnIndexOfStatus));
                    }
                    final Integer _tmpSourceType;
                    if (_stmt.isNull(_columnIndexOfSourceType)) {
                        _tmpSourceType = null;
                    } else {
                        _tmpSourceType = (int) (_stmt.getLong(_columnIndexOfSourceType));
                    }
                    final Integer _tmpProgress;
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null;
                    } else {
                        _tmpProgress = (int) (_stmt.getLong(_columnIndexOfProgress));
                    }
                    final Integer _tmpTotalBytes;
                    if (_stmt.isNull(_columnIndexOfTotalBytes)) {
                        _tmpTotalBytes = null;
                    } else {
                        // For example, a stored total_bytes of 5,000,000,000 becomes 5,000,000,000
                        // minus 4,294,967,296, which is 705,032,704, after the cast.
                        _tmpTotalBytes = (int) (_stmt.getLong(_columnIndexOfTotalBytes));
                    }
                    final Integer _tmpCurrentBytes;
                    if (_stmt.isNull(_columnIndexOfCurrentBytes)) {
                        _tmpCurrentBytes = null;
                    } else {
                        _tmpCurrentBytes = (int) (_stmt.getLong(_columnIndexOfCurrentBytes));
                    }
                    final String _tmpBackdropPath;
                    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
                        _tmpBackdropPath = null;
                    } else {
                        _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath);
                    }
                    final String _tmpEpisodePic;
                    if (_stmt.isNull(_columnIndexOfEpisodePic)) {
                        _tmpEpisodePic = null;
                    } else {
                        _tmpEpisodePic = _stmt.getText(_columnIndexOfEpisodePic);
                    }
                    final Integer _tmpEpisodeRuntime;
                    if (_stmt.isNull(_columnIndexOfEpisodeRuntime)) {
                        _tmpEpisodeRuntime = null;
                    } else {
                        _tmpEpisodeRuntime = (int) (_stmt.getLong(_columnIndexOfEpisodeRuntime));
                    }
                    final String _tmpTitle;
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle);
                    }
                    final String _tmpDuration;
                    if (_stmt.isNull(_columnIndexOfDuration)) {
                        _tmpDuration = null;
                    } else {
                        // duration is read as text, matching the bindText used when it was
                        // written.
                        _tmpDuration = _stmt.getText(_columnIndexOfDuration);
                    }
                    final String _tmpRoleId;
                    if (_stmt.isNull(_columnIndexOfRoleId)) {
                        _tmpRoleId = null;
                    } else {
                        _tmpRoleId = _stmt.getText(_columnIndexOfRoleId);
                    }
                    final Integer _tmpCreatedAt;
                    if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null;
                    } else {
                        // created_at was bound with bindLong on write but is narrowed to int here,
                        // so any stored value outside the int range comes back changed.
                        _tmpCreatedAt = (int) (_stmt.getLong(_columnIndexOfCreatedAt));
                    }
                    // The created_at value is passed before role_id, unlike the column order used
                    // everywhere else; this argument order must stay in step with DownloadFile's
                    // constructor if either one changes.
                    _item = new DownloadFile(_tmpId,_tmpVideoId,_tmpEpisodeId,_tmpDownloadId,_tmpDownloadUrl,_tmpFilePath,_tmpFileName,_tmpStatus,_tmpSourceType,_tmpProgress,_tmpTotalBytes,_tmpCurrentBytes,_tmpBackdropPath,_tmpEpisodePic,_tmpEpisodeRuntime,_tmpTitle,_tmpDuration,_tmpCreatedAt,_tmpRoleId);
                    _result.add(_item);
                }
                // The list holds rows in the order step returned them.
                return _result;
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws partway through.
                _stmt.close();
            }
        });
    }

    /**
     * Returns the first row whose download_url equals url exactly, or null when no row matches.
     */
    @Override
    public DownloadFile findByDownloadUrl(final String url) {
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final String _sql = "SELECT * FROM download_file WHERE download_url = ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // The query has a single placeholder, so the url always goes to index 1.
                int _argIndex = 1;
                // A null url binds NULL, and `download_url = NULL` is never true in SQL, so a null
                // argument always returns null rather than rows whose URL is NULL.
                if (url == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, url);
                }
                // The same by-name lookups as loadAll; a missing column throws before the row is
                // read.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
                final int _columnIndexOfEpisodeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_id");
                final int _columnIndexOfDownloadId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "download_id");
                final int _columnIndexOfDownloadUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "download_url");
                final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
                final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
                final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _columnIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
                final int _columnIndexOfProgress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "progress");
                final int _columnIndexOfTotalBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_bytes");
                final int _columnIndexOfCurrentBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current_bytes");
                final int _columnIndexOfBackdropPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "backdrop_path");
                final int _columnIndexOfEpisodePic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_pic");
                final int _columnIndexOfEpisodeRuntime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_runtime");
                final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
                final int _columnIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
                final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
                final DownloadFile _result;
                // Only one step is taken, so at most one row is read. If several rows share the
                // URL, which one comes first is not fixed, since the query has no ORDER BY.
                if (_stmt.step()) {
                    final Integer _tmpId;
                    if (_stmt.isNull(_columnIndexOfId)) {
                        _tmpId = null;
                    } else {
                        // Same null check and int narrowing as loadAll, so a stored id outside the
                        // int range is cut to its low 32 bits here too.
                        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    }
                    final Integer _tmpVideoId;
                    if (_stmt.isNull(_columnIndexOfVideoId)) {
                        _tmpVideoId = null;
                    } else {
                        _tmpVideoId = (int) (_stmt.getLong(_columnIndexOfVideoId));
                    }
                    final Integer _tmpEpisodeId;
                    if (_stmt.isNull(_columnIndexOfEpisodeId)) {
                        _tmpEpisodeId = null;
                    } else {
                        _tmpEpisodeId = (int) (_stmt.getLong(_columnIndexOfEpisodeId));
                    }
                    final String _tmpDownloadId;
                    if (_stmt.isNull(_columnIndexOfDownloadId)) {
                        _tmpDownloadId = null;
                    } else {
                        _tmpDownloadId = _stmt.getText(_columnIndexOfDownloadId);
                    }
                    final String _tmpDownloadUrl;
                    if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
                        _tmpDownloadUrl = null;
                    } else {
                        _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl);
                    }
                    final String _tmpFilePath;
                    if (_stmt.isNull(_columnIndexOfFilePath)) {
                        _tmpFilePath = null;
                    } else {
                        _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
                    }
                    final String _tmpFileName;
                    if (_stmt.isNull(_columnIndexOfFileName)) {
                        _tmpFileName = null;
                    } else {
                        _tmpFileName = _stmt.getText(_columnIndexOfFileName);
                    }
                    final Integer _tmpStatus;
                    if (_stmt.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null;
                    } else {
                        _tmpStatus = (int) (_stmt.getLong(_columnIndexOfStatus));
                    }
                    final Integer _tmpSourceType;
                    if (_stmt.isNull(_columnIndexOfSourceType)) {
                        _tmpSourceType = null;
                    } else {
                        _tmpSourceType = (int) (_stmt.getLong(_columnIndexOfSourceType));
                    }
                    final Integer _tmpProgress;
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null;
                    } else {
                        _tmpProgress = (int) (_stmt.getLong(_columnIndexOfProgress));
                    }
                    final Integer _tmpTotalBytes;
                    if (_stmt.isNull(_columnIndexOfTotalBytes)) {
                        _tmpTotalBytes = null;
                    } else {
                        // The same narrowing applies as in loadAll: total_bytes above the int
                        // range comes back as its low 32 bits.
                        _tmpTotalBytes = (int) (_stmt.getLong(_columnIndexOfTotalBytes));
                    }
                    final Integer _tmpCurrentBytes;
                    if (_stmt.isNull(_columnIndexOfCurrentBytes)) {
                        _tmpCurrentBytes = null;
                    } else {
                        _tmpCurrentBytes = (int) (_stmt.getLong(_columnIndexOfCurrentBytes));
                    }
                    final String _tmpBackdropPath;
                    if (_stmt.isNull(_columnIndexOfBackdropPath)) {
                        _tmpBackdropPath = null;
                    } else {
                        _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath);
                    }
                    final String _tmpEpisodePic;
                    if (_stmt.isNull(_columnIndexOfEpisodePic)) {
                        _tmpEpisodePic = null;
                    } else {
                        _tmpEpisodePic = _stmt.getText(_columnIndexOfEpisodePic);
                    }
                    final Integer _tmpEpisodeRuntime;
                    if (_stmt.isNull(_columnIndexOfEpisodeRuntime)) {
                        _tmpEpisodeRuntime = null;
                    } else {
                        _tmpEpisodeRuntime = (int) (_stmt.getLong(_columnIndexOfEpisodeRuntime));
                    }
                    final String _tmpTitle;
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle);
                    }
                    final String _tmpDuration;
                    if (_stmt.isNull(_columnIndexOfDuration)) {
                        _tmpDuration = null;
                    } else {
                        _tmpDuration = _stmt.getText(_columnIndexOfDuration);
                    }
                    final String _tmpRoleId;
                    if (_stmt.isNull(_columnIndexOfRoleId)) {
                        _tmpRoleId = null;
                    } else {
                        _tmpRoleId = _stmt.getText(_columnIndexOfRoleId);
                    }
                    final Integer _tmpCreatedAt;
                    if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null;
                    } else {
                        _tmpCreatedAt = (int) (_stmt.getLong(_columnIndexOfCreatedAt));
                    }
                    // Arguments follow the same order as in loadAll, with created_at ahead of
                    // role_id.
                    _result = new DownloadFile(_tmpId,_tmpVideoId,_tmpEpisodeId,_tmpDownloadId,_tmpDownloadUrl,_tmpFilePath,_tmpFileName,_tmpStatus,_tmpSourceType,_tmpProgress,_tmpTotalBytes,_tmpCurrentBytes,_tmpBackdropPath,_tmpEpisodePic,_tmpEpisodeRuntime,_tmpTitle,_tmpDuration,_tmpCreatedAt,_tmpRoleId);
                } else {
                    // No matching row leaves the result null instead of throwing, so callers must
                    // check for null.
                    _result = null;
                }
                return _result;
            } finally {
                // The statement is closed on both paths, whether a row was found or not.
                _stmt.close();
            }
        });
    }

    /**
     * Returns an empty list: the reads and writes above use only bindLong, bindText, getLong and
     * getText, so no converter class is involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
