/*
 * Robolectric tests of EqualizerActivity against the Equalizer, BassBoost and Virtualizer held by
 * the controller singletons. setUp gives the shared equalizer a known band layout and preset list.
 * Each test launches the activity and drives its switch, scene buttons, dials and sliders with
 * clicks and synthetic touches. It then checks both the views and the audio effects, which are
 * read through reflection. Some tests relaunch the activity or reset the controller singletons to
 * check that saved preferences come back.
 */
package com.android.audio.player.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.ResourceIds.IdRes;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerController;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    /**
     * Index order matters: Classical is preset 1, as asserted after its tap.
     */
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};

    private Equalizer equalizer;

    /** The device's equalizer: five bands (60 Hz to 14 kHz, -3 to +1 dB) in -15..15 dB, ten presets. */
    @Before
    public void setUp() {
        equalizer = EqualizerController.getInstance().getEqualizer();
        // Millibels: -1500 to 1500 is -15 to 15 dB. Sliders show this as 0 to 3000, which is the
        // level plus 1500.
        equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        // Center frequencies in milliHertz: 60000 shows as "60.0Hz" and 3600000 as "3.6KHz".
        int[] milliHertz = {60000, 230000, 910000, 3600000, 14000000};
        for (short i = 0; i < 5; i++) {
            equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, i}, new int[]{milliHertz[i]});
            // Levels 100*i - 300 give -300, -200, -100, 0 and 100 millibels, so band 0 starts at
            // slider 1200 and band 4 at 1600.
            equalizer.setBandLevel(i, (short) (100 * i - 300));
        }
        equalizer.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) PRESETS.length);
        ReflectionHelpers.setField(equalizer, "mNumPresets", PRESETS.length);
        // The count and names are also written into the effect's fields, and the scene titles
        // asserted below come from these names.
        ReflectionHelpers.setField(equalizer, "mPresetNames", PRESETS);
    }

    @Test
    public void opensWithTheSystemBands() {
        EqualizerActivity activity = launch().get();

        // 60.0Hz comes from the first entry and 3.6KHz from the fourth entry of milliHertz, as set
        // in setUp.
        assertEquals("60.0Hz", text(activity, IdRes.equalizer_first_brand_tag));
        assertEquals("3.6KHz", text(activity, IdRes.equalizer_fourth_brand_tag));
        CustomEqualizerSeekBar first = activity.findViewById(IdRes.equalizer_first_brand_seek_bar);
        assertEquals(3000, first.getMax());
        // -300 + 1500 = 1200.
        assertEquals(1200, first.getProgress());
        assertEquals(1600, progress(activity, IdRes.equalizer_fifth_brand_seek_bar));
        assertEquals("Normal", text(activity, IdRes.scene_title));
        assertTrue(activity.findViewById(IdRes.scene_normal).isSelected());
    }

    @Test
    public void switchTurnsTheThreeEffectsOnAndOff() {
        EqualizerActivity activity = launch().get();
        View equalizerSwitch = activity.findViewById(IdRes.equalizer_switch);

        equalizerSwitch.performClick();
        assertTrue(equalizerSwitch.isSelected());
        // Opposite defaults here and below make a missing preference fail both checks.
        assertTrue(PreferenceUtil.getInstance().getBoolean(activity, "_equalizer_", false));
        for (Object control : controls()) {
            assertTrue(effect(control).getEnabled());
        }

        equalizerSwitch.performClick();
        assertFalse(PreferenceUtil.getInstance().getBoolean(activity, "_equalizer_", true));
        for (Object control : controls()) {
            assertFalse(effect(control).getEnabled());
        }
    }

    @Test
    public void sceneTapAppliesItsPresetAndReloadsTheSliders() {
        EqualizerActivity activity = launch().get();
        activity.findViewById(IdRes.equalizer_switch).performClick();
        // the shadow keeps the levels across presets: give band 1 the level this preset has
        equalizer.setBandLevel((short) 0, (short) 600);

        View classical = activity.findViewById(IdRes.scene_classical);
        classical.performClick();

        // Classical is PRESETS[1].
        assertEquals(1, equalizer.getCurrentPreset());
        assertTrue(classical.isSelected());
        assertFalse(activity.findViewById(IdRes.scene_normal).isSelected());
        assertEquals("Classical", text(activity, IdRes.scene_title));
        // 600 + 1500 = 2100, so the sliders were reloaded from the equalizer after the preset.
        assertEquals(2100, progress(activity, IdRes.equalizer_first_brand_seek_bar));
    }

    @Test
    public void dialDragSetsStrengthAndPercent() {
        EqualizerActivity activity = launch().get();
        CrollerView bassBoost = activity.findViewById(IdRes.croller_bass_boost);
        CrollerView virtualizer = activity.findViewById(IdRes.croller_virtualizer);

        drag(bassBoost, bassBoost.getWidth() / 2 - 10, bassBoost.getHeight() / 2 - 10); // 225 degrees: 35 %
        drag(virtualizer, virtualizer.getWidth() / 2 + 10, virtualizer.getHeight() / 2 + 10); // 405 degrees: 95 %

        assertEquals("35%", text(activity, IdRes.percent_bass_boost));
        // Strength is the dial percent times ten: 35% gives 350, and 95% below gives 950.
        assertEquals(350, ((BassBoost) effect(BassBoostController.getInstance())).getRoundedStrength());
        assertEquals("95%", text(activity, IdRes.percent_virtualizer));
        assertEquals(950, ((Virtualizer) effect(VirtualizerController.getInstance())).getRoundedStrength());

        // straight above the centre is the top of the dial, straight below is the gap, straight left is 180 degrees
        int x = bassBoost.getWidth() / 2;
        int y = bassBoost.getHeight() / 2;
        drag(bassBoost, x, y - 10);
        // The asserted pairs fit 3 degrees per percent: 180 gives 20, 225 gives 35, 270 at the top
        // gives 50 and 405 gives 95.
        assertEquals("50%", text(activity, IdRes.percent_bass_boost));
        drag(bassBoost, x, y + 10);
        // A touch in the gap keeps the previous value.
        assertEquals("50%", text(activity, IdRes.percent_bass_boost));
        drag(bassBoost, x - 10, y);
        assertEquals("20%", text(activity, IdRes.percent_bass_boost));
    }

    @Test
    public void sliderDragSetsThatBandsLevel() {
        EqualizerActivity activity = launch().get();
        CustomEqualizerSeekBar third = activity.findViewById(IdRes.equalizer_third_brand_seek_bar);

        dragToTop(third);

        // The top of the bar is the maximum progress, and 3000 - 1500 = 1500 millibels on band
        // index 2.
        assertEquals(3000, third.getProgress());
        assertEquals(1500, equalizer.getBandLevel((short) 2));
    }

    @Test
    public void reopeningShowsTheSavedValues() {
        ActivityController<EqualizerActivity> controller = launch();
        EqualizerActivity activity = controller.get();
        activity.findViewById(IdRes.equalizer_switch).performClick();
        activity.findViewById(IdRes.scene_jazz).performClick();
        CrollerView bassBoost = activity.findViewById(IdRes.croller_bass_boost);
        drag(bassBoost, bassBoost.getWidth() / 2 - 10, bassBoost.getHeight() / 2 - 10);
        dragToTop(activity.findViewById(IdRes.equalizer_fifth_brand_seek_bar));
        // A full teardown, so the new activity must read its values from storage rather than from
        // the old views.
        controller.pause().stop().destroy();

        EqualizerActivity reopened = launch().get();

        assertTrue(reopened.findViewById(IdRes.equalizer_switch).isSelected());
        assertTrue(reopened.findViewById(IdRes.scene_jazz).isSelected());
        assertEquals("Jazz", text(reopened, IdRes.scene_title));
        assertEquals("35%", text(reopened, IdRes.percent_bass_boost));
        // The dial's progress is the percent itself.
        assertEquals(35, ((CrollerView) reopened.findViewById(IdRes.croller_bass_boost)).getProgress());
        assertEquals(3000, progress(reopened, IdRes.equalizer_fifth_brand_seek_bar));
    }

    @Test
    public void savedSettingsReachTheEffectsWhenASongStarts() {
        ActivityController<EqualizerActivity> controller = launch();
        EqualizerActivity activity = controller.get();
        activity.findViewById(IdRes.equalizer_switch).performClick();
        CrollerView bassBoost = activity.findViewById(IdRes.croller_bass_boost);
        drag(bassBoost, bassBoost.getWidth() / 2 - 10, bassBoost.getHeight() / 2 - 10);
        dragToTop(activity.findViewById(IdRes.equalizer_third_brand_seek_bar));
        controller.pause().stop().destroy();
        // a new start of the app: the controllers begin again from what was saved
        for (Class<?> type : new Class<?>[]{EqualizerController.class, BassBoostController.class, VirtualizerController.class}) {
            // Unregistered before being dropped, so the old controller no longer hears player
            // events.
            PlayerListenerRegistry.getInstance().unregister(ReflectionHelpers.<MusicObserver>getStaticField(type, "instance"));
            // With the static field cleared, the next getInstance builds a fresh controller.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Kept to prove that starting a song replaces the equalizer object.
        Equalizer started = EqualizerController.getInstance().getEqualizer();
        // Created before playback so that it exists when the song starts; its effect is checked
        // below.
        BassBoostController.getInstance();

        // Registers a 60-second track with no preparation delay, so the shadow player can open
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(new Music("1", "Song", "Singer", null, "/music/song.mp3"));
        PlayerManager.getInstance().playList(songs);
        PlayerManager.getInstance().playIndex(0);

        Equalizer moved = EqualizerController.getInstance().getEqualizer();
        assertNotSame(started, moved);
        // 1500 is the level saved when the third slider was dragged to the top.
        assertEquals(1500, moved.getBandLevel((short) 2));
        assertTrue(moved.getEnabled());
        BassBoost bass = (BassBoost) effect(BassBoostController.getInstance());
        // The 35% dial saved earlier gives strength 350.
        assertEquals(350, bass.getRoundedStrength());
        assertTrue(bass.getEnabled());
        // Stops playback and empties the playlist, so the singleton player holds no song after
        // this test.
        PlayerManager.getInstance().pause();
        PlayerManager.getInstance().playList(new ArrayList<Music>());
    }

    private static ActivityController<EqualizerActivity> launch() {
        // setup runs the whole start-up, so the views have the sizes that drag and dragToTop use.
        return Robolectric.buildActivity(EqualizerActivity.class).setup();
    }

    private static Object[] controls() {
        return new Object[]{EqualizerController.getInstance(), BassBoostController.getInstance(), VirtualizerController.getInstance()};
    }

    private static AudioEffect effect(Object controller) {
        // Reads the private "effect" field of whichever controller is passed.
        return ReflectionHelpers.getField(controller, "effect");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int progress(Activity activity, int id) {
        return ((CustomEqualizerSeekBar) activity.findViewById(id)).getProgress();
    }

    private static void drag(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down, move and up at one point, 10 ms apart; a drag lands at a single coordinate.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    // a bar learns its track on its first frame, then a drag to the top gives the highest level
    private static void dragToTop(CustomEqualizerSeekBar bar) {
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // y = 0 is the top edge of the bar.
        drag(bar, bar.getWidth() / 2, 0);
    }
}
