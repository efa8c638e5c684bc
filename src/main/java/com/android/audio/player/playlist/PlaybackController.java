/*
 * Each method opens its own Database helper, runs one insert or query, and closes the database in
 * a finally block, so no connection stays open between calls. Playlist names are unique, and a
 * song, keyed by music_id, appears at most once per playlist; repeated inserts are ignored rather
 * than raising errors. playlist_songs is tied to a playlist only by its name, so songs can be
 * stored under a name that has no playlists row. addToQueue is the one method that doesn't touch
 * the database.
 */
package com.android.audio.player.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.ResourceIds;
import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * The saved playlists, kept in the app's own SQLite database so that they last across launches,
 * and adding to the play queue. Favourites are the songs saved under the favourites name.
 */
public class PlaybackController {

    /**
     * Holds no state of its own; every call goes to the database.
     */
    private static PlaybackController instance;

    public static PlaybackController getInstance() {
        if (instance == null) {
            synchronized (PlaybackController.class) {
                if (instance == null) {
                    instance = new PlaybackController();
                }
            }
        }
        return instance;
    }

    public void createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        try {
            // Because name is UNIQUE, creating a name that already exists leaves the table
            // unchanged instead of throwing.
            db.insertWithOnConflict("playlists", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            db.close();
        }
    }

    public boolean hasPlaylist(Context context, String name) {
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        try {
            Cursor cursor = db.query("playlists", new String[]{"name"}, "name = ?", new String[]{name}, null, null, null);
            try {
                // moveToFirst is false on an empty cursor, so the result is whether any row
                // matched; cursor and database are closed on both paths.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    /** The created playlists, oldest first. */
    public ArrayList<PlaybackItem> getPlaylists(Context context) {
        ArrayList<PlaybackItem> items = new ArrayList<>();
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        try {
            // Sorting by the autoincrement _id gives creation order.
            Cursor cursor = db.query("playlists", new String[]{"name"}, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    items.add(new PlaybackItem(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return items;
    }

    /** The playlist's songs in the order they were added. */
    public ArrayList<Music> getPlaylistMusic(Context context, String name) {
        ArrayList<Music> songs = new ArrayList<>();
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        try {
            // The column order here fixes the indexes 0 to 4 read below; changing one without the
            // other mixes up the song fields.
            Cursor cursor = db.query("playlist_songs", new String[]{"music_id", "title", "singer", "cover", "path"},
                    "playlist = ?", new String[]{name}, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    songs.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return songs;
    }

    /** Adds the song at the end of the playlist, unless the playlist already holds it. */
    public void addToPlaylist(Context context, String name, Music music) {
        // The row is keyed by (playlist, music_id): a song whose id is already in the playlist
        // keeps its old row and position, even if its title or path now differ.
        ContentValues values = new ContentValues();
        values.put("playlist", name);
        values.put("music_id", music.getId());
        values.put("title", music.getTitle());
        values.put("singer", music.getSinger());
        values.put("cover", music.getCover());
        values.put("path", music.getPath());
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        try {
            db.insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            db.close();
        }
    }

    public ArrayList<Music> getFavourites(Context context) {
        // The favourite string resource's text is the key, so songs saved under one text can't be
        // found once that text changes.
        return getPlaylistMusic(context, context.getString(ResourceIds.StringRes.favourite));
    }

    /** Appends the song to the player's queue. */
    public void addToQueue(Context context, Music music) {
        // The song goes only into PlayerManager's in-memory queue, not into the database.
        PlayerManager.getInstance().getPlaylist().add(music);
    }

    private static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            // The helper keeps the application context rather than the caller's, with file
            // "playlists.db" at schema version 1.
            super(context.getApplicationContext(), "playlists.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE name is what makes createPlaylist's ignore-on-conflict skip duplicates.
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
            // UNIQUE (playlist, music_id) makes addToPlaylist skip repeats; SQLite treats NULLs as
            // distinct here, so songs with a null id can repeat.
            db.execSQL("CREATE TABLE playlist_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist TEXT NOT NULL,"
                    + " music_id TEXT, title TEXT, singer TEXT, cover TEXT, path TEXT, UNIQUE (playlist, music_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
