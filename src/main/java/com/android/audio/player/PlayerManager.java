/*
 * Plays a queue of Music one song at a time, with all timed work posted to a Handler on the main
 * looper. playIndex builds a fresh MediaPlayer for each song, prepares it synchronously and starts
 * it through startWithFade, and that player's completion callback moves on according to the play
 * mode. playState holds the playback state and is broadcast through the registry, along with
 * session, song, queue and time changes; progress and duration also go into PlaybackState's static
 * fields. Two runnables share the handler, one stepping the volume for fades and one polling the
 * position once a second, and every method that swaps or pauses the player removes them first.
 */
package com.android.audio.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.state.PlaybackState;

import java.util.ArrayList;
import java.util.Random;

/**
 * The player: a queue of songs played one at a time by a MediaPlayer. Each song gets a new
 * MediaPlayer, and so a new audio session, which the registry reports with the other changes.
 */
public class PlayerManager {

    /**
     * State values are compared with equals and reach listeners only through setPlayState.
     */
    private static final String PLAYING = "_player_playing_";
    private static final String PAUSED = "_player_paused_";
    private static final String STOPPED = "_player_stopped_";
    /**
     * A fade takes this many volume steps, each fadeTime / FADE_STEPS ms apart, so a fade time of
     * 1000 gives a step every 100 ms.
     */
    private static final int FADE_STEPS = 10;

    /**
     * Created on the first getInstance call.
     */
    private static PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Always holds a player: the constructor's player has no data source but still gives a session
     * id before the first song, and playIndex replaces it for each song.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The queue's own copy, made in playList; getPlaylist hands out this live list.
     */
    private ArrayList<Music> playlist = new ArrayList<>();
    /**
     * -1 when no song is selected.
     */
    private int index = -1;
    private String playMode = "_player_mode_cycle_";
    private String playState = STOPPED;
    private long fadeTime = 0;
    private int fadeStep = 0;

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    private PlayerManager() {
        mediaPlayer = new MediaPlayer();
    }

    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    /** Replaces the queue with a copy of the list; the song playing goes on until another starts. */
    public void playList(ArrayList<Music> list) {
        // Copying means later changes to the caller's list leave the queue alone; a null list
        // gives an empty queue.
        playlist = list == null ? new ArrayList<Music>() : new ArrayList<>(list);
        // An index still in range is kept as a position, so it may now point at a different song;
        // with index 5 and a new list of 3 it becomes -1, and next() then starts at 0.
        if (index >= playlist.size()) {
            index = -1;
        }
        PlayerListenerRegistry.getInstance().notifyRefresh("_current_playlist_");
    }

