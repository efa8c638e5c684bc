/*
 * Robolectric tests of start-up. The splash starts PlayNannyService, asks for permissions, and
 * after they are granted and a delay passes, opens MainActivity. One test also renders
 * MainActivity's window to a PNG, which needs native graphics mode. The other test grants
 * permissions in advance and pins the delay between 1.9 and 2.1 seconds.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralvirix.music.player.service.PlayNannyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: SplashActivity as the launcher opens it, permissions granted, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void splashStartsServiceAsksPermissionsAndOpensMain() throws Exception {
        Songs.queue(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The service starts during setup, before any answer to the permission request.
        assertEquals(PlayNannyService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // Grants exactly what was asked, both to the application and in the result array, so the
        // two agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(100, asked, granted);
        // Three seconds covers the delayed start, which the second test times at about two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.music_name, R.id.singer_name, R.id.start_time, R.id.duration,
                R.id.seekbar_progress, R.id.play, R.id.play_mode}) {
            // Each view must be visible, not just present in the layout.
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        View root = main.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // Relative to the test's working directory; the directory may already exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that the PNG was written.
        assertTrue(png.length() > 0);
    }

    @Test
    public void withPermissionsGrantedMainOpensAfterTwoSeconds() {
        // With these granted beforehand no permission answer is sent, yet MainActivity still
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 1900 ms, but it has after 2100 ms, which puts the delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
