/*
 * Maps RecordEntity objects to and from rows of the play_record SQLite table through Room's
 * connection-based API. Writes (insert, update, delete) go through three statement adapters built
 * once in the constructor; each pairs a SQL string with a binder that copies entity fields into
 * numbered placeholders. Reads go through static helpers that prepare a SELECT, bind the
 * arguments, find columns by name and rebuild RecordEntity objects row by row. Every public
 * RecordDao method hands its work to DBUtil.performBlocking on the shared database: writes run
 * inside a transaction, and reads run read-only without one. The placeholder order in each SQL
 * string must match the index passed to each bind call.
 */
package app.playrecord;

import androidx.room.RoomDatabase;

import com.syvenor.record.entity.RecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class PlayRecordDaoImpl implements RecordDao {

  /**
   * The Room database passed to every DBUtil.performBlocking call in this class, so all reads and
   * writes share its connections.
   */
  public final RoomDatabase database;

  /**
   * Binds all 15 columns of an entity for the INSERT statement. It is created once in the
   * constructor and reused by __insertRecord.
   */
  public final EntityInsertAdapter insertionAdapter;

  /**
   * Binds only the id of an entity for the DELETE statement. Every other field of the entity
   * passed in is ignored.
   */
  public final EntityDeleteOrUpdateAdapter deletionAdapter;

  /**
   * Binds 15 SET values plus the id again for the WHERE clause of the UPDATE statement. It is
   * reused by __updateRecord.
   */
  public final EntityDeleteOrUpdateAdapter updateAdapter;

  /**
   * Builds all three write adapters up front so that later calls only bind values and run them.
   * The database must be supplied here, because every DAO method reads the final field set in this
   * constructor.
   */
  public PlayRecordDaoImpl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new EntityInsertAdapter() {
      // The adapter API passes a plain Object, so it is cast here. Passing anything other than a
      // RecordEntity fails with a ClassCastException before anything is bound.
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        bindEntity(statement, (RecordEntity) entity);
      }

      @Override
      public String createQuery() {
        // The 15 placeholders follow the column list left to right, so placeholder n must be bound
        // at index n in bindEntity. OR ABORT means any constraint conflict stops this statement
        // with an error and leaves the table unchanged by it.
        return "INSERT OR ABORT INTO `play_record` (`id`,`video_id`,`series_id`,`title`,`play_time`,`source_type`,`update_date`,`total_time`,`season_number`,`episode_number`,`video_pic`,`role_id`,`imdb_id`,`subtitle_delay`,`hardware_decode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Writes each nullable field into its placeholder. A null field becomes SQL NULL, and a
      // non-null field is bound as an integer, text or real value depending on its type.
      // Reordering columns in the query means reordering these indices too.
      public void bindEntity(SQLiteStatement statement, RecordEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          // The cast unboxes the Integer to int, and bindLong then widens it to a long, so the
          // stored value equals the Java value.
          statement.bindLong(1, (int) value.getId());
        }
        if (value.getVideoId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, (int) value.getVideoId());
        }
        if (value.getSeriesId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, (int) value.getSeriesId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          // Text fields such as the title are bound as-is. An empty string is stored as an empty
          // string, not as NULL.
          statement.bindText(4, value.getTitle());
        }
        if (value.getPlayTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, (int) value.getPlayTime());
        }
        if (value.getSourceType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, (int) value.getSourceType());
        }
        if (value.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          // update_date is stored as text, so any ordering on it in the queries below compares
          // strings, not numbers or times.
          statement.bindText(7, value.getUpdateDate());
        }
        if (value.getTotalTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, (int) value.getTotalTime());
        }
        if (value.getSeasonNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, (int) value.getSeasonNumber());
        }
        if (value.getEpisodeNumber() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, (int) value.getEpisodeNumber());
        }
        if (value.getVideoPic() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, value.getVideoPic());
        }
        if (value.getRoleId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, value.getRoleId());
        }
        if (value.getImdbId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, value.getImdbId());
        }
        if (value.getSubtitleDelay() == null) {
          statement.bindNull(14);
        } else {
          // subtitle_delay is the only real-valued column. Both here and on read it stays a Double
          // with no cast to int.
          statement.bindDouble(14, value.getSubtitleDelay());
        }
        if (value.getHardwareDecode() == null) {
          statement.bindNull(15);
        } else {
          // hardware_decode is stored as an integer column. The read helpers turn it back into an
          // Integer, keeping NULL as null.
          statement.bindLong(15, (int) value.getHardwareDecode());
        }
      }
    };
    // The DELETE matches on id alone, so two entities with the same id delete the same row
    // whatever their other fields hold.
    deletionAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        bindEntity(statement, (RecordEntity) entity);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `play_record` WHERE `id` = ?";
      }

      public void bindEntity(SQLiteStatement statement, RecordEntity value) {
        // A null id binds NULL, and `id` = NULL is never true in SQL, so no row is deleted and no
        // error is raised.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, (int) value.getId());
        }
      }
    };
    // The UPDATE rewrites every column of the row whose id matches the entity's id. Fields left
    // null on the entity overwrite stored values with NULL.
    updateAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        bindEntity(statement, (RecordEntity) entity);
      }

      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values break a uniqueness constraint, SQLite deletes
        // the conflicting rows before updating. There are 16 placeholders: 15 in SET and the final
        // one in WHERE.
        return "UPDATE OR REPLACE `play_record` SET `id` = ?,`video_id` = ?,`series_id` = ?,`title` = ?,`play_time` = ?,`source_type` = ?,`update_date` = ?,`total_time` = ?,`season_number` = ?,`episode_number` = ?,`video_pic` = ?,`role_id` = ?,`imdb_id` = ?,`subtitle_delay` = ?,`hardware_decode` = ? WHERE `id` = ?";
      }

      // Binds indices 1 to 15 in the same order as the insert binder, then index 16 for the WHERE
      // clause. Both binders must change together if a column is added.
      public void bindEntity(SQLiteStatement statement, RecordEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, (int) value.getId());
        }
        if (value.getVideoId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, (int) value.getVideoId());
        }
        if (value.getSeriesId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, (int) value.getSeriesId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, value.getTitle());
        }
        if (value.getPlayTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, (int) value.getPlayTime());
        }
        if (value.getSourceType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, (int) value.getSourceType());
        }
        if (value.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, value.getUpdateDate());
        }
        if (value.getTotalTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, (int) value.getTotalTime());
        }
        if (value.getSeasonNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, (int) value.getSeasonNumber());
        }
        if (value.getEpisodeNumber() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, (int) value.getEpisodeNumber());
        }
        if (value.getVideoPic() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, value.getVideoPic());
        }
        if (value.getRoleId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, value.getRoleId());
        }
        if (value.getImdbId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, value.getImdbId());
        }
        if (value.getSubtitleDelay() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, value.getSubtitleDelay());
        }
        if (value.getHardwareDecode() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, (int) value.getHardwareDecode());
        }
        // The 16th placeholder reuses the entity's id to pick the row. For example, id 7 sets `id`
        // = 7 on the row where `id` = 7, so the id itself stays put. A null id matches no row.
        if (value.getId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, (int) value.getId());
        }
      }
    };
  }

  /**
   * The entity uses no custom type converters, so this returns an empty immutable list.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteRecord(final RecordEntity record) {
    // The arguments select a writable connection (read-only is false) run inside a transaction
    // (true), so a failing delete rolls back. The lambda returns null only because the block has
    // to produce a value.
    DBUtil.performBlocking(database, false, true, (connection) -> {
      __deleteRecord(record,connection);
      return null;
    });
  }

  @Override
  public void updateRecord(final RecordEntity record) {
    // Same writable, transactional mode as delete. The work is delegated to __updateRecord, which
    // runs the shared update adapter.
    DBUtil.performBlocking(database, false, true, (connection) -> {
      __updateRecord(record,connection);
      return null;
    });
  }

  @Override
  public RecordEntity findRecord(final int videoId, final String roleId) {
    // Read-only connection with no transaction. The result is the single newest match, or null
    // when no row matches.
    return DBUtil.performBlocking(database, true, false, (connection) -> {
      return getRecordByVideoAndRole(videoId, roleId, connection);
    });
  }

  @Override
  public List<RecordEntity> findRecords(final int seriesId, final String roleId) {
    // Read-only query whose list result is passed straight back. It is empty rather than null when
    // nothing matches.
    return DBUtil.performBlocking(database, true, false, (connection) -> {
      return getRecordsBySeriesAndRole(seriesId, roleId, connection);
    });
  }

  @Override
  public RecordEntity findRecordById(final int id) {
    // Read-only lookup by id. The result is null when no row has that id.
    return DBUtil.performBlocking(database, true, false, (connection) -> {
      return getRecordById(id, connection);
    });
  }

  @Override
  public void insertRecord(final RecordEntity record) {
    // Writable and transactional like the other writes. A constraint conflict from INSERT OR ABORT
    // surfaces as an exception from this call.
    DBUtil.performBlocking(database, false, true, (connection) -> {
      __insertRecord(record,connection);
      return null;
    });
  }

  @Override
  public List<RecordEntity> searchRecords(final String keyword) {
    // The keyword is passed on as the role id value. The query compares it with = rather than
    // LIKE, so only an exact, whole-value match is returned.
    return DBUtil.performBlocking(database, true, false, (connection) -> {
      return getRecordsByRoleId(keyword, connection);
    });
  }

  /**
   * Runs the delete adapter on the given connection, which must already be open for writing. The
   * null return lets the method serve as a performBlocking block result.
   */
  public final Object __deleteRecord(RecordEntity record, SQLiteConnection _connection) {
    deletionAdapter.handle(_connection, record);
    return null;
  }

  /**
   * Runs the insert adapter once for this record on the caller's connection. Any conflict error
   * propagates unchanged.
   */
  public final Object __insertRecord(RecordEntity record, SQLiteConnection _connection) {
    insertionAdapter.insert(_connection, record);
    return null;
  }

  /**
   * Runs the update adapter on the caller's connection. It affects at most the rows whose id
   * equals the record's id.
   */
  public final Object __updateRecord(RecordEntity record, SQLiteConnection _connection) {
    updateAdapter.handle(_connection, record);
    return null;
  }

  /**
   * Returns up to 20 rows whose role_id equals the argument, newest update_date first. The
   * statement is closed in the finally block whether reading succeeds or throws.
   */
  public static List<RecordEntity> getRecordsByRoleId(final String roleId,
      SQLiteConnection _connection) {
    // DESC on a text column orders by string comparison. For example, "9" sorts ahead of "10", so
    // update_date values need a fixed-width form to sort by time. LIMIT 20 caps the list size.
    final String sql = "SELECT * FROM play_record WHERE role_id = ? ORDER BY update_date DESC LIMIT 20";
    final SQLiteStatement _stmt = _connection.prepare(sql);
    try {
      // A null role id binds NULL, and role_id = NULL matches no row, so the result is an empty
      // list.
      if (roleId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindText(1, roleId);
      }
      // Column positions are looked up by name because SELECT * does not fix their order in the
      // code. If a name is missing from the table, the lookup throws before any row is read.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
      final int _cursorIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "series_id");
      final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
      final int _cursorIndexOfPlayTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "play_time");
      final int _cursorIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final int _cursorIndexOfTotalTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_time");
      final int _cursorIndexOfSeasonNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "season_number");
      final int _cursorIndexOfEpisodeNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_number");
      final int _cursorIndexOfVideoPic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_pic");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfImdbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imdb_id");
      final int _cursorIndexOfSubtitleDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtitle_delay");
      final int _cursorIndexOfHardwareDecode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hardware_decode");
      // Starts empty and stays empty when step() finds no rows. Callers get an empty list, not
      // null.
      final List<RecordEntity> _result = new ArrayList<RecordEntity>();
      // step() advances one row per iteration and returns false after the last row, ending the
      // loop.
      while (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // The stored 64-bit value is narrowed to int. Values outside the int range wrap: for
          // example, 4294967297 becomes 1.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpVideoId;
        if (_stmt.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = (int) (_stmt.getLong(_cursorIndexOfVideoId));
        }
        final Integer _tmpSeriesId;
        if (_stmt.isNull(_cursorIndexOfSeriesId)) {
          _tmpSeriesId = null;
        } else {
          _tmpSeriesId = (int) (_stmt.getLong(_cursorIndexOfSeriesId));
        }
        final String _tmpTitle;
        if (_stmt.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
        }
        final Integer _tmpPlayTime;
        if (_stmt.isNull(_cursorIndexOfPlayTime)) {
          _tmpPlayTime = null;
        } else {
          _tmpPlayTime = (int) (_stmt.getLong(_cursorIndexOfPlayTime));
        }
        final Integer _tmpSourceType;
        if (_stmt.isNull(_cursorIndexOfSourceType)) {
          _tmpSourceType = null;
        } else {
          _tmpSourceType = (int) (_stmt.getLong(_cursorIndexOfSourceType));
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        final Integer _tmpTotalTime;
        if (_stmt.isNull(_cursorIndexOfTotalTime)) {
          _tmpTotalTime = null;
        } else {
          _tmpTotalTime = (int) (_stmt.getLong(_cursorIndexOfTotalTime));
        }
        final Integer _tmpSeasonNumber;
        if (_stmt.isNull(_cursorIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null;
        } else {
          _tmpSeasonNumber = (int) (_stmt.getLong(_cursorIndexOfSeasonNumber));
        }
        final Integer _tmpEpisodeNumber;
        if (_stmt.isNull(_cursorIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null;
        } else {
          _tmpEpisodeNumber = (int) (_stmt.getLong(_cursorIndexOfEpisodeNumber));
        }
        final String _tmpVideoPic;
        if (_stmt.isNull(_cursorIndexOfVideoPic)) {
          _tmpVideoPic = null;
        } else {
          _tmpVideoPic = _stmt.getText(_cursorIndexOfVideoPic);
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpImdbId;
        if (_stmt.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null;
        } else {
          _tmpImdbId = _stmt.getText(_cursorIndexOfImdbId);
        }
        final Double _tmpSubtitleDelay;
        if (_stmt.isNull(_cursorIndexOfSubtitleDelay)) {
          _tmpSubtitleDelay = null;
        } else {
          // Real values are read back as Double without narrowing, matching the bindDouble used on
          // write.
          _tmpSubtitleDelay = _stmt.getDouble(_cursorIndexOfSubtitleDelay);
        }
        final Integer _tmpHardwareDecode;
        if (_stmt.isNull(_cursorIndexOfHardwareDecode)) {
          _tmpHardwareDecode = null;
        } else {
          _tmpHardwareDecode = (int) (_stmt.getLong(_cursorIndexOfHardwareDecode));
        }
        // The constructor's argument order differs from the column order: title comes second, and
        // source type comes after role id. When changing fields, match the constructor's
        // parameters rather than the SELECT column order.
        _result.add(new RecordEntity(_tmpId,_tmpTitle,_tmpVideoId,_tmpSeriesId,_tmpPlayTime,_tmpUpdateDate,_tmpTotalTime,_tmpVideoPic,_tmpRoleId,_tmpSourceType,_tmpImdbId,_tmpSubtitleDelay,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpHardwareDecode));
      }
      return _result;
    } finally {
      // Closing in finally releases the prepared statement even when a column lookup or a read
      // throws partway through.
      _stmt.close();
    }
  }

  /**
   * Looks up the row with the given id. Only the first row is read, and null is returned when none
   * matches.
   */
  public static RecordEntity getRecordById(final int id,
      SQLiteConnection _connection) {
    final String sql = "SELECT * FROM play_record WHERE id = ?";
    final SQLiteStatement _stmt = _connection.prepare(sql);
    try {
      // The int argument is widened to long for binding, so any int id is bound exactly.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
      final int _cursorIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "series_id");
      final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
      final int _cursorIndexOfPlayTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "play_time");
      final int _cursorIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final int _cursorIndexOfTotalTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_time");
      final int _cursorIndexOfSeasonNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "season_number");
      final int _cursorIndexOfEpisodeNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_number");
      final int _cursorIndexOfVideoPic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_pic");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfImdbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imdb_id");
      final int _cursorIndexOfSubtitleDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtitle_delay");
      final int _cursorIndexOfHardwareDecode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hardware_decode");
      final RecordEntity _result;
      // Only one step() is taken, so if several rows shared an id, only the first one SQLite
      // returns is used.
      if (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpVideoId;
        if (_stmt.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = (int) (_stmt.getLong(_cursorIndexOfVideoId));
        }
        final Integer _tmpSeriesId;
        if (_stmt.isNull(_cursorIndexOfSeriesId)) {
          _tmpSeriesId = null;
        } else {
          _tmpSeriesId = (int) (_stmt.getLong(_cursorIndexOfSeriesId));
        }
        final String _tmpTitle;
        if (_stmt.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
        }
        final Integer _tmpPlayTime;
        if (_stmt.isNull(_cursorIndexOfPlayTime)) {
          _tmpPlayTime = null;
        } else {
          _tmpPlayTime = (int) (_stmt.getLong(_cursorIndexOfPlayTime));
        }
        final Integer _tmpSourceType;
        if (_stmt.isNull(_cursorIndexOfSourceType)) {
          _tmpSourceType = null;
        } else {
          _tmpSourceType = (int) (_stmt.getLong(_cursorIndexOfSourceType));
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        final Integer _tmpTotalTime;
        if (_stmt.isNull(_cursorIndexOfTotalTime)) {
          _tmpTotalTime = null;
        } else {
          _tmpTotalTime = (int) (_stmt.getLong(_cursorIndexOfTotalTime));
        }
        final Integer _tmpSeasonNumber;
        if (_stmt.isNull(_cursorIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null;
        } else {
          _tmpSeasonNumber = (int) (_stmt.getLong(_cursorIndexOfSeasonNumber));
        }
        final Integer _tmpEpisodeNumber;
        if (_stmt.isNull(_cursorIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null;
        } else {
          _tmpEpisodeNumber = (int) (_stmt.getLong(_cursorIndexOfEpisodeNumber));
        }
        final String _tmpVideoPic;
        if (_stmt.isNull(_cursorIndexOfVideoPic)) {
          _tmpVideoPic = null;
        } else {
          _tmpVideoPic = _stmt.getText(_cursorIndexOfVideoPic);
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpImdbId;
        if (_stmt.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null;
        } else {
          _tmpImdbId = _stmt.getText(_cursorIndexOfImdbId);
        }
        final Double _tmpSubtitleDelay;
        if (_stmt.isNull(_cursorIndexOfSubtitleDelay)) {
          _tmpSubtitleDelay = null;
        } else {
          _tmpSubtitleDelay = _stmt.getDouble(_cursorIndexOfSubtitleDelay);
        }
        final Integer _tmpHardwareDecode;
        if (_stmt.isNull(_cursorIndexOfHardwareDecode)) {
          _tmpHardwareDecode = null;
        } else {
          _tmpHardwareDecode = (int) (_stmt.getLong(_cursorIndexOfHardwareDecode));
        }
        _result = new RecordEntity(_tmpId,_tmpTitle,_tmpVideoId,_tmpSeriesId,_tmpPlayTime,_tmpUpdateDate,_tmpTotalTime,_tmpVideoPic,_tmpRoleId,_tmpSourceType,_tmpImdbId,_tmpSubtitleDelay,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpHardwareDecode);
      } else {
        // No matching row gives null, which findRecordById passes back to its caller unchanged.
        _result = null;
      }
      return _result;
    } finally {
      // Frees the statement on both the found and not-found paths, and when an exception is
      // thrown.
      _stmt.close();
    }
  }

  /**
   * Returns one record for the video and role pair, picking the row with the greatest update_date
   * text when several match.
   */
  public static RecordEntity getRecordByVideoAndRole(final int videoId, final String roleId,
      SQLiteConnection _connection) {
    // The query can match many rows, but only the first row after sorting is read below. ORDER BY
    // decides which record wins.
    final String sql = "SELECT * FROM play_record WHERE video_id = ? AND role_id = ? ORDER BY update_date DESC";
    final SQLiteStatement _stmt = _connection.prepare(sql);
    try {
      int _argIndex = 1;
      // Placeholder 1 is the video id, and placeholder 2 below is the role id. The indices follow
      // the order of the ? marks in the SQL.
      _stmt.bindLong(_argIndex, videoId);
      _argIndex = 2;
      // As in the other role lookups, a null role id binds NULL and so yields no match, making the
      // result null.
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
      final int _cursorIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "series_id");
      final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
      final int _cursorIndexOfPlayTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "play_time");
      final int _cursorIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final int _cursorIndexOfTotalTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_time");
      final int _cursorIndexOfSeasonNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "season_number");
      final int _cursorIndexOfEpisodeNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_number");
      final int _cursorIndexOfVideoPic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_pic");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfImdbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imdb_id");
      final int _cursorIndexOfSubtitleDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtitle_delay");
      final int _cursorIndexOfHardwareDecode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hardware_decode");
      final RecordEntity _result;
      // A single step() reads just the top row. Any later matches are left unread and discarded
      // when the statement closes.
      if (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpVideoId;
        if (_stmt.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = (int) (_stmt.getLong(_cursorIndexOfVideoId));
        }
        final Integer _tmpSeriesId;
        if (_stmt.isNull(_cursorIndexOfSeriesId)) {
          _tmpSeriesId = null;
        } else {
          _tmpSeriesId = (int) (_stmt.getLong(_cursorIndexOfSeriesId));
        }
        final String _tmpTitle;
        if (_stmt.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
        }
        final Integer _tmpPlayTime;
        if (_stmt.isNull(_cursorIndexOfPlayTime)) {
          _tmpPlayTime = null;
        } else {
          _tmpPlayTime = (int) (_stmt.getLong(_cursorIndexOfPlayTime));
        }
        final Integer _tmpSourceType;
        if (_stmt.isNull(_cursorIndexOfSourceType)) {
          _tmpSourceType = null;
        } else {
          _tmpSourceType = (int) (_stmt.getLong(_cursorIndexOfSourceType));
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        final Integer _tmpTotalTime;
        if (_stmt.isNull(_cursorIndexOfTotalTime)) {
          _tmpTotalTime = null;
        } else {
          _tmpTotalTime = (int) (_stmt.getLong(_cursorIndexOfTotalTime));
        }
        final Integer _tmpSeasonNumber;
        if (_stmt.isNull(_cursorIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null;
        } else {
          _tmpSeasonNumber = (int) (_stmt.getLong(_cursorIndexOfSeasonNumber));
        }
        final Integer _tmpEpisodeNumber;
        if (_stmt.isNull(_cursorIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null;
        } else {
          _tmpEpisodeNumber = (int) (_stmt.getLong(_cursorIndexOfEpisodeNumber));
        }
        final String _tmpVideoPic;
        if (_stmt.isNull(_cursorIndexOfVideoPic)) {
          _tmpVideoPic = null;
        } else {
          _tmpVideoPic = _stmt.getText(_cursorIndexOfVideoPic);
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpImdbId;
        if (_stmt.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null;
        } else {
          _tmpImdbId = _stmt.getText(_cursorIndexOfImdbId);
        }
        final Double _tmpSubtitleDelay;
        if (_stmt.isNull(_cursorIndexOfSubtitleDelay)) {
          _tmpSubtitleDelay = null;
        } else {
          _tmpSubtitleDelay = _stmt.getDouble(_cursorIndexOfSubtitleDelay);
        }
        final Integer _tmpHardwareDecode;
        if (_stmt.isNull(_cursorIndexOfHardwareDecode)) {
          _tmpHardwareDecode = null;
        } else {
          _tmpHardwareDecode = (int) (_stmt.getLong(_cursorIndexOfHardwareDecode));
        }
        // Same constructor argument order as in the other helpers. A field added to the entity
        // must be added in all four places that build it.
        _result = new RecordEntity(_tmpId,_tmpTitle,_tmpVideoId,_tmpSeriesId,_tmpPlayTime,_tmpUpdateDate,_tmpTotalTime,_tmpVideoPic,_tmpRoleId,_tmpSourceType,_tmpImdbId,_tmpSubtitleDelay,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpHardwareDecode);
      } else {
        // No match for the pair gives null, which findRecord passes back to its caller unchanged.
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Returns every row for the series and role pair, newest update_date first, with no row cap
   * unlike the role-only search.
   */
  public static List<RecordEntity> getRecordsBySeriesAndRole(final int seriesId,
      final String roleId, SQLiteConnection _connection) {
    // With no LIMIT, the list grows with the number of matching rows, and every row is
    // materialised in memory before returning.
    final String sql = "SELECT * FROM play_record WHERE series_id = ? AND role_id = ? ORDER BY update_date DESC";
    final SQLiteStatement _stmt = _connection.prepare(sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, seriesId);
      _argIndex = 2;
      // A null role binds NULL, so no row satisfies role_id = ? and the list comes back empty.
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfVideoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_id");
      final int _cursorIndexOfSeriesId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "series_id");
      final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
      final int _cursorIndexOfPlayTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "play_time");
      final int _cursorIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source_type");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final int _cursorIndexOfTotalTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_time");
      final int _cursorIndexOfSeasonNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "season_number");
      final int _cursorIndexOfEpisodeNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episode_number");
      final int _cursorIndexOfVideoPic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_pic");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfImdbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imdb_id");
      final int _cursorIndexOfSubtitleDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtitle_delay");
      final int _cursorIndexOfHardwareDecode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hardware_decode");
      // The list keeps the row order from ORDER BY, so index 0 is the record with the greatest
      // update_date text.
      final List<RecordEntity> _result = new ArrayList<RecordEntity>();
      // Each step() turns the current row into one RecordEntity. The loop stops when no rows
      // remain.
      while (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpVideoId;
        if (_stmt.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = (int) (_stmt.getLong(_cursorIndexOfVideoId));
        }
        final Integer _tmpSeriesId;
        if (_stmt.isNull(_cursorIndexOfSeriesId)) {
          _tmpSeriesId = null;
        } else {
          _tmpSeriesId = (int) (_stmt.getLong(_cursorIndexOfSeriesId));
        }
        final String _tmpTitle;
        if (_stmt.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
        }
        final Integer _tmpPlayTime;
        if (_stmt.isNull(_cursorIndexOfPlayTime)) {
          _tmpPlayTime = null;
        } else {
          _tmpPlayTime = (int) (_stmt.getLong(_cursorIndexOfPlayTime));
        }
        final Integer _tmpSourceType;
        if (_stmt.isNull(_cursorIndexOfSourceType)) {
          _tmpSourceType = null;
        } else {
          _tmpSourceType = (int) (_stmt.getLong(_cursorIndexOfSourceType));
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        final Integer _tmpTotalTime;
        if (_stmt.isNull(_cursorIndexOfTotalTime)) {
          _tmpTotalTime = null;
        } else {
          _tmpTotalTime = (int) (_stmt.getLong(_cursorIndexOfTotalTime));
        }
        final Integer _tmpSeasonNumber;
        if (_stmt.isNull(_cursorIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null;
        } else {
          _tmpSeasonNumber = (int) (_stmt.getLong(_cursorIndexOfSeasonNumber));
        }
        final Integer _tmpEpisodeNumber;
        if (_stmt.isNull(_cursorIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null;
        } else {
          _tmpEpisodeNumber = (int) (_stmt.getLong(_cursorIndexOfEpisodeNumber));
        }
        final String _tmpVideoPic;
        if (_stmt.isNull(_cursorIndexOfVideoPic)) {
          _tmpVideoPic = null;
        } else {
          _tmpVideoPic = _stmt.getText(_cursorIndexOfVideoPic);
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpImdbId;
        if (_stmt.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null;
        } else {
          _tmpImdbId = _stmt.getText(_cursorIndexOfImdbId);
        }
        final Double _tmpSubtitleDelay;
        if (_stmt.isNull(_cursorIndexOfSubtitleDelay)) {
          _tmpSubtitleDelay = null;
        } else {
          _tmpSubtitleDelay = _stmt.getDouble(_cursorIndexOfSubtitleDelay);
        }
        final Integer _tmpHardwareDecode;
        if (_stmt.isNull(_cursorIndexOfHardwareDecode)) {
          _tmpHardwareDecode = null;
        } else {
          _tmpHardwareDecode = (int) (_stmt.getLong(_cursorIndexOfHardwareDecode));
        }
        // Fields are passed in constructor order, not column order. Swapping two same-typed
        // arguments here, such as videoId and seriesId, would compile but store values in the
        // wrong fields.
        _result.add(new RecordEntity(_tmpId,_tmpTitle,_tmpVideoId,_tmpSeriesId,_tmpPlayTime,_tmpUpdateDate,_tmpTotalTime,_tmpVideoPic,_tmpRoleId,_tmpSourceType,_tmpImdbId,_tmpSubtitleDelay,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpHardwareDecode));
      }
      // The list is returned to the caller, who can read it as soon as the statement is closed.
      return _result;
    } finally {
      // Closing here runs after the return value is computed, so the returned entities no longer
      // depend on the statement.
      _stmt.close();
    }
  }
}
