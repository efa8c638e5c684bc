/*
 * Robolectric tests for SettingDetailActivity, which picks its page from the "_page_type_" extra:
 * rescan, fade, headset or about. A missing extra closes the page. Rescan runs off the main
 * thread, so waitForText polls while draining the looper. The fade and headset tests write to the
 * config provider and run PlayNannyService so that the settings reach the shared PlayerManager,
 * and they reset that singleton when they finish.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.data.provider.ConfigProviderHelper;
import com.ralvirix.music.player.effect.HeadSet;
import com.ralvirix.music.player.service.PlayNannyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingDetailActivityTest {

    private static final Uri CONFIG = Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch");

    private static SettingDetailActivity open(String page) {
        return Robolectric.buildActivity(SettingDetailActivity.class,
                new Intent().putExtra("_page_type_", page)).setup().get();
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about five seconds, draining the looper each round
     * so the scan's posted updates appear. It ends with an assert so a timeout reports the
     * expected and actual text.
     */
    private static void waitForText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void rescanFindsAudioFilesAndStartsAgain() throws Exception {
        // Three files go into the Music folder under Robolectric's external storage. The count of
        // 2 shows that the upper-case ".FLAC" is accepted and the .txt file is skipped, and only
        // the two audio paths reach the media scanner.
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        music.mkdirs();
        File mp3 = new File(music, "a.mp3");
        File flac = new File(music, "b.FLAC");
        for (File file : Arrays.asList(mp3, flac, new File(music, "notes.txt"))) {
            file.createNewFile();
        }

        SettingDetailActivity activity = open("_page_type_rescan_");
        TextView function = activity.findViewById(R.id.function);
        TextView count = activity.findViewById(R.id.scanNums);
        waitForText(function, "Start scan");
        assertEquals("2", count.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.scanningPath)).getText().toString()
                .startsWith("Scanning: " + storage.getAbsolutePath()));
        assertEquals(new HashSet<>(Arrays.asList(mp3.getAbsolutePath(), flac.getAbsolutePath())),
                ShadowMediaScannerConnection.getSavedPaths());

        // A click starts a new scan and shows "Stop scan" at once. The count of 2 again, rather
        // than 4, shows that the earlier total is not added on.
        function.performClick();
        assertEquals("Stop scan", function.getText().toString());
        waitForText(function, "Start scan");
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void fadePageMarksSavedTimeAndNewTimeReachesPlayer() {
        // The service is created before the page opens and destroyed at the end; the page's
        // six-second choice is checked against PlayerManager while it runs.
        ServiceController<PlayNannyService> service = Robolectric.buildService(PlayNannyService.class).create();
        new ConfigProviderHelper(service.get()).update(CONFIG, Collections.singletonMap("_setting_fade_current_time_", "4000"),
                "keyTitle=?", new String[]{"_setting_fade_current_time_"});

        SettingDetailActivity activity = open("_page_type_fade_");
        // The stored 4000 ms is shown as the selected four-second option.
        assertTrue(activity.findViewById(R.id.four_img).isSelected());
        assertFalse(activity.findViewById(R.id.two_img).isSelected());

        activity.findViewById(R.id.six_all).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.six_img).isSelected());
        assertFalse(activity.findViewById(R.id.four_img).isSelected());
        // fadeTime is private and read by reflection; the six-second choice is stored as 6000 ms.
        assertEquals(6000L, (long) ReflectionHelpers.getField(PlayerManager.getInstance(), "fadeTime"));
        service.destroy();
        // PlayerManager.getInstance returns a shared instance, so its fade is cleared to keep the
        // setting from carrying into other playback.
        PlayerManager.getInstance().setFadeTime(0);
    }

    @Test
    public void headsetSwitchOffMakesServiceIgnorePresses() {
        ServiceController<PlayNannyService> service = Robolectric.buildService(PlayNannyService.class).create();
        ArrayList<Music> songs = new ArrayList<>();
        for (String path : Arrays.asList("/music/1.mp3", "/music/2.mp3", "/music/3.mp3")) {
            // Each path is registered with the shadow player, reporting a 60 s duration, so it can
            // be played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
            songs.add(new Music(path, path, "singer", null, path));
        }
        PlayerManager.getInstance().playList(songs);
        PlayerManager.getInstance().playIndex(0);

        SettingDetailActivity activity = open("_page_type_headset_");
        View headsetSwitch = activity.findViewById(R.id.headset_switch);
        // The first click turns the switch on, and with it on, a media next press moves to the
        // second song.
        headsetSwitch.performClick();
        assertTrue(headsetSwitch.isSelected());
        pressNext(activity);
        assertEquals(songs.get(1).getPath(), PlayerManager.getInstance().getCurrentMusic().getPath());

        // Turning the switch off stores "0", and the next press leaves the second song playing.
        headsetSwitch.performClick();
        assertFalse(headsetSwitch.isSelected());
        assertEquals("0", new ConfigProviderHelper(activity).queryString(CONFIG, new String[]{"keyStatus"},
                "keyTitle=?", new String[]{"_setting_headset_"}, null));
        pressNext(activity);
        assertEquals(songs.get(1).getPath(), PlayerManager.getInstance().getCurrentMusic().getPath());
        PlayerManager.getInstance().pause();
        // The shared queue is emptied and playback paused so later tests start without songs.
        PlayerManager.getInstance().playList(new ArrayList<Music>());
        service.destroy();
    }

    /**
     * The looper is drained before and after, so pending work from the switch and the receiver's
     * response both run. The receiver is called directly with a key-up media next event.
     */
    private static void pressNext(SettingDetailActivity activity) {
        shadowOf(getMainLooper()).idle();
        new HeadSet().onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aboutPageShowsVersionAndBackCloses() {
        SettingDetailActivity activity = open("_page_type_about_");
        assertEquals("1.2", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        ((ViewGroup) activity.findViewById(R.id.headerTitle).getParent()).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPageTypeClosesThePage() {
        // With no page type, the page finishes during setup.
        assertTrue(Robolectric.buildActivity(SettingDetailActivity.class, new Intent()).setup().get().isFinishing());
    }
}
