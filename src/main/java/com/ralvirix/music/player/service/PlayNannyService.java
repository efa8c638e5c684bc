/*
 * Ties app-wide playback helpers together while the service runs. onCreate registers a content
 * observer on the ConfigSwitch table, sets up the headset listener, reads the headset switch and
 * fade time, and touches the three effect controllers. It also registers for player events and
 * screen-off broadcasts; onDestroy releases each of these registrations. A settings change
 * re-reads both values and pushes the fade time to PlayerManager. Player events are posted to the
 * main-thread handler, which shows or updates the notification through NotificationController, and
 * headset buttons drive PlayerManager only while the headset switch is on.
 */
package com.ralvirix.music.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerController;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.data.provider.ConfigProviderHelper;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.PreferenceUtil;
import com.ralvirix.music.player.LockScreenActivity;
import com.ralvirix.music.player.effect.HeadSet;
import com.ralvirix.music.player.notification.NotificationController;

public class PlayNannyService extends Service {

    /**
     * Created along with the service, so it runs on the main thread. The settings observer and the
     * notification updates both go through it.
     */
    private Handler handler = new Handler();
    private ConfigProviderHelper settingsProvider = null;
    private boolean headsetEnabled = true;
    /**
     * onCreate replaces the 2000 default with the stored value, which is 0 when nothing is stored.
     */
    private long fadeTime = 2000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerSettingsObserver();
        registerHeadset();

        // Read after the observer is registered, so a change that arrives in between still
        // triggers a re-read.
        headsetEnabled = readHeadsetEnabled();
        fadeTime = readFadeTime();
        PlayerManager.getInstance().setFadeTime(fadeTime);
        // the effects follow the player's audio session from now on, with the saved settings
        EqualizerController.getInstance();
        BassBoostController.getInstance();
        VirtualizerController.getInstance();

        PlayerListenerRegistry.getInstance().register(playerListener);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSettingsObserver();
        unregisterHeadset();
        // Each receiver, observer and listener registered in onCreate is released here.
        // settingsProvider is cleared so that a later read builds a new helper.
        unregisterReceiver(screenOffReceiver);
        settingsProvider = null;

        PlayerListenerRegistry.getInstance().unregister(playerListener);
        playerListener = null;
    }

    /**
     * Backed by the handler, so onChange runs on the main thread. Any change under ConfigSwitch
     * re-reads both settings, whichever key changed.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // 耳机开关是否可用
            headsetEnabled = readHeadsetEnabled();
            // 获取淡入淡出的时间
            fadeTime = readFadeTime();
            PlayerManager.getInstance().setFadeTime(fadeTime);
        }
    };

    /**
     * Opens the lock screen when the screen turns off while a song is loaded and the lock-screen
     * switch (saved by MainActivity's drawer, default on) is on.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerManager.getInstance().getCurrentMusic() != null
                    && PreferenceUtil.getInstance().getBoolean(context, "_tag_lock_screen_", true)) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context such as this service.
                startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    private HeadSet.ButtonListener headsetListener = new HeadSet.ButtonListener() {
        @Override
        public void onPlayPause() {
            try {
                // With the headset switch off, every button is ignored. The stopped state restarts
                // playback through previous(), and a state other than the three named does
                // nothing.
                if (headsetEnabled) {
                    String playing = PlayerManager.getInstance().getPlayState();
                    if (playing.equals("_player_playing_")) {
                        PlayerManager.getInstance().pause();
                    } else if (playing.equals("_player_paused_")) {
                        PlayerManager.getInstance().resume();
                    } else if (playing.equals("_player_stopped_")) {
                        PlayerManager.getInstance().previous();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNext() {
            try {
                if (headsetEnabled) {
                    PlayerManager.getInstance().next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPrevious() {
            try {
                if (headsetEnabled) {
                    PlayerManager.getInstance().previous();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void registerSettingsObserver() {
        ContentResolver cr = getContentResolver();
        cr.registerContentObserver(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
                true, settingsObserver);
    }

    private void unregisterSettingsObserver() {
        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(settingsObserver);
    }

    private boolean readHeadsetEnabled() {
        if (settingsProvider == null) settingsProvider = new ConfigProviderHelper(this);
        String value = settingsProvider.queryString(
                Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), new String[]{
                "keyStatus"
        }, "keyTitle=?", new String[]{
                "_setting_headset_"
        }, null);
        // Null or empty counts as enabled. Only the exact string "0" turns the headset buttons
        // off, so "1" or any other text leaves them on.
        if (value == null) {
            return true;
        }
        if (value.length() == 0) {
            return true;
        }
        return !value.equals("0");
    }

    private long readFadeTime() {
        if (settingsProvider == null) settingsProvider = new ConfigProviderHelper(this);
        String value = settingsProvider.queryString(
                Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), new String[]{
                "keyStatus"
        }, "keyTitle=?", new String[]{
                "_setting_fade_current_time_"
        }, null);
        // Missing or empty means no fade (0). Otherwise the text is parsed as a long, e.g. "1500"
        // gives 1500, and non-numeric text throws NumberFormatException to the caller.
        if (value == null) {
            return 0;
        }
        if (value.length() == 0) {
            return 0;
        }
        return Long.parseLong(value);
    }

    private void registerHeadset() {
        try {
            // Unregistering first clears any earlier registration of the same component before the
            // listener is set and the receiver is registered again.
            HeadSet.getInstance().unregisterButtonReceiver(this);
            HeadSet.getInstance().setListener(headsetListener);
            HeadSet.getInstance().registerButtonReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterHeadset() {
        try {
            HeadSet.getInstance().unregisterButtonReceiver(this);
            HeadSet.getInstance().clearListener();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private MusicObserver<Music> playerListener = new MusicObserver<Music>() {
        @Override
        public void onAudioSessionChanged(int audioSessionId) {

        }

        @Override
        public void onMusicChanged(Music music) {
            // Each song change shows or refreshes the notification with the new song.
            postNotification(music);
        }

        @Override
        public void onPlayStateChanged(final String state) {
            // Posting moves the notification work onto the main-thread handler, whatever thread
            // calls this.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationController.getInstance().updatePlayState(state);
                }
            });
        }

        public void postNotification(final Music music) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationController.getInstance().showNotification(PlayNannyService.this, music);
                }
            });
        }

        @Override
        public void onTimeUpdate(long current, long duration) {

        }
    };
}
