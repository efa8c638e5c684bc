/*
 * Adapter for a list of targets to add songs to. Row 0 adds to the play queue, and every other row
 * adds to the playlist named by that row. In mode 0 a tap adds the single song given to the
 * constructor; in mode 1 it adds each song in songs. After any tap it notifies the ActionListener
 * and sets UiState.playlistChanged.
 */
package com.android.audio.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.ResourceIds;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaybackController;
import com.android.audio.player.playlist.PlaybackItem;
import com.android.audio.player.util.UiState;

import java.util.ArrayList;

public class PlayActionAdapter extends RecyclerView.Adapter {

    private ArrayList<PlaybackItem> items = new ArrayList<>();
    private ArrayList<Music> songs;
    /**
     * The constructor always sets 0. A value other than 0 or 1 would make a tap add nothing, while
     * still running the callback and setting the flag.
     */
    private int playMode = -1;//0:单曲播放  1:全部播放
    private Music currentSong;
    private ActionListener callback;

    public PlayActionAdapter(ArrayList<PlaybackItem> items, Music music) {
        this.items = items;
        this.currentSong = music;
        this.playMode = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemHolder) holder, position);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutRes.musiclist_item_layout, parent, false));
    }

    public void bindItemHolder(ItemHolder itemHolder, final int position) {
        itemHolder.titleView.setText(items.get(position).getName());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 is the queue; every other row passes its item name as the playlist name,
                // always with the application context.
                if (playMode == 0 && position == 0) {
                    PlaybackController.getInstance().addToQueue(v.getContext().getApplicationContext(), currentSong);
                } else if (playMode == 0 && position != 0) {
                    PlaybackController.getInstance().addToPlaylist(v.getContext().getApplicationContext(), items.get(position).getName(), currentSong);
                } else if (playMode == 1 && position == 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        PlaybackController.getInstance().addToQueue(v.getContext().getApplicationContext(), songs.get(i));
                    }
                } else if (playMode == 1 && position != 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        PlaybackController.getInstance().addToPlaylist(v.getContext().getApplicationContext(), items.get(position).getName(), songs.get(i));
                    }
                }
                if (null != callback) {
                    callback.onAction();
                }
                // Set after every tap, whichever branch ran.
                UiState.playlistChanged = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        if (null != callback) {
            callback = null;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ItemHolder(View v) {
            super(v);
            titleView = v.findViewById(ResourceIds.IdRes.textview);
        }
    }
}
