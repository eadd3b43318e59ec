/*
 * Stores and reads live-channel history and favorite rows in two SQLite tables, live_history and
 * live_favorite, through Room's connection API. The constructor builds six statement adapters, an
 * insert, an update and a delete for each table, and each one pairs a SQL string with a binder
 * that maps entity getters to positional placeholders. The write methods run an adapter through
 * DBUtil.performBlocking on a writable connection inside a transaction. The lookups run a static
 * query helper on a read-only connection without one. Each query helper prepares its statement,
 * binds arguments, finds columns by name, builds entities with the twelve-argument constructor and
 * closes the statement in a finally block.
 */
package app.playrecord;

import androidx.room.RoomDatabase;

import com.syvenor.record.entity.LiveFavorite;
import com.syvenor.record.entity.LiveHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

/**
 * Holds no mutable state of its own. Every field is final and set once in the constructor, so each
 * call's behavior depends only on the database and that call's arguments.
 */
public final class LiveRecordDaoImpl implements LiveRecordDao {
  /**
   * Passed to every DBUtil.performBlocking call, which supplies the connection that the row
   * helpers and static query helpers then work on.
   */
  public final RoomDatabase __db;

  /**
   * Inserts a LiveHistory with INSERT OR ABORT. If the new row breaks a constraint the table
   * defines, SQLite raises an error and aborts the statement instead of replacing the existing
   * row.
   */
  public final EntityInsertAdapter insertHistoryAdapter;

  /**
   * Favorite counterpart of the history insert adapter, with the same OR ABORT conflict behavior,
   * writing to live_favorite.
   */
  public final EntityInsertAdapter insertFavoriteAdapter;

  /**
   * Removes the live_history row whose id equals the entity's id. Every other field of the entity
   * is ignored when matching.
   */
  public final EntityDeleteOrUpdateAdapter deleteHistoryAdapter;

  /**
   * Removes the live_favorite row matching the entity's id. Like the history delete adapter, it
   * binds nothing else.
   */
  public final EntityDeleteOrUpdateAdapter deleteFavoriteAdapter;

  /**
   * Rewrites all twelve columns of the live_history row with the entity's id. With OR REPLACE, if
   * the new values clash with a unique constraint held by another row, SQLite deletes that other
   * row before applying the update.
   */
  public final EntityDeleteOrUpdateAdapter updateHistoryAdapter;

  /**
   * Favorite counterpart of the history update adapter, with the same OR REPLACE conflict handling
   * on live_favorite.
   */
  public final EntityDeleteOrUpdateAdapter updateFavoriteAdapter;