    /** Starts the song at that position of the queue on a new MediaPlayer. */
    public void playIndex(int position) {
        // An out-of-range position changes nothing, not even the state.
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        index = position;
        Music music = playlist.get(position);
        // Releasing first drops the callbacks queued for the old player and frees it, along with
        // its completion listener.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSongFinished();
            }
        });
        // The new session id goes out as soon as the player exists, so listeners such as the
        // effect controllers can build their effects on it.
        PlayerListenerRegistry.getInstance().notifyAudioSessionChanged(mediaPlayer.getAudioSessionId());
        PlayerListenerRegistry.getInstance().notifyMusicChanged(music);
        try {
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed prepare the state becomes STOPPED, but index already points at this
            // song, so play() retries the same one.
            setPlayState(STOPPED);
            return;
        }
        PlaybackState.progress = 0;
        PlaybackState.duration = mediaPlayer.getDuration();
        startWithFade();
    }

    /** Resumes a paused song, or starts the queue when nothing is loaded. */
    public void play() {
        if (PAUSED.equals(playState)) {
            resume();
        } else if (STOPPED.equals(playState)) {
            // A stopped player restarts at the selected song, or at 0 when none is selected; while
            // PLAYING this does nothing.
            playIndex(index < 0 ? 0 : index);
        }
    }

    public void resume() {
        if (index < 0) {
            play();
            return;
        }
        if (!PLAYING.equals(playState)) {
            startWithFade();
        }
    }

    /** Pauses at once, or after the volume has faded out over the fade time. */
    public void pause() {
        if (!PLAYING.equals(playState)) {
            return;
        }
        // The state changes at once, even while a fade-out is still running, so a resume during
        // the fade goes to startWithFade, which cancels the fade.
        setPlayState(PAUSED);
        handler.removeCallbacks(fadeRunnable);
        handler.removeCallbacks(progressRunnable);
        // With a fade, fadeRunnable runs at once: the volume goes 0.9, 0.8 … 0, and the player
        // pauses on the tenth step.
        if (fadeTime <= 0) {
            pausePlayer();
        } else {
            fadeStep = FADE_STEPS;
            handler.post(fadeRunnable);
        }
    }

    public void next() {
        if (playlist.isEmpty()) {
            return;
        }
        if ("_player_mode_random_".equals(playMode)) {
            // Random mode may pick the song that is already playing.
            playIndex(random.nextInt(playlist.size()));
        } else {
            // Wraps around: index 2 of 3 gives 0, and -1 gives 0.
            playIndex((index + 1) % playlist.size());
        }
    }

    public void previous() {
        if (playlist.isEmpty()) {
            return;
        }
        if ("_player_mode_random_".equals(playMode)) {
            playIndex(random.nextInt(playlist.size()));
        } else {
            // Index 0, or -1 with nothing selected, goes to the last song.
            playIndex(index <= 0 ? playlist.size() - 1 : index - 1);
        }
    }

    public void seekTo(int ms) {
        if (index < 0) {
            return;
        }
        try {
            mediaPlayer.seekTo(ms);
            // progress changes only when the player accepted the seek.
            PlaybackState.progress = ms;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** "_player_mode_cycle_", "_player_mode_single_" or "_player_mode_random_". */
    public void setPlayMode(String mode) {
        // Any value other than the single or random one behaves as cycle, since next() and
        // onSongFinished test only those two.
        playMode = mode;
    }

    public String getPlayState() {
        return playState;
    }

    public Music getCurrentMusic() {
        return index < 0 || index >= playlist.size() ? null : playlist.get(index);
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /** Fade in and out time in ms; 0 plays and pauses at once. */
    public void setFadeTime(long fadeTime) {
        this.fadeTime = fadeTime;
    }

    // a finished song: single mode plays it again, the others go on as next() does
    private void onSongFinished() {
        if ("_player_mode_single_".equals(playMode)) {
            // Restarts the same song on a new player, and so on a new audio session.
            playIndex(index);
        } else {
            next();
        }
    }

    private void startWithFade() {
        // Cancels a pending fade step, so that a fade-out under way can't pause the player that is
        // starting now.
        handler.removeCallbacks(fadeRunnable);
        fadeStep = fadeTime > 0 ? -FADE_STEPS : 0;
        // The volume is set on every start because a faded pause leaves it at 0; without this, a
        // resume with fadeTime 0 would be silent.
        setVolume(fadeTime > 0 ? 0f : 1f);
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // If start fails, the state stays as it was and neither loop is posted.
            return;
        }
        setPlayState(PLAYING);
        if (fadeStep != 0) {
            handler.post(fadeRunnable);
        }
        // Removing before posting keeps exactly one progress loop running.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void pausePlayer() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(fadeRunnable);
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
    }

    private void setVolume(float volume) {
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void setPlayState(String state) {
        playState = state;
        PlayerListenerRegistry.getInstance().notifyPlayStateChanged(state);
    }

    // fadeStep counts up from -FADE_STEPS to 0 while fading in, and down from FADE_STEPS to 0
    // while fading out, which pauses the player at the end
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (fadeStep < 0) {
                fadeStep++;
                // Fade-in from fadeStep -10: the first run gives -9 and volume 0.1, and the tenth
                // gives 0 and volume 1.0.
                setVolume(1f + (float) fadeStep / FADE_STEPS);
            } else if (fadeStep > 0) {
                fadeStep--;
                setVolume((float) fadeStep / FADE_STEPS);
                if (fadeStep == 0) {
                    pausePlayer();
                }
            }
            if (fadeStep != 0) {
                // For example, a fadeTime of 2000 repeats every 200 ms; at step 0 the loop ends.
                handler.postDelayed(this, fadeTime / FADE_STEPS);
            }
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once playback leaves PLAYING; startWithFade posts it again.
            if (!PLAYING.equals(playState)) {
                return;
            }
            try {
                PlaybackState.progress = mediaPlayer.getCurrentPosition();
                PlaybackState.duration = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                return;
            }
            PlayerListenerRegistry.getInstance().notifyTimeUpdate(PlaybackState.progress, PlaybackState.duration);
            handler.postDelayed(this, 1000);
        }
    };
}
