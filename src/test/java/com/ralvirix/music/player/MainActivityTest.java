/*
 * Robolectric tests for the main player screen, driving PlayerManager through its buttons and
 * public methods and then reading back the views, the saved preferences, the drawer and the
 * dialogs. Time is advanced only by draining the paused main looper with idle, so every progress
 * or fade assertion follows from the milliseconds passed to it. The play mode cycles cycle,
 * single, random and back to cycle, and each step is written to the "play_mode" preference, which
 * a later launch reads.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Moves the main looper clock forward by ms and runs everything that falls due, in place of
     * real time passing during playback.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // the drawer's animation moves only when a frame is drawn
    private static void frame(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            idle(50);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void controlsDriveThePlayerAndTheScreenFollows() {
        Songs.queue(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerManager player = PlayerManager.getInstance();

        activity.findViewById(R.id.play).performClick();
        // 2100 ms of playback rounds down to whole seconds, giving the "0:02" start time.
        idle(2100);
        assertEquals("_player_playing_", player.getPlayState());
        assertEquals("Title 0", text(activity, R.id.music_name));
        assertEquals("Singer 0", text(activity, R.id.singer_name));
        assertEquals("1:00", text(activity, R.id.duration));
        assertEquals("0:02", text(activity, R.id.start_time));

        SeekBar seekBar = activity.findViewById(R.id.seekbar_progress);
        // Seeking to 30000 ms shows 0:30. After one more second it may read 0:30 or 0:31, so only
        // the "0:3" prefix is checked.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1000);
        assertTrue(text(activity, R.id.start_time).startsWith("0:3"));

        activity.findViewById(R.id.play).performClick();
        idle(100);
        assertEquals("_player_paused_", player.getPlayState());
        assertFalse(activity.findViewById(R.id.play).isSelected());

        // With two songs, next from the last song wraps back to the first, and previous from the
        // first goes to the last. The selected play button afterwards shows that skipping resumes
        // playback after a pause.
        activity.onPlayNext(null);
        idle(100);
        assertEquals("Title 1", text(activity, R.id.music_name));
        assertEquals("2:00", text(activity, R.id.duration));
        activity.onPlayNext(null);
        assertEquals("Title 0", player.getCurrentMusic().getTitle());
        activity.onPlayPrevious(null);
        assertEquals("Title 1", player.getCurrentMusic().getTitle());
        assertTrue(activity.findViewById(R.id.play).isSelected());
    }

    private static String savedMode() {
        // The null default tells a missing value apart from any saved mode.
        return PreferenceUtil.getInstance().getString(RuntimeEnvironment.getApplication(), "play_mode", null);
    }

    @Test
    public void playModeCyclesAndIsRestored() {
        Songs.queue(2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.play_mode).performClick();
        assertEquals("_player_mode_single_", savedMode());
        activity.findViewById(R.id.play_mode).performClick();
        assertEquals("_player_mode_random_", savedMode());
        // The first activity is destroyed so the next launch has to rebuild the mode from the
        // preference. The drawable check confirms that the random icon was restored.
        controller.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView mode = again.findViewById(R.id.play_mode);
        assertEquals(R.drawable.play_mode_random_back, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals("_player_mode_cycle_", savedMode());
    }

    @Test
    public void aFinishedSongRepeatsInSingleModeAndMovesOnInCycle() {
        Songs.queue(2);
        View mode = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.play_mode);
        PlayerManager player = PlayerManager.getInstance();
        // One click from the default cycle mode selects single. The first song lasts one minute
        // ("1:00" above), so 61 s takes it past its end and single mode starts it again.
        mode.performClick();
        player.playIndex(0);
        idle(61000);
        assertEquals("Title 0", player.getCurrentMusic().getTitle());
        assertEquals("_player_playing_", player.getPlayState());
        // Two more clicks go through random to cycle, where the end of the song moves on to the
        // next one.
        mode.performClick();
        mode.performClick();
        idle(61000);
        assertEquals("Title 1", player.getCurrentMusic().getTitle());
    }

    @Test
    public void fadeRaisesTheVolumeOnPlayAndPausesOnlyAfterFadingOut() {
        Songs.queue(1);
        PlayerManager player = PlayerManager.getInstance();
        // A 1000 ms fade starts the volume at 0 and brings it to 1 by 1100 ms. On pause, playback
        // goes on while the volume fades: it is still playing at 500 ms and stopped, at volume 0,
        // by 1200 ms.
        player.setFadeTime(1000);
        player.playIndex(0);
        // The private mediaPlayer field is read by reflection, so renaming that field breaks this
        // test.
        android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0.01f);
        idle(1100);
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0.01f);
        player.pause();
        idle(500);
        assertTrue(mp.isPlaying());
        idle(700);
        assertFalse(mp.isPlaying());
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0.01f);
    }

    @Test
    public void drawerMoreSheetAndRatingOnSecondLaunchOnly() {
        Songs.queue(1);
        // With the stored count starting at 1, the first launch here opens no dialog, the next
        // launch shows one, and the launch after that adds none. After the third launch,
        // getLatestDialog still returns the dismissed dialog, which is not showing.
        PreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "count", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // Back toggles the drawer, and frame is needed because its animation only moves when the
        // window is drawn.
        activity.Back(null);
        frame(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.Back(null);
        frame(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        PlayerManager.getInstance().playIndex(0);
        // A song must be playing because the share text carries its title. Choosing share also
        // closes the sheet.
        activity.More(activity.findViewById(R.id.play));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Title 0"));
        assertFalse(sheet.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerRowsOpenTheirPagesAndTheLockSwitchIsSaved() {
        Songs.queue(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup navigation = activity.findViewById(R.id.navigation);
        // The drawer rows sit in the first child of the navigation view's last child, so these
        // indices follow the layout's order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) navigation.getChildAt(navigation.getChildCount() - 1)).getChildAt(0);
        // Each pair is a row index and the activity it must start. PrivacyActivity comes last so
        // that started holds its intent, whose "from" value of 0 is checked below.
        Object[][] opens = {{0, LocalMusicActivity.class}, {2, SettingDetailActivity.class}, {5, SettingDetailActivity.class},
                {6, com.android.audio.player.activity.EqualizerActivity.class}, {7, SearchActivity.class},
                {9, SettingActivity.class}, {8, PrivacyActivity.class}};
        Intent started = null;
        for (Object[] row : opens) {
            rows.getChildAt((Integer) row[0]).performClick();
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        assertEquals(0, started.getIntExtra("from", -1));
        // Row 1 opens a dialog instead of a page. Row 3 opens a dialog whose positive button
        // starts an ACTION_VIEW intent once the looper has run.
        rows.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rows.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(10);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        View lockSwitch = activity.findViewById(R.id.lockScreenSwitch);
        // The lock switch starts on. Row 4 turns it off and stores false, and the true default in
        // getBoolean shows that a value really was written.
        assertTrue(lockSwitch.isSelected());
        rows.getChildAt(4).performClick();
        assertFalse(lockSwitch.isSelected());
        assertFalse(PreferenceUtil.getInstance().getBoolean(activity, "_tag_lock_screen_", true));
    }
}
