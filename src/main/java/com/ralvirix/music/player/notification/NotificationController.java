/*
 * Keeps at most one NotificationPanel for the whole app and forwards show, play-state and cancel
 * calls to it.
 */
package com.ralvirix.music.player.notification;

import android.content.Context;

import com.android.audio.player.bean.Music;

public class NotificationController {

    private static NotificationController instance;

    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    private NotificationPanel panel = null;

    private NotificationController() {

    }

    public void showNotification(Context context, Music music) {
        // The panel is created on the first show after start or cancel. Until then, updatePlayState and
        // cancelNotification do nothing.
        if (panel == null) {
            panel = new NotificationPanel();
        }
        panel.updateNotification(context, music);
    }

    public void updatePlayState(String state) {
        if (panel == null) return;
        panel.updatePlayState(state);
    }

    public void cancelNotification() {
        if (panel == null) return;
        panel.cancel();
        // Dropping the panel after cancel means the next showNotification builds a fresh one,
        // which creates the notification and binds its button actions again.
        panel = null;
    }
}
