/*
 * Keeps queued REST requests in a single-table SQLite database and reads them back in the order
 * they were inserted. Each RestRequest field maps to one column, and the request's id is the key.
 * findAll rebuilds RestRequest objects from the rows, and deleteById removes one row by that id.
 */
package com.norvolin.android.core.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvolin.android.core.network.RestRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The request queue: REST requests waiting to be sent, kept in an SQLite table in the order they
 * were added.
 */
public class RequestQueueDAO {

    private static final String DATABASE_NAME = "request_queue.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "request_queue";
    private static final String ID = "id";
    private static final String METHOD = "method";
    private static final String BASE_URL = "base_url";
    private static final String ENDPOINT = "endpoint";
    private static final String BODY = "body";

    private final SQLiteOpenHelper openHelper;

    public RequestQueueDAO(final Context context) {
        // The helper keeps the application context rather than the one passed in. The database
        // file is opened lazily, on the first getReadableDatabase or getWritableDatabase call.
        this.openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created. Because id is the primary
                // key, a second request with the same id cannot be stored.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + ID + " TEXT PRIMARY KEY, "
                        + METHOD + " TEXT NOT NULL, "
                        + BASE_URL + " TEXT, "
                        + ENDPOINT + " TEXT NOT NULL, "
                        + BODY + " TEXT)");
            }

            // Empty: with version 1 there is nothing to migrate, and raising DATABASE_VERSION
            // would call this without changing the table.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insert(final RestRequest restRequest) {
        ContentValues values = new ContentValues();
        values.put(ID, restRequest.getId());
        values.put(METHOD, restRequest.getMethod());
        values.put(BASE_URL, restRequest.getBaseUrl());
        values.put(ENDPOINT, restRequest.getEndpoint());
        values.put(BODY, restRequest.getBody());
        // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, for example on a
        // duplicate id or a null method or endpoint. That result is not checked here, so such a
        // request is simply not queued.
        openHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All queued requests, oldest first.
     */
    public List<RestRequest> findAll() {
        ArrayList<RestRequest> requests = new ArrayList<>();
        // SQLite's implicit rowid grows with each insert, so ordering by it returns the oldest
        // request first. The cursor indexes below follow this projection's column order.
        Cursor cursor = openHelper.getReadableDatabase().query(TABLE,
                new String[]{ID, METHOD, BASE_URL, ENDPOINT, BODY}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                requests.add(new RestRequest(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            // Closed in finally so that a failed read does not leave the cursor open.
            cursor.close();
        }
        return requests;
    }

    public void deleteById(final String id) {
        // An id that matches no row deletes nothing and is not an error. The id is bound as a
        // parameter, not put into the SQL text.
        openHelper.getWritableDatabase().delete(TABLE, ID + " = ?", new String[]{id});
    }
}
