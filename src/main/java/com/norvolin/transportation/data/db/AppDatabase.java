package com.norvolin.transportation.data.db;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

public abstract class AppDatabase extends j_2 {
    private static final String DATABASE_NAME = "transportation-db";
    private static volatile AppDatabase INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract ContainerDao containerDao();

    public static final class Companion {
        private Companion() {
        }

        // Returns the shared database instance, building it on first use.
        public final AppDatabase getDatabase(Context context) {
            // Once built, the instance is returned without taking the lock. The field is volatile,
            // so this read sees a fully built database.
            AppDatabase result = INSTANCE;
            if (result != null) {
                return result;
            }

            synchronized (this) {
                // The application context is used so the database never keeps the caller's context
                // alive.
                j_2.a builder = i_2.a(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME);
                builder.c();
                INSTANCE = (AppDatabase) builder.b();
                return INSTANCE;
            }
        }
    }
}
