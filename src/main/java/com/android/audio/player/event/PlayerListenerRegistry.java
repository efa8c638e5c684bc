/*
 * Callers reach the single registry through getInstance, add or drop observers with register and
 * unregister, and fire events through the notify methods. Every notify call copies the observer
 * list under the registry's lock, then calls each observer in registration order without holding
 * that lock. An observer added or removed during a callback therefore affects only the next event.
 */
package com.android.audio.player.event;

import com.android.audio.player.bean.Music;
import com.android.audio.player.observer.MusicObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every MusicObserver and hands each player event to all of them.
 */
public class PlayerListenerRegistry {

    private static PlayerListenerRegistry instance;
    /**
     * Guarded by this object's lock; the list order is the order in which observers are called.
     */
    private final List<MusicObserver> observers = new ArrayList<>();

    public static PlayerListenerRegistry getInstance() {
        // The outer check skips locking once the registry exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PlayerListenerRegistry.class) {
                if (instance == null) {
                    instance = new PlayerListenerRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void register(MusicObserver observer) {
        // A null observer is dropped, and one already present by equals is not added again, so
        // each observer gets each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(MusicObserver observer) {
        observers.remove(observer);
    }

    // a copy, so an observer may unregister while it is being called
    private synchronized List<MusicObserver> snapshot() {
        return new ArrayList<>(observers);
    }

    /**
     * The observers are raw MusicObserver, so passing a Music to onMusicChanged is an unchecked
     * call.
     */
    @SuppressWarnings("unchecked")
    public void notifyMusicChanged(Music music) {
        for (MusicObserver observer : snapshot()) {
            observer.onMusicChanged(music);
        }
    }

    public void notifyPlayStateChanged(String state) {
        for (MusicObserver observer : snapshot()) {
            observer.onPlayStateChanged(state);
        }
    }

    public void notifyTimeUpdate(long current, long duration) {
        for (MusicObserver observer : snapshot()) {
            observer.onTimeUpdate(current, duration);
        }
    }

    public void notifyAudioSessionChanged(int audioSessionId) {
        for (MusicObserver observer : snapshot()) {
            observer.onAudioSessionChanged(audioSessionId);
        }
    }

    public void notifyRefresh(String type) {
        for (MusicObserver observer : snapshot()) {
            observer.onRefresh(type);
        }
    }
}
