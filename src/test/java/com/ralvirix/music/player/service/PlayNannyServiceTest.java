/*
 * Robolectric tests of PlayNannyService's jobs: the song notification and its buttons, headset
 * presses, the lock screen on screen-off, and the sleep timer. Each test starts from a fresh
 * three-song queue and a newly created service. The tests reach the service only through the
 * player, the NotificationReceiver and HeadSet receivers, system broadcasts and MainActivity's
 * timer dialog. After each step they idle the main looper so posted work runs before the play
 * state, notification 101, started activities or preferences are checked.
 */
package com.ralvirix.music.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.util.PreferenceUtil;
import com.ralvirix.music.player.LockScreenActivity;
import com.ralvirix.music.player.MainActivity;
import com.ralvirix.music.player.R;
import com.ralvirix.music.player.Songs;
import com.ralvirix.music.player.effect.HeadSet;
import com.ralvirix.music.player.notification.NotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The service's jobs: notification, its buttons, headset presses, the lock screen, the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayNannyServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The queue comes first because it replaces the PlayerManager instance, and the service is
        // then created while the new one is in place.
        Songs.queue(3);
        // Only onCreate runs; the service is neither started nor bound.
        Robolectric.buildService(PlayNannyService.class).create();
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task due by then, which
     * lets the timer test skip whole minutes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aSongChangePostsTheNotificationAndItsButtonsAct() {
        PlayerManager player = PlayerManager.getInstance();
        player.playIndex(1);
        idle(10);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 101; the cancel step expects null for that id until
        // a later song change.
        android.app.Notification notification = shadowOf(manager).getNotification(101);
        FrameLayout shown = new FrameLayout(app);
        // The RemoteViews are inflated into a real view tree so the title and subtitle texts can
        // be read.
        shown.addView(notification.contentView.apply(app, shown));
        assertEquals("Title 1", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Singer 1", ((TextView) shown.findViewById(R.id.subtitle)).getText().toString());

        NotificationReceiver receiver = new NotificationReceiver();
        // The update.state action toggles play state: the first intent pauses and the second plays
        // again.
        receiver.onReceive(app, new Intent("com.ralvirix.music.player.update.state"));
        assertEquals("_player_paused_", player.getPlayState());
        receiver.onReceive(app, new Intent("com.ralvirix.music.player.update.state"));
        assertEquals("_player_playing_", player.getPlayState());
        // Next moves from index 1 to index 2, so the title becomes "Title 2".
        receiver.onReceive(app, new Intent("com.ralvirix.music.player.next"));
        assertEquals("Title 2", player.getCurrentMusic().getTitle());
        idle(10);
        // Cancel pauses the song, and after idling, notification 101 is gone.
        receiver.onReceive(app, new Intent("com.ralvirix.music.player.cancel"));
        assertEquals("_player_paused_", player.getPlayState());
        idle(10);
        assertNull(shadowOf(manager).getNotification(101));
        // A later song change posts the notification again.
        player.next();
        idle(10);
        assertNotNull(shadowOf(manager).getNotification(101));
    }

    private static void press(int keyCode) {
        // Only an ACTION_UP event is sent for each press.
        new HeadSet().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    private static void waitForHeadsetWindow() throws InterruptedException {
        // the press counter's timer runs on a real thread, then hands on to the main looper
        Thread.sleep(1300);
        // A short idle then runs the action that the timer handed on.
        idle(10);
    }

    @Test
    public void headsetPressesPlayPauseSkipAndGoBack() throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        player.playIndex(0);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitForHeadsetWindow();
        // One press toggles play: the playing song is paused.
        assertEquals("_player_paused_", player.getPlayState());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitForHeadsetWindow();
        // Two presses inside one window skip from "Title 0" to "Title 1".
        assertEquals("Title 1", player.getCurrentMusic().getTitle());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitForHeadsetWindow();
        // Three presses inside one window go back from "Title 1" to "Title 0".
        assertEquals("Title 0", player.getCurrentMusic().getTitle());
        // A media-next key needs no wait for the window; a short idle is enough.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        idle(10);
        assertEquals("Title 1", player.getCurrentMusic().getTitle());
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWithTheSwitchOn() {
        PlayerManager.getInstance().playIndex(0);
        // With the lock-screen preference untouched, a screen-off broadcast while a song plays
        // starts LockScreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());

        PreferenceUtil.getInstance().put(app, "_tag_lock_screen_", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // getNextStartedActivity removes what it returns, so the first lock screen is already
        // gone; null here means screen-off started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSleepTimerPausesWhenItRunsOutAndCancelStopsIt() {
        PlayerManager player = PlayerManager.getInstance();
        player.playIndex(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the timer dialog; the view argument is not needed for this.
        activity.onNavigationTimer(null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 1 chooses 15 minutes, stored as the string "15".
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("15", PreferenceUtil.getInstance().getString(app, "_tag_timer_", null));
        // At 14 minutes the song still plays; 61 more seconds take it past 15 minutes, when it
        // pauses and the stored timer goes back to "0".
        idle(14 * 60 * 1000);
        assertEquals("_player_playing_", player.getPlayState());
        idle(61 * 1000);
        assertEquals("_player_paused_", player.getPlayState());
        assertEquals("0", PreferenceUtil.getInstance().getString(app, "_tag_timer_", null));

        player.play();
        activity.onNavigationTimer(null);
        dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        // A second dialog is opened to replace the pending 15-minute timer.
        activity.onNavigationTimer(null);
        dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 0 cancels it, so after 16 minutes the song still plays.
        dialog.getListView().performItemClick(null, 0, 0);
        idle(16 * 60 * 1000);
        assertTrue(player.getPlayState().equals("_player_playing_"));
    }
}
