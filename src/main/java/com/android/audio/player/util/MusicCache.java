/*
 * Holds one shared reference to a song list, not a copy, so changes to the list are seen by every
 * reader. getAll and getMusicList return the same reference, and both give null before
 * setMusicList and after clear.
 */
package com.android.audio.player.util;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * Hands a song list from one screen to the next: the library keeps the device's songs here for
 * search, and a list screen reads the songs it is opened on.
 */
public class MusicCache {

    private static MusicCache instance;
    /**
     * Volatile so a list set on one thread is seen by readers on another.
     */
    private volatile ArrayList<Music> musicList;

    public static MusicCache getInstance() {
        if (instance == null) {
            synchronized (MusicCache.class) {
                if (instance == null) {
                    instance = new MusicCache();
                }
            }
        }
        return instance;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    public ArrayList<Music> getAll() {
        return musicList;
    }

    public ArrayList<Music> getMusicList() {
        return musicList;
    }

    public void clear() {
        musicList = null;
    }
}
