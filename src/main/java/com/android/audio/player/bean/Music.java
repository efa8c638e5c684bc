/*
 * An immutable song record: the constructor sets all five strings once and there are only getters.
 * PlayerManager passes path to MediaPlayer.setDataSource and sends the whole object to listeners
 * when the song changes.
 */
package com.android.audio.player.bean;

/**
 * One song: its id, title, singer, cover (a file path or uri string) and the path the player plays.
 */
public class Music {
    private String id;
    private String title;
    private String singer;
    private String cover;
    private String path;

    public Music(String id, String title, String singer, String cover, String path) {
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.cover = cover;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }
}
