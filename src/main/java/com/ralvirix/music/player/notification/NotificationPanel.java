/*
 * Builds and refreshes one ongoing notification with a custom layout showing the song's title,
 * singer, cover and play-state icon. The first updateNotification creates the manager, channel and
 * builder and binds the click actions. Later calls rebind only the song views on the same content
 * view and post again under id 101. updatePlayState swaps just the play icon, and cancel removes
 * notification 101.
 */
package com.ralvirix.music.player.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.ralvirix.music.player.MainActivity;
import com.ralvirix.music.player.R;

import java.io.File;

public class NotificationPanel {

    private NotificationManager manager = null;
    private NotificationCompat.Builder builder = null;

    /**
     * Does nothing before the first notification, because manager is only set in
     * createNotification.
     */
    public void cancel() {
        if (manager != null) {
            manager.cancel(101);
        }
    }

    private void createNotification(Context context, Music music) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Channels exist only from Android O on; the builder below posts to this same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("12345", "通知", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        builder = new NotificationCompat.Builder(context, "12345");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Ongoing, so the user cannot swipe it away; it is removed through cancel.
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setCustomContentView(remoteViews);

        // With no song, the layout is posted without texts, cover or click actions.
        if (music != null) {
            bindMusicViews(context, remoteViews, music);
            bindActions(context, remoteViews);
        }

        manager.notify(101, builder.build());
    }

    public void updateNotification(Context context, Music music) {
        if (builder == null) {
            createNotification(context, music);
        } else {
            // Reuses the content view already set on the builder, so the click actions bound at
            // creation stay in place and only the texts, icons and cover change.
            RemoteViews remoteViews = builder.getContentView();
            bindMusicViews(context, remoteViews, music);
            manager.notify(101, builder.build());
        }
    }

    private void bindMusicViews(Context context, RemoteViews remoteViews, Music music) {
        remoteViews.setTextViewText(R.id.title, music.getTitle());
        remoteViews.setTextViewText(R.id.subtitle, music.getSinger());
        String playState = PlayerManager.getInstance().getPlayState();
        // Shows notification_play while playing and notification_pause in every other state, the
        // same rule updatePlayState applies.
        if (playState.equals("_player_playing_")) {
            remoteViews.setImageViewResource(R.id.play_state, R.mipmap.notification_play);
        } else {
            remoteViews.setImageViewResource(R.id.play_state, R.mipmap.notification_pause);
        }
        try {
            // A null cover path makes new File throw inside fileExists, which then returns false,
            // so the default home_ic5_music image is shown. Any other exception here also falls
            // back to that image.
            boolean exist = fileExists(music.getCover());
            if (exist) {
                remoteViews.setImageViewUri(R.id.cover, Uri.parse(music.getCover()));
            } else {
                remoteViews.setImageViewResource(R.id.cover, R.mipmap.home_ic5_music);
            }
        } catch (Exception e) {
            remoteViews.setImageViewResource(R.id.cover, R.mipmap.home_ic5_music);
        }
    }

    private boolean fileExists(String filePath) {
        boolean flag = false;
        try {
            File f = new File(filePath);
            flag = f.exists();
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    private void bindActions(Context context, RemoteViews remoteViews) {
        // 整个布局 跳转到 MainActivity
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rootView, contentIntent);


        // 播放暂停 播放状态的改变
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.ralvirix.music.player.update.state");
        // Each PendingIntent has its own request code and action, so FLAG_UPDATE_CURRENT refreshes
        // only its own earlier version. The actions match the strings NotificationReceiver checks.
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_state, pi);

        // 播放下一首
        intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.ralvirix.music.player.next");
        pi = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_next, pi);

        // 播放取消
        intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.ralvirix.music.player.cancel");
        pi = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.cancel, pi);
    }

    public void updatePlayState(String state) {
        if (state == null) return;
        try {
            // Exceptions, such as a call before any builder exists, are printed and dropped, and
            // the notification stays as it was.
            RemoteViews remoteViews = builder.getContentView();
            if (state.equals("_player_playing_")) {
                remoteViews.setImageViewResource(R.id.play_state, R.mipmap.notification_play);
            } else {
                remoteViews.setImageViewResource(R.id.play_state, R.mipmap.notification_pause);
            }
            manager.notify(101, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
