package com.norvolin.transportation.data.db;

import androidx.room.g_2;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    private volatile ContainerDao _containerDao;

    @Override
    protected d.n.a.c_2 createOpenHelper(androidx.room.a configuration) {
        final l _openCallback = new l(configuration, new l.a(1) {
            @Override
            public void createAllTables(d.n.a.b _db) {
                // Column types and NOT NULL flags here must match the column entries in
                // onValidateSchema, or a freshly created table fails validation.
                _db.b("CREATE TABLE IF NOT EXISTS `containers` (`code` TEXT, `id` INTEGER, `contents` TEXT NOT NULL, `containers` TEXT NOT NULL, `destination` TEXT, `sensor` TEXT, `packed` TEXT, `loading` INTEGER NOT NULL, `packingReady` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string given to the open callback below; the
                // two change together whenever the schema does.
                _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82563ce99b2ff716647a86ebd4215b19')");
            }

            @Override
            public void dropAllTables(d.n.a.b _db) {
                _db.b("DROP TABLE IF EXISTS `containers`");
                // mCallbacks is null when no callbacks were registered. Otherwise each one runs in
                // list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void onCreate(d.n.a.b _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onOpen(d.n.a.b _db) {
                // mDatabase is set before invalidation tracking starts and before callbacks run,
                // so all of them see the opened database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(d.n.a.b _db) {
                androidx.room.s.c_2.a(_db);
            }

            @Override
            protected l.b onValidateSchema(d.n.a.b _db) {
                // The capacity of 9 matches the nine columns of the table.
                final HashMap<String, androidx.room.s.g_2.a> _columnsContainers = new HashMap<String, androidx.room.s.g_2.a>(9);
                _columnsContainers.put("code", new androidx.room.s.g_2.a("code", "TEXT", false, 0, null, 1));
                // id is the only primary-key column (position 1) and is nullable. Every other
                // column has position 0.
                _columnsContainers.put("id", new androidx.room.s.g_2.a("id", "INTEGER", false, 1, null, 1));
                _columnsContainers.put("contents", new androidx.room.s.g_2.a("contents", "TEXT", true, 0, null, 1));
                _columnsContainers.put("containers", new androidx.room.s.g_2.a("containers", "TEXT", true, 0, null, 1));
                _columnsContainers.put("destination", new androidx.room.s.g_2.a("destination", "TEXT", false, 0, null, 1));
                _columnsContainers.put("sensor", new androidx.room.s.g_2.a("sensor", "TEXT", false, 0, null, 1));
                _columnsContainers.put("packed", new androidx.room.s.g_2.a("packed", "TEXT", false, 0, null, 1));
                _columnsContainers.put("loading", new androidx.room.s.g_2.a("loading", "INTEGER", true, 0, null, 1));
                _columnsContainers.put("packingReady", new androidx.room.s.g_2.a("packingReady", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.s.g_2.b> _foreignKeysContainers = new HashSet<androidx.room.s.g_2.b>(0);
                final HashSet<androidx.room.s.g_2.d_2> _indicesContainers = new HashSet<androidx.room.s.g_2.d_2>(0);
                final androidx.room.s.g_2 _infoContainers = new androidx.room.s.g_2("containers", _columnsContainers, _foreignKeysContainers, _indicesContainers);
                final androidx.room.s.g_2 _existingContainers = androidx.room.s.g_2.a(_db, "containers");
                // Any difference in columns, foreign keys or indices fails the open. The message
                // lists the expected and found table info side by side.
                if (!_infoContainers.equals(_existingContainers)) {
                    return new l.b(false, "containers(com.norvolin.transportation.data.entities.Container).\n"
                            + " Expected:\n" + _infoContainers + "\n"
                            + " Found:\n" + _existingContainers);
                }
                return new l.b(true, null);
            }

            @Override
            public void onPostMigrate(d.n.a.b _db) {
            }
        }, "82563ce99b2ff716647a86ebd4215b19", "909721f5cb90a13a777bed99b31ee879");
        final d.n.a.c_2.b _sqliteConfig = d.n.a.c_2.b.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        final d.n.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected g_2 createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // containers is the only table tracked. There are no shadow tables and no views.
        return new g_2(this, _shadowTablesMap, _viewTables, "containers");
    }

    @Override
    public void clearAllTables() {
        // Deleting every row blocks, so this must not run on the main thread.
        super.assertNotMainThread();
        final d.n.a.b _db = super.getOpenHelper().a();
        try {
            super.beginTransaction();
            _db.b("DELETE FROM `containers`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the checkpoint and VACUUM, because SQLite rejects
            // VACUUM inside a transaction. Being in finally, both steps run even when the delete
            // throws.
            super.endTransaction();
            _db.d("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.s()) {
                _db.b("VACUUM");
            }
        }
    }

    @Override
    public ContainerDao containerDao() {
        // The DAO is created lazily. The second null check under the lock means at most one
        // instance is ever built.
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
