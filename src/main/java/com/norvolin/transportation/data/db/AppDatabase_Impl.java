/*
 * Concrete Room database behind AppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops, opens and validates the single containers table at schema version 1,
 * then builds the helper through the configuration's factory. createInvalidationTracker registers
 * containers so that observers hear about writes. clearAllTables empties the table, and
 * containerDao lazily builds one ContainerDao_Impl shared over this database.
 */
package com.norvolin.transportation.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO, volatile for the unlocked first read in containerDao.
     */
    private volatile ContainerDao _containerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. The two strings passed after the delegate are identity
        // hashes that RoomOpenHelper compares with the one stored in room_master_table before it
        // chooses to create, migrate or just validate.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is an INTEGER primary key, so SQLite uses it as the rowid and assigns a value
                // when null is inserted. contents, containers, loading and packingReady must not
                // be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `containers` (`code` TEXT, `id` INTEGER, `contents` TEXT NOT NULL, `containers` TEXT NOT NULL, `destination` TEXT, `sensor` TEXT, `packed` TEXT, `loading` INTEGER NOT NULL, `packingReady` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash under the fixed row id 42, so that later opens can
                // detect a schema change.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82563ce99b2ff716647a86ebd4215b19')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `containers`");
                // Lets registered callbacks react after a destructive migration has removed the
                // table.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open connection is stored before invalidation tracking is set up, which
                // needs it, and before user callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before any migration steps run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Describes the expected shape of containers column by column. The fourth argument
                // is the primary key position, so only id has 1 and every other column has 0.
                final HashMap<String, TableInfo.Column> _columnsContainers = new HashMap<String, TableInfo.Column>(9);
                _columnsContainers.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
                _columnsContainers.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsContainers.put("contents", new TableInfo.Column("contents", "TEXT", true, 0, null, 1));
                _columnsContainers.put("containers", new TableInfo.Column("containers", "TEXT", true, 0, null, 1));
                _columnsContainers.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, 1));
                _columnsContainers.put("sensor", new TableInfo.Column("sensor", "TEXT", false, 0, null, 1));
                _columnsContainers.put("packed", new TableInfo.Column("packed", "TEXT", false, 0, null, 1));
                _columnsContainers.put("loading", new TableInfo.Column("loading", "INTEGER", true, 0, null, 1));
                _columnsContainers.put("packingReady", new TableInfo.Column("packingReady", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContainers = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContainers = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoContainers = new TableInfo("containers", _columnsContainers, _foreignKeysContainers, _indicesContainers);
                // Reads the real table from the file. Any difference in columns, types,
                // nullability, keys or indices fails validation, and the message carries both
                // shapes.
                final TableInfo _existingContainers = TableInfo.read(_db, "containers");
                if (!_infoContainers.equals(_existingContainers)) {
                    return new RoomOpenHelper.ValidationResult(false, "containers(com.norvolin.transportation.data.entities.Container).\n"
                            + " Expected:\n" + _infoContainers + "\n"
                            + " Found:\n" + _existingContainers);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "82563ce99b2ff716647a86ebd4215b19", "909721f5cb90a13a777bed99b31ee879");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only containers is observed; no shadow tables or views are involved.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "containers");
    }

    @Override
    public void clearAllTables() {
        // Runs on the writable database and must not be called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `containers`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint pushes the deletion into the main
            // file. VACUUM then shrinks the file, but it cannot run inside a transaction, so it is
            // skipped while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ContainerDao containerDao() {
        // The unlocked read serves the common case, and the recheck under the lock ensures that
        // only one DAO is ever built.
        if (_containerDao != null) {
            return _containerDao;
        } else {
            synchronized(this) {
                if(_containerDao == null) {
                    _containerDao = new ContainerDao_Impl(this);
                }
                return _containerDao;
            }
        }
    }
}
