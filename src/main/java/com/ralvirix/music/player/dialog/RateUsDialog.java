/*
 * Builds the prompt once, in the constructor, and shows it through show, so one instance can be
 * shown again after it closes.
 */
package com.ralvirix.music.player.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ralvirix.music.player.R;

/**
 * Asks for a rating: "Rate" opens the app's store page, "Later" closes the dialog.
 */
public class RateUsDialog {

    private final AlertDialog dialog;

    public RateUsDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The page is found by the running app's package name; when no app can
                        // open the link, startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