  /**
   * Builds all six adapters once, so later calls only reuse them. In each anonymous adapter, the
   * placeholder positions in the binder must match the column order in that adapter's own SQL
   * text.
   */
  public LiveRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.insertHistoryAdapter = new EntityInsertAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        // Room calls this untyped bind. The cast sends the call to the typed overload below, so
        // handing this adapter anything other than a LiveHistory fails with a ClassCastException
        // before any value is bound.
        bind(statement, (LiveHistory) entity);
      }

      @Override
      public String createQuery() {
        // Twelve columns and twelve placeholders. The typed bind fills positions 1 to 12 in
        // exactly this column order, so adding, removing or reordering a column means changing the
        // SQL and the binder together.
        return "INSERT OR ABORT INTO `live_history` (`id`,`channel_id`,`tvg_name`,`tvg_logo`,`group_id`,`group_title`,`extra`,`region`,`url`,`updated_at`,`role_id`,`update_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable getter is checked first and bound as SQL NULL when it returns null. Numeric
      // fields go through bindLong and text fields through bindText. For example, an entity with
      // id null, channelId 7 and tvgName "News" binds NULL at 1, 7 at 2 and "News" at 3.
      // Placeholder positions start at 1, not 0.
      public void bind(SQLiteStatement statement, LiveHistory entity) {
        // A null id is bound as NULL rather than left out of the column list, so whatever the
        // table's schema does with a NULL id decides the stored key.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getChannelId());
        }
        if (entity.getTvgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTvgName());
        }
        if (entity.getTvgLogo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTvgLogo());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getGroupId());
        }
        if (entity.getGroupTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getGroupTitle());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getExtra());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRegion());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getUrl());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(10);
        } else {
          // updatedAt is bound as a number through bindLong, while update_date at position 12 is
          // bound as text. The two similar-sounding columns have different storage types.
          statement.bindLong(10, entity.getUpdatedAt());
        }
        if (entity.getRoleId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRoleId());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getUpdateDate());
        }
      }
    };
    // Same twelve-column mapping as the history insert adapter, aimed at live_favorite. Both
    // binders follow one column layout, so a change to one table's columns needs the matching
    // change here too.
    this.insertFavoriteAdapter = new EntityInsertAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        // The cast sends the call to the typed LiveFavorite overload, and any other entity type
        // throws ClassCastException.
        bind(statement, (LiveFavorite) entity);
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `live_favorite` (`id`,`channel_id`,`tvg_name`,`tvg_logo`,`group_id`,`group_title`,`extra`,`region`,`url`,`updated_at`,`role_id`,`update_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds positions 1 to 12 from the favorite's getters, with nulls written as SQL NULL, in
      // the same order as the history binder.
      public void bind(SQLiteStatement statement, LiveFavorite entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getChannelId());
        }
        if (entity.getTvgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTvgName());
        }
        if (entity.getTvgLogo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTvgLogo());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getGroupId());
        }
        if (entity.getGroupTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getGroupTitle());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getExtra());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRegion());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getUrl());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getUpdatedAt());
        }
        if (entity.getRoleId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRoleId());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getUpdateDate());
        }
      }
    };
    this.deleteHistoryAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (LiveHistory) entity);
      }

      @Override
      public String createQuery() {
        // Only the id takes part. The WHERE clause uses `=`, and in SQL NULL = NULL is not true,
        // so deleting an entity whose id is null removes no row and raises no error.
        return "DELETE FROM `live_history` WHERE `id` = ?";
      }

      // Binds the single placeholder from getId. Room's handle then reports how many rows were
      // removed; deleteHistoryRow discards that count, so a miss looks the same as a hit to
      // callers.
      public void bind(SQLiteStatement statement, LiveHistory entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.deleteFavoriteAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        // Casts to LiveFavorite, so a different entity type throws before binding.
        bind(statement, (LiveFavorite) entity);
      }

      @Override
      public String createQuery() {
        // A null id matches nothing here for the same reason as in the history delete: NULL never
        // compares equal with `=`.
        return "DELETE FROM `live_favorite` WHERE `id` = ?";
      }

      public void bind(SQLiteStatement statement, LiveFavorite entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.updateHistoryAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        bind(statement, (LiveHistory) entity);
      }

      @Override
      public String createQuery() {
        // Position 1 sets the id column and position 13 selects the row, and both come from getId.
        // An update therefore never moves a row to a new id: a row with id 5 is found by 5 and
        // written back with id 5. If no row has that id, nothing changes.
        return "UPDATE OR REPLACE `live_history` SET `id` = ?,`channel_id` = ?,`tvg_name` = ?,`tvg_logo` = ?,`group_id` = ?,`group_title` = ?,`extra` = ?,`region` = ?,`url` = ?,`updated_at` = ?,`role_id` = ?,`update_date` = ? WHERE `id` = ?";
      }

      // Positions 1 to 12 mirror the insert binder exactly. Only the extra WHERE value at position
      // 13 is specific to the update.
      public void bind(SQLiteStatement statement, LiveHistory entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getChannelId());
        }
        if (entity.getTvgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTvgName());
        }
        if (entity.getTvgLogo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTvgLogo());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getGroupId());
        }
        if (entity.getGroupTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getGroupTitle());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getExtra());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRegion());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getUrl());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getUpdatedAt());
        }
        if (entity.getRoleId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRoleId());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getUpdateDate());
        }
        // The id is bound again for the WHERE clause.
        if (entity.getId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getId());
        }
      }
    };
    this.updateFavoriteAdapter = new EntityDeleteOrUpdateAdapter() {
      @Override
      public void bind(SQLiteStatement statement, Object entity) {
        // Casts to LiveFavorite before binding, so any other type throws ClassCastException.
        bind(statement, (LiveFavorite) entity);
      }

      @Override
      public String createQuery() {
        // Same thirteen-placeholder layout as the history update: twelve SET values followed by
        // the id again for the WHERE clause.
        return "UPDATE OR REPLACE `live_favorite` SET `id` = ?,`channel_id` = ?,`tvg_name` = ?,`tvg_logo` = ?,`group_id` = ?,`group_title` = ?,`extra` = ?,`region` = ?,`url` = ?,`updated_at` = ?,`role_id` = ?,`update_date` = ? WHERE `id` = ?";
      }

      // Binds the twelve SET values from the favorite's getters, nulls as SQL NULL, in column
      // order.
      public void bind(SQLiteStatement statement, LiveFavorite entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getChannelId());
        }
        if (entity.getTvgName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTvgName());
        }
        if (entity.getTvgLogo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTvgLogo());
        }
        if (entity.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getGroupId());
        }
        if (entity.getGroupTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getGroupTitle());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getExtra());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRegion());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getUrl());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getUpdatedAt());
        }
        if (entity.getRoleId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRoleId());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getUpdateDate());
        }
        // The id is bound again for the WHERE clause.
        if (entity.getId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getId());
        }
      }
    };
  }

  @Override
  public void insertHistory(final LiveHistory history) {
    // The arguments mean not read-only and in a transaction. The insert therefore runs on a
    // writable connection inside a transaction, and the caller's thread blocks until it finishes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // performBlocking needs a lambda that returns a value. The row helper returns null, and that
      // null is passed back and ignored.
      insertHistoryRow(history, (SQLiteConnection) _connection);
      return null;
    });
  }

  @Override
  public void insertFavorite(final LiveFavorite favorite) {
    // Same write path as insertHistory, using the favorite insert adapter on a writable connection
    // inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      insertFavoriteRow(favorite, (SQLiteConnection) _connection);
      return null;
    });
  }

  @Override
  public void updateHistory(final LiveHistory history) {
    // Runs the OR REPLACE update inside a write transaction. If no row has the entity's id, the
    // statement changes nothing and the method still returns normally.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      updateHistoryRow(history, (SQLiteConnection) _connection);
      return null;
    });
  }

  @Override
  public void deleteFavorite(final LiveFavorite favorite) {
    // Deletes through a writable, transactional connection. A favorite with a null or unknown id
    // removes nothing and raises no error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      deleteFavoriteRow(favorite, (SQLiteConnection) _connection);
      return null;
    });
  }

  @Override
  public void deleteHistory(final LiveHistory history) {
    // History counterpart of deleteFavorite, with the same transactional write path and the same
    // no-op on a missing id.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      deleteHistoryRow(history, (SQLiteConnection) _connection);
      return null;
    });
  }

  @Override
  public LiveHistory findHistory(final int channelId, final String roleId) {
    // Read-only and outside a transaction, because a single SELECT needs no grouping. The cast
    // restores the LiveHistory type of the value the lambda returned.
    return (LiveHistory) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryHistoryByChannel(channelId, roleId, (SQLiteConnection) _connection);
    });
  }

  @Override
  public LiveHistory findHistoryById(final int id) {
    // Read-only lookup by primary id. It returns null when no row has that id.
    return (LiveHistory) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryHistoryById(id, (SQLiteConnection) _connection);
    });
  }

  @Override
  public LiveFavorite findFavorite(final int channelId, final String roleId) {
    // Read-only lookup that returns the newest matching favorite, or null when none matches.
    return (LiveFavorite) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryFavoriteByChannel(channelId, roleId, (SQLiteConnection) _connection);
    });
  }

  @Override
  public List<LiveHistory> getAllHistories(final String roleId) {
    // Returns the list built by queryHistoriesByRole. With no matching rows it is an empty list,
    // not null.
    return (List<LiveHistory>) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryHistoriesByRole(roleId, (SQLiteConnection) _connection);
    });
  }

  @Override
  public List<LiveFavorite> getAllFavorites(final String roleId) {
    // Like getAllHistories, but for live_favorite. The result is never null and may be empty.
    return (List<LiveFavorite>) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryFavoritesByRole(roleId, (SQLiteConnection) _connection);
    });
  }

  /**
   * Takes a connection from the caller instead of opening one, so the insert joins the transaction
   * that performBlocking opened around it. The Object return type lets it sit directly inside that
   * lambda.
   */
  public final Object insertHistoryRow(final LiveHistory history, final SQLiteConnection __connection) {
    insertHistoryAdapter.insert(__connection, history);
    return null;
  }

  /**
   * Favorite insert on the caller's connection. An OR ABORT conflict surfaces as an exception from
   * the adapter.
   */
  public final Object insertFavoriteRow(final LiveFavorite favorite, final SQLiteConnection __connection) {
    insertFavoriteAdapter.insert(__connection, favorite);
    return null;
  }

  /**
   * handle runs the update and returns the number of rows changed. That count is dropped here, so
   * callers cannot tell whether a row matched.
   */
  public final Object updateHistoryRow(final LiveHistory history, final SQLiteConnection __connection) {
    updateHistoryAdapter.handle(__connection, history);
    return null;
  }

  /**
   * Runs the favorite delete on the caller's connection and drops the count of removed rows.
   */
  public final Object deleteFavoriteRow(final LiveFavorite favorite, final SQLiteConnection __connection) {
    deleteFavoriteAdapter.handle(__connection, favorite);
    return null;
  }

  /**
   * Runs the history delete on the caller's connection. As with the other row helpers, the
   * returned null only satisfies the lambda's return value.
   */
  public final Object deleteHistoryRow(final LiveHistory history, final SQLiteConnection __connection) {
    deleteHistoryAdapter.handle(__connection, history);
    return null;
  }

  /**
   * Returns the shared immutable empty list from Collections. Adding to it throws
   * UnsupportedOperationException.
   */
  public static List getEmptyList() {
    return Collections.emptyList();
  }

  /**
   * Several rows may match a channel and role. ORDER BY updated_at DESC with a single step returns
   * the row with the largest updated_at: rows with updated_at 100 and 250 yield the 250 one. When
   * nothing matches, the result is null.
   */
  public static LiveHistory queryHistoryByChannel(final int channelId, final String roleId,
      final SQLiteConnection _connection) {
    // Both conditions use `=`, so a null roleId binds NULL and matches no row. In that case the
    // method returns null even if rows with a NULL role_id exist.
    final String _sql = "SELECT * FROM live_history WHERE channel_id = ? AND role_id = ? ORDER BY updated_at DESC";
    // The prepared statement is closed in the finally block on every path, including when binding,
    // column lookup or step throws.
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Arguments are bound by 1-based position in the order the placeholders appear: channel
      // first, role second.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, channelId);
      _argIndex = 2;
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      // Column positions are looked up by name in the result, so SELECT * keeps mapping correctly
      // if the table's column order changes. A missing column throws here before any row is read.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
      final int _cursorIndexOfTvgName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_name");
      final int _cursorIndexOfTvgLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_logo");
      final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
      final int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
      final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
      final int _cursorIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
      final int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final LiveHistory _result;
      // step moves to the first result row and returns false when there is none. Only this one row
      // is read, and any further matches are never stepped.
      if (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // Integer columns are read as long and narrowed to int, which keeps the low 32 bits. A
          // stored 4294967301, which is 2^32 + 5, would come back as 5. A SQL NULL is checked
          // first so it stays a null Integer instead of becoming 0.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpChannelId;
        if (_stmt.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = (int) (_stmt.getLong(_cursorIndexOfChannelId));
        }
        final String _tmpTvgName;
        if (_stmt.isNull(_cursorIndexOfTvgName)) {
          _tmpTvgName = null;
        } else {
          _tmpTvgName = _stmt.getText(_cursorIndexOfTvgName);
        }
        final String _tmpTvgLogo;
        if (_stmt.isNull(_cursorIndexOfTvgLogo)) {
          _tmpTvgLogo = null;
        } else {
          _tmpTvgLogo = _stmt.getText(_cursorIndexOfTvgLogo);
        }
        final Integer _tmpGroupId;
        if (_stmt.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = (int) (_stmt.getLong(_cursorIndexOfGroupId));
        }
        final String _tmpGroupTitle;
        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
        }
        final String _tmpExtra;
        if (_stmt.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
        }
        final String _tmpRegion;
        if (_stmt.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _stmt.getText(_cursorIndexOfRegion);
        }
        final String _tmpUrl;
        if (_stmt.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
        }
        final Integer _tmpUpdatedAt;
        if (_stmt.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          // updated_at goes through the same long-to-int narrowing as the id columns before it is
          // boxed into an Integer.
          _tmpUpdatedAt = (int) (_stmt.getLong(_cursorIndexOfUpdatedAt));
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        // The twelve temporaries are passed in table column order, the same order the adapters use
        // when binding.
        _result = new LiveHistory(_tmpId,_tmpChannelId,_tmpTvgName,_tmpTvgLogo,_tmpGroupId,_tmpGroupTitle,_tmpExtra,_tmpRegion,_tmpUrl,_tmpUpdatedAt,_tmpRoleId,_tmpUpdateDate);
      } else {
        // When no row matches, callers get null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Fetches the history row with the given id. The column mapping matches queryHistoryByChannel
   * field for field, and the result is null when no row has that id.
   */
  public static LiveHistory queryHistoryById(final int id, final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM live_history WHERE id = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // The int id is widened to long for binding, so every int value binds unchanged.
      _stmt.bindLong(_argIndex, id);
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
      final int _cursorIndexOfTvgName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_name");
      final int _cursorIndexOfTvgLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_logo");
      final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
      final int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
      final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
      final int _cursorIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
      final int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final LiveHistory _result;
      // There is no ORDER BY here. Only the first row SQLite yields is read, and the statement is
      // closed without stepping further.
      if (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpChannelId;
        if (_stmt.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = (int) (_stmt.getLong(_cursorIndexOfChannelId));
        }
        final String _tmpTvgName;
        if (_stmt.isNull(_cursorIndexOfTvgName)) {
          _tmpTvgName = null;
        } else {
          _tmpTvgName = _stmt.getText(_cursorIndexOfTvgName);
        }
        final String _tmpTvgLogo;
        if (_stmt.isNull(_cursorIndexOfTvgLogo)) {
          _tmpTvgLogo = null;
        } else {
          _tmpTvgLogo = _stmt.getText(_cursorIndexOfTvgLogo);
        }
        final Integer _tmpGroupId;
        if (_stmt.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = (int) (_stmt.getLong(_cursorIndexOfGroupId));
        }
        final String _tmpGroupTitle;
        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
        }
        final String _tmpExtra;
        if (_stmt.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
        }
        final String _tmpRegion;
        if (_stmt.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _stmt.getText(_cursorIndexOfRegion);
        }
        final String _tmpUrl;
        if (_stmt.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
        }
        final Integer _tmpUpdatedAt;
        if (_stmt.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = (int) (_stmt.getLong(_cursorIndexOfUpdatedAt));
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        _result = new LiveHistory(_tmpId,_tmpChannelId,_tmpTvgName,_tmpTvgLogo,_tmpGroupId,_tmpGroupTitle,_tmpExtra,_tmpRegion,_tmpUrl,_tmpUpdatedAt,_tmpRoleId,_tmpUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Favorite counterpart of queryHistoryByChannel: the same filter, newest-first order and
   * single-row read, with the values mapped into a LiveFavorite.
   */
  public static LiveFavorite queryFavoriteByChannel(final int channelId, final String roleId,
      final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM live_favorite WHERE channel_id = ? AND role_id = ? ORDER BY updated_at DESC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, channelId);
      _argIndex = 2;
      // A null roleId becomes a NULL comparison, so the query finds nothing and the method returns
      // null.
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
      final int _cursorIndexOfTvgName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_name");
      final int _cursorIndexOfTvgLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_logo");
      final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
      final int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
      final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
      final int _cursorIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
      final int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      final LiveFavorite _result;
      // Reads at most one row, the newest by updated_at because of the ORDER BY clause.
      if (_stmt.step()) {
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpChannelId;
        if (_stmt.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = (int) (_stmt.getLong(_cursorIndexOfChannelId));
        }
        final String _tmpTvgName;
        if (_stmt.isNull(_cursorIndexOfTvgName)) {
          _tmpTvgName = null;
        } else {
          _tmpTvgName = _stmt.getText(_cursorIndexOfTvgName);
        }
        final String _tmpTvgLogo;
        if (_stmt.isNull(_cursorIndexOfTvgLogo)) {
          _tmpTvgLogo = null;
        } else {
          _tmpTvgLogo = _stmt.getText(_cursorIndexOfTvgLogo);
        }
        final Integer _tmpGroupId;
        if (_stmt.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = (int) (_stmt.getLong(_cursorIndexOfGroupId));
        }
        final String _tmpGroupTitle;
        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
        }
        final String _tmpExtra;
        if (_stmt.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
        }
        final String _tmpRegion;
        if (_stmt.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _stmt.getText(_cursorIndexOfRegion);
        }
        final String _tmpUrl;
        if (_stmt.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
        }
        final Integer _tmpUpdatedAt;
        if (_stmt.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = (int) (_stmt.getLong(_cursorIndexOfUpdatedAt));
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        // Arguments follow the same column order as the favorite adapters' binders.
        _result = new LiveFavorite(_tmpId,_tmpChannelId,_tmpTvgName,_tmpTvgLogo,_tmpGroupId,_tmpGroupTitle,_tmpExtra,_tmpRegion,_tmpUrl,_tmpUpdatedAt,_tmpRoleId,_tmpUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Collects every history row for a role, newest updated_at first. Each step builds one
   * LiveHistory and appends it, so the list order is the query order.
   */
  public static List<LiveHistory> queryHistoriesByRole(final String roleId,
      final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM live_history WHERE role_id = ? ORDER BY updated_at DESC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // As in the single-row lookups, a null roleId binds NULL, matches nothing and yields an
      // empty list.
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
      final int _cursorIndexOfTvgName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_name");
      final int _cursorIndexOfTvgLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_logo");
      final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
      final int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
      final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
      final int _cursorIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
      final int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      // A new, modifiable ArrayList is created for each call. With zero matching rows it is
      // returned empty, never null.
      final List<LiveHistory> _result = new ArrayList<LiveHistory>();
      // The loop stops when step returns false after the last row. For example, three matching
      // rows give three iterations and a list of size three.
      while (_stmt.step()) {
        final LiveHistory _item;
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpChannelId;
        if (_stmt.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = (int) (_stmt.getLong(_cursorIndexOfChannelId));
        }
        final String _tmpTvgName;
        if (_stmt.isNull(_cursorIndexOfTvgName)) {
          _tmpTvgName = null;
        } else {
          _tmpTvgName = _stmt.getText(_cursorIndexOfTvgName);
        }
        final String _tmpTvgLogo;
        if (_stmt.isNull(_cursorIndexOfTvgLogo)) {
          _tmpTvgLogo = null;
        } else {
          _tmpTvgLogo = _stmt.getText(_cursorIndexOfTvgLogo);
        }
        final Integer _tmpGroupId;
        if (_stmt.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = (int) (_stmt.getLong(_cursorIndexOfGroupId));
        }
        final String _tmpGroupTitle;
        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
        }
        final String _tmpExtra;
        if (_stmt.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
        }
        final String _tmpRegion;
        if (_stmt.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _stmt.getText(_cursorIndexOfRegion);
        }
        final String _tmpUrl;
        if (_stmt.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
        }
        final Integer _tmpUpdatedAt;
        if (_stmt.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = (int) (_stmt.getLong(_cursorIndexOfUpdatedAt));
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        // A new entity is built for every row, so list elements never share state with each other.
        _item = new LiveHistory(_tmpId,_tmpChannelId,_tmpTvgName,_tmpTvgLogo,_tmpGroupId,_tmpGroupTitle,_tmpExtra,_tmpRegion,_tmpUrl,_tmpUpdatedAt,_tmpRoleId,_tmpUpdateDate);
        _result.add(_item);
      }
      // The list is returned before finally runs, but the statement is closed only after all rows
      // have already been copied into entities, so the result no longer depends on it.
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Favorite counterpart of queryHistoriesByRole: all favorites for a role, newest updated_at
   * first, with an empty list when none match.
   */
  public static List<LiveFavorite> queryFavoritesByRole(final String roleId,
      final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM live_favorite WHERE role_id = ? ORDER BY updated_at DESC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // A null roleId matches no row, so the returned list is empty.
      if (roleId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, roleId);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfChannelId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "channel_id");
      final int _cursorIndexOfTvgName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_name");
      final int _cursorIndexOfTvgLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tvg_logo");
      final int _cursorIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_id");
      final int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
      final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
      final int _cursorIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
      final int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfRoleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "role_id");
      final int _cursorIndexOfUpdateDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_date");
      // A new ArrayList on each call. It stays empty when no favorites match.
      final List<LiveFavorite> _result = new ArrayList<LiveFavorite>();
      while (_stmt.step()) {
        final LiveFavorite _item;
        final Integer _tmpId;
        if (_stmt.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
        }
        final Integer _tmpChannelId;
        if (_stmt.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = (int) (_stmt.getLong(_cursorIndexOfChannelId));
        }
        final String _tmpTvgName;
        if (_stmt.isNull(_cursorIndexOfTvgName)) {
          _tmpTvgName = null;
        } else {
          _tmpTvgName = _stmt.getText(_cursorIndexOfTvgName);
        }
        final String _tmpTvgLogo;
        if (_stmt.isNull(_cursorIndexOfTvgLogo)) {
          _tmpTvgLogo = null;
        } else {
          _tmpTvgLogo = _stmt.getText(_cursorIndexOfTvgLogo);
        }
        final Integer _tmpGroupId;
        if (_stmt.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = (int) (_stmt.getLong(_cursorIndexOfGroupId));
        }
        final String _tmpGroupTitle;
        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
        }
        final String _tmpExtra;
        if (_stmt.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
        }
        final String _tmpRegion;
        if (_stmt.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _stmt.getText(_cursorIndexOfRegion);
        }
        final String _tmpUrl;
        if (_stmt.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
        }
        final Integer _tmpUpdatedAt;
        if (_stmt.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = (int) (_stmt.getLong(_cursorIndexOfUpdatedAt));
        }
        final String _tmpRoleId;
        if (_stmt.isNull(_cursorIndexOfRoleId)) {
          _tmpRoleId = null;
        } else {
          _tmpRoleId = _stmt.getText(_cursorIndexOfRoleId);
        }
        final String _tmpUpdateDate;
        if (_stmt.isNull(_cursorIndexOfUpdateDate)) {
          _tmpUpdateDate = null;
        } else {
          _tmpUpdateDate = _stmt.getText(_cursorIndexOfUpdateDate);
        }
        // Each row becomes its own LiveFavorite, with constructor arguments in the table's column
        // order.
        _item = new LiveFavorite(_tmpId,_tmpChannelId,_tmpTvgName,_tmpTvgLogo,_tmpGroupId,_tmpGroupTitle,_tmpExtra,_tmpRegion,_tmpUrl,_tmpUpdatedAt,_tmpRoleId,_tmpUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing here releases the prepared statement even when mapping a row throws partway
      // through the loop.
      _stmt.close();
    }
  }
}
