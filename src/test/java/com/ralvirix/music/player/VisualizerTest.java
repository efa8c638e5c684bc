/*
 * Robolectric tests of the visualizer screens and effects. setUp resets VisualizerManager's
 * singleton and starts a two-song queue, so each launched activity finds "Song 1" playing. The
 * capture helper feeds the playing song's Visualizer one seeded noise frame through
 * ShadowVisualizer and paints one frame of an effect into a 200x200 bitmap. Tests compare frames
 * from seeds 1 and 2 to show that an effect draws from the captured data. Other tests click
 * SearchActivity's buttons, read private fields by reflection and check how AudioDataListener
 * reports surface sizes.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.ralvirix.music.player.effect.EnhancedSpectrumEffect;
import com.ralvirix.music.player.effect.InputSoundEffect;
import com.ralvirix.music.player.effect.WavesRemixEffect;
import com.ralvirix.music.player.effects.BlurredBackground;
import com.ralvirix.music.player.visualizer.AudioDataListener;
import com.ralvirix.music.player.visualizer.BackgroundChangeListener;
import com.ralvirix.music.player.visualizer.Effect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Native graphics mode makes Canvas drawing change real bitmap pixels, which sameAs needs in order
 * to tell two frames apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VisualizerTest.DeviceVisualizer.class)
public class VisualizerTest {

    /** Robolectric's Visualizer with the capture size range and rate that a device reports. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Code that picks a capture size from this range gets 128 to 1024, and
            // getMaxCaptureRate gives 20000.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /**
     * The launched activity's controller is kept so tearDown can take it through pause, stop and
     * destroy.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // A Visualizer left from an earlier test would otherwise be reused, along with its
        // listeners.
        ReflectionHelpers.setStaticField(VisualizerManager.class, "instance", null);
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String path = "/music/song" + i + ".mp3";
            // Both songs last 180000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
            songs.add(new Music(String.valueOf(i), "Song " + i, "Singer " + i, null, path));
        }
        PlayerManager.getInstance().playList(songs);
        // Index 0 is "Song 1", which the play-and-pause test expects as the title, with the play
        // button selected.
        PlayerManager.getInstance().playIndex(0);
    }

    @After
    public void tearDown() {
        // The size test never launches an activity, so controller stays null there.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T launch(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible in that order.
        ActivityController<T> launched = Robolectric.buildActivity(type).setup();
        controller = launched;
        // Advances the main looper's clock 50 ms and runs what the screen posted at start-up,
        // before the test reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return launched.get();
    }

    // one frame of quiet noise from the seed, captured by the player's Visualizer, then the effect's picture
    private static Bitmap capture(Effect effect, final long seed) {
        // Reads the Visualizer that VisualizerManager opened for the playing song, so the capture
        // reaches the listener that was set on it.
        Visualizer visualizer = ReflectionHelpers.getField(VisualizerManager.getInstance(), "visualizer");
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                // Waveform bytes are unsigned around 128, the level of silence, so this is quiet
                // noise; FFT bytes are centred on 0.
                return fill(bytes, seed, 128);
            }

            @Override
            public int getFft(byte[] bytes) {
                return fill(bytes, seed, 0);
            }
        });
        // The shadow pulls waveform and FFT from the source and passes them to the capture
        // listener, so the effect holds the frame before draw.
        shadow.triggerDataCapture();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        effect.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int fill(byte[] bytes, long seed, int center) {
        // A fixed seed gives the same bytes on every call, so two frames differ only because their
        // seeds differ.
        Random random = new Random(seed);
        for (int i = 0; i < bytes.length; i++) {
            // nextInt(17) gives 0 to 16, so each byte lies within 8 of center, e.g. 120 to 136 for
            // the waveform.
            bytes[i] = (byte) (center + random.nextInt(17) - 8);
        }
        return Visualizer.SUCCESS;
    }

    @Test
    public void playerScreenDrawsCapturedFramesOverTheBlurredCover() {
        MainActivity activity = launch(MainActivity.class);
        BackgroundChangeListener callback = ReflectionHelpers.getField(activity, "backgroundCallback");
        Effect effect = callback.getEffect();
        assertTrue(effect instanceof BlurredBackground);
        // Different noise must give different pictures, so the blurred cover is not drawn alone
        // and captured data reaches the picture.
        assertFalse(capture(effect, 1).sameAs(capture(effect, 2)));
    }

    @Test
    public void visualizerScreenStepsThroughThreeEffectsThatDrawTheFrames() {
        SearchActivity activity = launch(SearchActivity.class);
        BackgroundChangeListener callback = ReflectionHelpers.getField(activity, "effectCallback");
        // The effects must come in this order; each pass checks one effect and then clicks next.
        for (Class<?> type : new Class<?>[] {EnhancedSpectrumEffect.class, InputSoundEffect.class, WavesRemixEffect.class}) {
            Effect effect = callback.getEffect();
            assertTrue(type.isInstance(effect));
            assertFalse(capture(effect, 1).sameAs(capture(effect, 2)));
            activity.findViewById(R.id.effect_next).performClick();
        }
        // Next after the third effect wraps to the first, and pre from the first wraps to the
        // last.
        assertTrue(callback.getEffect() instanceof EnhancedSpectrumEffect);
        activity.findViewById(R.id.effect_pre).performClick();
        assertTrue(callback.getEffect() instanceof WavesRemixEffect);
    }

    @Test
    public void visualizerScreenPlaysPausesSkipsAndFollowsTheSong() {
        SearchActivity activity = launch(SearchActivity.class);
        TextView title = activity.findViewById(R.id.music_name);
        View play = activity.findViewById(R.id.play);
        assertEquals("Song 1", title.getText().toString());
        assertTrue(play.isSelected());

        // A click on play while playing pauses and clears the button's selected state; a second
        // click plays again.
        play.performClick();
        assertEquals("_player_paused_", PlayerManager.getInstance().getPlayState());
        assertFalse(play.isSelected());
        play.performClick();
        assertEquals("_player_playing_", PlayerManager.getInstance().getPlayState());

        activity.findViewById(R.id.play_next).performClick();
        // The title is updated by posted work, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song 2", title.getText().toString());
        assertEquals("Singer 2", ((TextView) activity.findViewById(R.id.singer_name)).getText().toString());

        // stopping another session leaves the song's Visualizer; stopping the song's own releases it
        int session = PlayerManager.getInstance().getAudioSessionId();
        VisualizerManager.getInstance().stop(session + 1);
        assertNotNull(ReflectionHelpers.getField(VisualizerManager.getInstance(), "visualizer"));
        VisualizerManager.getInstance().stop(session);
        assertNull(ReflectionHelpers.getField(VisualizerManager.getInstance(), "visualizer"));
    }

    /**
     * AudioDataListener reports a size to its background listener only when the size is non-zero
     * and differs from the last one: 0x0 is skipped, the second 300x200 is a repeat, and 320x200
     * is new.
     */
    @Test
    public void effectsAreBuiltOnceTheSizeIsKnownAndAgainOnlyWhenItChanges() {
        final List<String> sizes = new ArrayList<>();
        BackgroundChangeListener background = new BackgroundChangeListener() {
            @Override
            public void onBackgroundChange(Context context, int width, int height) {
                sizes.add(width + "x" + height);
            }
        };
        AudioDataListener listener = new AudioDataListener(RuntimeEnvironment.getApplication(), 256);
        listener.setBackgroundChangeListener(background);
        listener.onSurfaceTextureSizeChanged(null, 0, 0);
        listener.onSurfaceTextureSizeChanged(null, 300, 200);
        listener.onSurfaceTextureSizeChanged(null, 300, 200);
        listener.onSurfaceTextureSizeChanged(null, 320, 200);
        assertEquals(Arrays.asList("300x200", "320x200"), sizes);
        // a background listener set after the size is known gets it at once
        listener.setBackgroundChangeListener(background);
        assertEquals(Arrays.asList("300x200", "320x200", "320x200"), sizes);
    }
}
