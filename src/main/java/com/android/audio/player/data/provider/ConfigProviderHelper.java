/*
 * Wraps a ContentResolver for the settings provider: it turns each entry of a key-to-status map
 * into a row, and reads back the status column of a single row. Callers pass the uri and the
 * selection; the helper names only the two columns, which come from ConfigSwitchProvider.
 */
package com.android.audio.player.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

/**
 * Reads and writes the settings rows (keyTitle, keyStatus) of ConfigSwitchProvider.
 */
public class ConfigProviderHelper {

    /**
     * Taken from the Context given to the constructor.
     */
    private final ContentResolver resolver;

    public ConfigProviderHelper(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Returns the keyStatus of the first matching row, or null when no row matches.
     */
    public String queryString(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // A resolver can return a null cursor, for example when no provider answers the uri; that
        // is reported as null, the same as no match.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row counts, so the caller's sortOrder decides which row wins; a
            // projection without keyStatus makes getColumnIndexOrThrow throw.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(ConfigSwitchProvider.KEY_STATUS));
            }
            return null;
        } finally {
            // The cursor is closed on every path, including when getString throws.
            cursor.close();
        }
    }

    /**
     * Writes one row for each entry: the key as keyTitle, the value as keyStatus.
     */
    public void insert(Uri uri, Map<String, String> config) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            // The provider's insert replaces a row with the same keyTitle, so inserting an
            // existing key overwrites its status; an empty map writes nothing.
            resolver.insert(uri, row(entry));
        }
    }

    /**
     * Updates the rows that match where; an entry that matches no row is inserted instead.
     */
    public void update(Uri uri, Map<String, String> config, String where, String[] whereArgs) {
        for (Map.Entry<String, String> entry : config.entrySet()) {
            ContentValues values = row(entry);
            // The same where and whereArgs go with every entry; when update reports 0 rows, for
            // example on the first save of a key, the values are inserted instead.
            if (resolver.update(uri, values, where, whereArgs) == 0) {
                resolver.insert(uri, values);
            }
        }
    }

    private static ContentValues row(Map.Entry<String, String> entry) {
        ContentValues values = new ContentValues();
        values.put(ConfigSwitchProvider.KEY_TITLE, entry.getKey());
        values.put(ConfigSwitchProvider.KEY_STATUS, entry.getValue());
        return values;
    }
}
