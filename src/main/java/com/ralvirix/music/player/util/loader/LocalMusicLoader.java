/*
 * Builds the song list from two MediaStore queries. The first maps album ids to art paths, and the
 * second reads the audio rows, turning each into a Music whose cover is looked up in that map.
 * Both cursors are closed in finally blocks, and a null cursor gives an empty result instead of an
 * error.
 */
package com.ralvirix.music.player.util.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device's audio from MediaStore.
 */
public class LocalMusicLoader {

    /**
     * The device's songs in title order. musicOnly keeps only the files MediaStore marks as music,
     * leaving out ringtones, alarms, notification sounds and recordings. A song's cover is its
     * album's art where MediaStore has one, else null.
     */
    public static ArrayList<Music> load(Context context, boolean musicOnly) {
        ArrayList<Music> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // Loaded first so that each song's cover is a map lookup instead of one query per song.
        // Albums without art are absent from the map, so their lookup gives null.
        Map<String, String> covers = loadAlbumArt(resolver);
        // Rows arrive sorted by title. The musicOnly selection is "is_music != 0"; a null
        // selection returns every audio row.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA},
                musicOnly ? MediaStore.Audio.Media.IS_MUSIC + " != 0" : null, null,
                MediaStore.Audio.Media.TITLE);
        // A provider that returns no cursor yields an empty list rather than an exception.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Arguments in the order id, title, artist, cover, path. For example, album_id "7"
                // with art "/sdcard/art7.jpg" gets that cover, while an album with no entry in the
                // map gets null.
                list.add(new Music(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                        covers.get(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws partway through the rows.
            cursor.close();
        }
        return list;
    }

    // album id -> album art file, for the albums that have art
    private static Map<String, String> loadAlbumArt(ContentResolver resolver) {
        Map<String, String> covers = new HashMap<>();
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, null);
        if (cursor == null) {
            return covers;
        }
        try {
            while (cursor.moveToNext()) {
                String art = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                // Rows with null art are skipped, so the map holds only albums that have art.
                if (art != null) {
                    covers.put(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)), art);
                }
            }
        } finally {
            cursor.close();
        }
        return covers;
    }
}
