/*
 * Implements ContainerDao over the containers table. The constructor prepares an insert-or-replace
 * adapter, a delete-by-id adapter and a shared DELETE statement, and every call reuses them. Each
 * write runs in its own transaction on the supplied database, and loadUnfinishedContainers reads
 * the rows whose packingReady flag is 0. Four converter instances turn the list, location and
 * sensor fields into TEXT when binding and back into objects when reading, so each column must use
 * the same converter on both paths.
 */
package com.norvolin.transportation.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.norvolin.transportation.data.db.converters.ContainerListConverter;
import com.norvolin.transportation.data.db.converters.ItemListConverter;
import com.norvolin.transportation.data.db.converters.LocationConverter;
import com.norvolin.transportation.data.db.converters.SensorConverter;
import com.norvolin.transportation.data.entities.Container;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ContainerDao_Impl implements ContainerDao {
    /**
     * Database that supplies the connection and transactions for every statement here.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Container> __insertionAdapterOfContainer;

    private final EntityDeletionOrUpdateAdapter<Container> __deletionAdapterOfContainer;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Stateless per use and shared by bind and read, so one instance per field type is enough.
     */
    private final ItemListConverter __itemListConverter = new ItemListConverter();

    private final ContainerListConverter __containerListConverter = new ContainerListConverter();

    private final LocationConverter __locationConverter = new LocationConverter();

    private final SensorConverter __sensorConverter = new SensorConverter();

    public ContainerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContainer = new EntityInsertionAdapter<Container>(__db) {
            @Override
            public String createQuery() {
                // With replace semantics, an existing row with the same id is deleted and the new
                // one inserted. A null id gets a fresh rowid.
                return "INSERT OR REPLACE INTO `containers` (`code`,`id`,`contents`,`containers`,`destination`,`sensor`,`packed`,`loading`,`packingReady`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Container value) {
                // Placeholders are 1-based and follow the column order of the INSERT. Nullable
                // fields bind NULL instead of a string.
                if (value.getCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCode());
                }
                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getId());
                }
                final String _tmp;
                // contents and containers are NOT NULL in the table, so a null result from these
                // converters makes the insert fail with a constraint error.
                _tmp = __itemListConverter.fromItemList(value.getContents());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __containerListConverter.fromContainerList(value.getContainers());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __locationConverter.fromLocation(value.getDestination());
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = __sensorConverter.fromSensor(value.getSensor());
                if (_tmp_3 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_3);
                }
                if (value.getPacked() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPacked());
                }
                final int _tmp_4;
                // Booleans are stored as 1 or 0; the packingReady = 0 filter in
                // loadUnfinishedContainers relies on this encoding.
                _tmp_4 = value.getLoading() ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.getPackingReady() ? 1 : 0;
                stmt.bindLong(9, _tmp_5);
            }
        };
        this.__deletionAdapterOfContainer = new EntityDeletionOrUpdateAdapter<Container>(__db) {
            @Override
            public String createQuery() {
                // Only id is matched. A container with a null id binds NULL, and `id = NULL`
                // matches no row, so nothing is deleted.
                return "DELETE FROM `containers` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Container value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        // Compiled once and lent out through acquire and release, so repeated deleteAll calls
        // reuse the same statement.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM containers";
                return _query;
            }
        };
    }

    @Override
    public void insertOrReplace(Container container) {
        // Throws if called inside a suspending transaction, which these blocking calls cannot
        // join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfContainer.insert(container);
            __db.setTransactionSuccessful();
        } finally {
            // The transaction commits only if setTransactionSuccessful was reached. If the insert
            // throws, the write rolls back.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Container container) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE; an id with no matching row changes nothing.
            __deletionAdapterOfContainer.handle(container);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the shared statement goes
        // back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<Container> loadUnfinishedContainers() {
        // "Unfinished" means packingReady is stored as 0, that is false. Rows whose other flags
        // differ are still returned.
        final String _sql = "SELECT * from containers where packingReady = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // With maybeCopy false the cursor is used directly rather than copied, and no cancellation
        // signal is supplied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up by name once, before the loop. A missing column throws instead
            // of reading the wrong field.
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
            final int _cursorIndexOfContainers = CursorUtil.getColumnIndexOrThrow(_cursor, "containers");
            final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
            final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
            final int _cursorIndexOfPacked = CursorUtil.getColumnIndexOrThrow(_cursor, "packed");
            final int _cursorIndexOfLoading = CursorUtil.getColumnIndexOrThrow(_cursor, "loading");
            final int _cursorIndexOfPackingReady = CursorUtil.getColumnIndexOrThrow(_cursor, "packingReady");
            // Presized to the row count. When no row matches, the method returns an empty list,
            // not null.
            final List<Container> _result = new ArrayList<Container>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Container _item;
                final String _tmpCode;
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                // code is passed through the constructor; every other field is set afterwards
                // through setters.
                _item = new Container(_tmpCode);
                final Integer _tmpId;
                // The isNull check keeps a NULL id as null rather than the 0 that getInt would
                // return.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfContents);
                // The converter gets the raw column text. For the nullable destination and sensor
                // columns below, that text may be null.
                _item.setContents(__itemListConverter.toItemList(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfContainers);
                _item.setContainers(__containerListConverter.toContainerList(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDestination);
                _item.setDestination(__locationConverter.toLocation(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfSensor);
                _item.setSensor(__sensorConverter.toSensor(_tmp_3));
                final String _tmpPacked;
                _tmpPacked = _cursor.getString(_cursorIndexOfPacked);
                _item.setPacked(_tmpPacked);
                final boolean _tmpLoading;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfLoading);
                // Any nonzero value reads as true, which matches the 1 or 0 written by bind.
                _tmpLoading = _tmp_4 != 0;
                _item.setLoading(_tmpLoading);
                final boolean _tmpPackingReady;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfPackingReady);
                _tmpPackingReady = _tmp_5 != 0;
                _item.setPackingReady(_tmpPackingReady);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled query are released on every exit, including
            // exceptions thrown while mapping rows.
            _cursor.close();
            _statement.release();
        }
    }
}
