/*
 * Robolectric tests for the settings screen: the fade time shown in seconds is read from the
 * config content provider, it is read again when the screen returns to the foreground, and each
 * row starts the expected page or intent. Rows are found by their label text, and each click's
 * started intent is read back from the activity shadow.
 */
package com.ralvirix.music.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.data.provider.ConfigProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Rows of this provider table are matched on keyTitle, and their value is held in keyStatus.
     */
    private static final Uri CONFIG = Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch");

    @Test
    public void showsDefaultFadeTimeAndEachRowOpensItsPage() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView fade = activity.findViewById(R.id.fade_status);
        // The default of 2000 ms is shown as "2.0 s", and the provider holds the raw millisecond
        // string.
        assertEquals("2.0 s", fade.getText().toString());
        assertEquals("2000", new ConfigProviderHelper(activity).queryString(CONFIG, new String[]{"keyStatus"},
                "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null));

        assertEquals("_page_type_rescan_", click(activity, row(activity, R.string.common_setting_rescan_title)).getStringExtra("_page_type_"));
        assertEquals(Intent.ACTION_SEND, click(activity, row(activity, R.string.setting_share)).getAction());
        assertEquals(PrivacyActivity.class.getName(), click(activity, row(activity, R.string.private_policy)).getComponent().getClassName());
        // The fade row is reached through the status view's parent rather than by its label.
        assertEquals("_page_type_fade_", click(activity, (View) fade.getParent()).getStringExtra("_page_type_"));
        assertEquals("_page_type_headset_", click(activity, row(activity, R.string.common_setting_headset_title)).getStringExtra("_page_type_"));
        assertEquals("_page_type_about_", click(activity, row(activity, R.string.common_setting_about_title)).getStringExtra("_page_type_"));
    }

    @Test
    public void fadeTimeIsReadAgainOnReturn() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        new ConfigProviderHelper(controller.get()).update(CONFIG, Collections.singletonMap("_setting_fade_current_time_", "4000"),
                "keyTitle=?", new String[]{"_setting_fade_current_time_"});
        // Stopping and restarting without recreating the activity shows that the fade time is read
        // again on return, not only at creation.
        controller.pause().stop().start().resume();
        assertEquals("4.0 s", ((TextView) controller.get().findViewById(R.id.fade_status)).getText().toString());
    }

    /**
     * When several views carry the label, the last match is taken. With no match, found.get
     * throws.
     */
    private static View row(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.container_empty).findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(found.size() - 1);
    }

    /**
     * Returns the next started intent, or null if the click started none.
     */
    private static Intent click(Activity activity, View row) {
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
