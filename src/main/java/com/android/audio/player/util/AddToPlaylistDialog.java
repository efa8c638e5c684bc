/*
 * Everything happens in the constructor, which reads the playlists from the database on the
 * calling thread. The adding itself is left to PlayActionAdapter, which receives the items and the
 * song; the callback handed to it only dismisses the dialog.
 */
package com.android.audio.player.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.android.audio.player.ResourceIds;
import com.android.audio.player.adapter.ActionListener;
import com.android.audio.player.adapter.PlayActionAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaybackController;
import com.android.audio.player.playlist.PlaybackItem;

import java.util.ArrayList;

/**
 * Shows at once a list of where the song can go: the play queue, then Favourite, then each saved
 * playlist. A tap adds the song there and closes the dialog.
 */
public class AddToPlaylistDialog {

    public AddToPlaylistDialog(View view, Music music) {
        Context context = view.getContext();
        ArrayList<PlaybackItem> items = new ArrayList<>();
        // The queue and Favourite are always the first two rows, whatever playlists exist.
        items.add(new PlaybackItem(context.getString(ResourceIds.StringRes.play_queue)));
        items.add(new PlaybackItem(context.getString(ResourceIds.StringRes.favourite)));
        // Playlists follow in creation order, as getPlaylists returns them.
        items.addAll(PlaybackController.getInstance().getPlaylists(context.getApplicationContext()));

        // Final so the anonymous callback below can dismiss it.
        final Dialog dialog = new Dialog(context);
        // Inflated with no parent, since setContentView attaches the view to the dialog's window.
        View content = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.dialog_add_to_playlist, null, false);
        PlayActionAdapter adapter = new PlayActionAdapter(items, music);
        adapter.setCallback(new ActionListener() {
            @Override
            public void onAction() {
                dialog.dismiss();
            }
        });
        RecyclerView recyclerView = content.findViewById(ResourceIds.IdRes.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        dialog.setContentView(content);
        dialog.show();
    }
}
