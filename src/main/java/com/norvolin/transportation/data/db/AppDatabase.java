/*
 * Keeps one Room database per process, under the file name in DATABASE_NAME, and exposes its
 * container DAO. Companion.getDatabase builds the database lazily with double-checked locking.
 */
package com.norvolin.transportation.data.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "transportation-db";
    /**
     * Volatile, so that a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile AppDatabase INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract ContainerDao containerDao();

    public static final class Companion {
        private Companion() {
        }

        // Returns the shared database instance, building it on first use.
        public final AppDatabase getDatabase(Context context) {
            AppDatabase result = INSTANCE;
            if (result != null) {
                return result;
            }

            synchronized (this) {
                if (INSTANCE != null) {
                    return INSTANCE;
                }
                // The application context stops the singleton from holding on to a short-lived
                // context such as an activity.
                RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME);
                // When no migration path exists for a schema version change, the tables are
                // dropped and recreated and stored rows are lost.
                builder.fallbackToDestructiveMigration();
                INSTANCE = builder.build();
                return INSTANCE;
            }
        }
    }
}
