/*
 * Carries out the notification's button clicks, chosen by the intent action set in
 * NotificationPanel: it toggles playback, skips to the next song, or pauses and removes the
 * notification.
 */
package com.ralvirix.music.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.audio.player.PlayerManager;

public class NotificationReceiver extends BroadcastReceiver {

    public NotificationReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.ralvirix.music.player.update.state")) {
            // 播放状态发生变化
            String playing = PlayerManager.getInstance().getPlayState();
            // Any state other than playing, such as paused or stopped, leads to resume.
            if (playing.equals("_player_playing_")) {
                PlayerManager.getInstance().pause();
            } else {
                PlayerManager.getInstance().resume();
            }
        } else if (action.equals("com.ralvirix.music.player.next")) {
            // 播放下一首歌曲
            PlayerManager.getInstance().next();
        } else if (action.equals("com.ralvirix.music.player.cancel")) {
            // 取消 删除通知
            PlayerManager.getInstance().pause();
            // The controller also drops its panel, so the next song change builds the notification
            // anew.
            NotificationController.getInstance().cancelNotification();
        }
    }
}
