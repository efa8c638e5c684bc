/*
 * Robolectric tests that start the lock screen over the shared PlayerManager and check that it
 * shows the current song and that its pause, next, previous and seek controls change the player. A
 * song must be chosen before the activity is built, because the screen reads it during setup. With
 * an empty queue the screen closes itself at once.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Test
    public void showsThePlayingSongAndItsButtonsDriveThePlayer() {
        Songs.queue(2);
        PlayerManager player = PlayerManager.getInstance();
        // This runs before the activity is built so the screen finds a current song during setup.
        player.playIndex(0);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals("Title 0", ((TextView) activity.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Singer 0", ((TextView) activity.findViewById(R.id.music_singer)).getText().toString());
        assertTrue(activity.findViewById(R.id.music_status).isSelected());

        activity.findViewById(R.id.music_status).performClick();
        assertEquals("_player_paused_", player.getPlayState());
        activity.findViewById(R.id.music_next).performClick();
        // Advancing the main looper clock runs the work the screen has posted, which the title and
        // length assertions below depend on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Title 1", ((TextView) activity.findViewById(R.id.music_title)).getText().toString());
        // Lengths are shown as minutes:seconds, so the test expects the second song to be two
        // minutes long.
        assertEquals("2:00", ((TextView) activity.findViewById(R.id.total_length)).getText().toString());
        activity.findViewById(R.id.music_pre).performClick();
        assertEquals("Title 0", player.getCurrentMusic().getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Progress is in milliseconds: 45000 is 0:45. After another second the shown time can be
        // 0:45 or 0:46, so only the "0:4" prefix is checked.
        seekBar.setProgress(45000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((TextView) activity.findViewById(R.id.current_progress)).getText().toString().startsWith("0:4"));
    }

    @Test
    public void withNothingLoadedItCloses() {
        // With zero songs and nothing played, the screen finishes during setup and the status
        // button stays unselected.
        Songs.queue(0);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.music_status).isSelected());
    }
}
