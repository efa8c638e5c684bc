/*
 * Builds a single-choice list from the timer_minutes string array, with the saved choice checked.
 * A tap saves the new choice, restarts SleepTimer and closes the dialog. Each array entry is both
 * the stored value and the basis of its label: "0" shows the off text, and any other entry gets "
 * min" appended.
 */
package com.ralvirix.music.player.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.audio.player.util.PreferenceUtil;
import com.ralvirix.music.player.R;
import com.ralvirix.music.player.sleeptimer.SleepTimer;

import java.util.Arrays;

/**
 * Sleep timer choice: off or a fixed number of minutes. The choice is saved under "_tag_timer_"
 * as minutes ("0" = off), which SleepTimer sets back to "0" when it runs out.
 */
public class TimerDialog {

    private final AlertDialog dialog;

    public TimerDialog(final Activity activity) {
        final String[] minutes = activity.getResources().getStringArray(R.array.timer_minutes);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            labels[i] = minutes[i].equals("0") ? activity.getString(R.string.timer_off) : minutes[i] + " min";
        }
        String saved = PreferenceUtil.getInstance().getString(activity, "_tag_timer_", "0");
        // A saved value missing from the array makes indexOf give -1, so the first row is checked
        // instead.
        int checked = Math.max(0, Arrays.asList(minutes).indexOf(saved));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.timer_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // choose needs a context only for preferences, so the application context
                        // is passed rather than the activity.
                        choose(activity.getApplicationContext(), minutes[which]);
                        d.dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    private static void choose(Context context, String minutes) {
        PreferenceUtil.getInstance().put(context, "_tag_timer_", minutes);
        // a running countdown is always dropped first, so only the new choice counts
        SleepTimer.getInstance().cancel();
        // "15" gives 15 * 60 * 1000 = 900,000 ms; "0" gives 0, so the timer stays cancelled. Every
        // array entry must be a whole number, or parseLong throws.
        long duration = Long.parseLong(minutes) * 60 * 1000;
        if (duration > 0) {
            SleepTimer.getInstance().setDuration(duration);
            SleepTimer.getInstance().start();
        }
    }
}
