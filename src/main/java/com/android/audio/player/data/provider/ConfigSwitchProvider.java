/*
 * Answers every uri from one SQLite table: query, insert, update and delete ignore the uri's path,
 * using the uri only to notify observers and to build the uri of an inserted row. keyTitle is
 * UNIQUE and inserts use CONFLICT_REPLACE, which keeps one row per key. onCreate only makes the
 * helper, so the database file is opened on the first call that needs it.
 */
package com.android.audio.player.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The settings store behind content://com.android.audioplayer.content.provider/ConfigSwitch: one
 * SQLite table of (keyTitle, keyStatus) rows, one row per key. Every write notifies the uri.
 */
public class ConfigSwitchProvider extends ContentProvider {

    public static final String TABLE = "ConfigSwitch";
    public static final String KEY_TITLE = "keyTitle";
    public static final String KEY_STATUS = "keyStatus";

    /**
     * Set in onCreate; every query and write opens the database through it.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Database config_switch.db at version 1; the helper's onCreate runs once, when the file
        // is first made.
        dbHelper = new SQLiteOpenHelper(getContext(), "config_switch.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_TITLE + " TEXT UNIQUE, " + KEY_STATUS + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Selection, arguments and sort order pass straight through, with no grouping or having.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the same directory type for every uri, because every uri maps to the whole
        // table.
        return "vnd.android.cursor.dir/vnd.com.android.audioplayer." + TABLE;
    }

    /**
     * A row with the same keyTitle is replaced.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // With REPLACE, SQLite deletes the row that has the same keyTitle and inserts a new one,
        // so a rewritten key gets a new, higher _id.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            // -1 means the insert failed; observers are then not notified and null is returned.
            return null;
        }
        notifyChange(uri);
        // For example, a new row with id 7 gives the given uri with "/7" appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Observers are woken only when some row actually changed.
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    private void notifyChange(Uri uri) {
        // Passing a null observer excludes no one, so every observer of the uri is notified.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
