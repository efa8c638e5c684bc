/*
 * RecyclerView adapter whose shape is chosen by the type string. The types "_music_",
 * "_current_playlist_" and "_playlist_detail_" show a flat list of songs; other types show groups
 * from a map of name to songs, one row per key. While attached, the adapter is registered with
 * PlayerListenerRegistry, so a song change recolours the playing row and a refresh event redraws
 * the list. Row taps go to the ItemClickListener, passing either the song or the group's songs,
 * first cover and name.
 */
package com.android.audio.player.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.ResourceIds;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;

import java.util.ArrayList;
import java.util.Map;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MusicObserver {

    /**
     * Used by the grouped types. mapKeys is the key set captured as an array whenever data
     * arrives, and its order is the row order.
     */
    public Map<String, ArrayList<Music>> musicMap;
    public Object[] mapKeys;
    private String type, playlistName;
    private ArrayList<Music> musicList;      //歌曲列表
    private ItemClickListener listener = null;
    private Music currentMusic = null;
    private RecyclerView recyclerView = null;
    private ActionListener callback;

    /**
     * The type decides how data is cast: a Map for grouped types and an ArrayList of Music for
     * list types. For grouped types, data must be a non-null Map, since its keys are read at once.
     */
    public MusicAdapter(String adapterType, Object data) {
        type = adapterType;
        if (!type.equals("_music_") && !type.equals("_current_playlist_") && !type.equals("_playlist_detail_")) {
            musicMap = (Map) data;
            mapKeys = musicMap.keySet().toArray();
        } else {
            musicList = (ArrayList<Music>) data;
        }
    }

    /**
     * Works like the two-argument form; the playlist name is kept only for "_playlist_detail_".
     */
    public MusicAdapter(String adapterType, Object data, String playlistName) {
        type = adapterType;
        if (!type.equals("_music_") && !type.equals("_current_playlist_") && !type.equals("_playlist_detail_")) {
            musicMap = (Map) data;
            mapKeys = musicMap.keySet().toArray();
        } else {
            musicList = (ArrayList<Music>) data;
        }
        if (type.equals("_playlist_detail_")) {
            this.playlistName = playlistName;
        }
    }

    /**
     * Replaces the data under the same rules as the constructor and redraws every row.
     */
    public void updateData(Object data) {
        if (!type.equals("_music_") && !type.equals("_current_playlist_") && !type.equals("_playlist_detail_")) {
            musicMap = (Map) data;
            mapKeys = musicMap.keySet().toArray();
        } else {
            musicList = (ArrayList<Music>) data;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The playing song is read once on attach; later changes arrive through onMusicChanged
        // after registering.
        currentMusic = PlayerManager.getInstance().getCurrentMusic();
        PlayerListenerRegistry.getInstance().register(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the registration, listeners and playing song. The adapter gets no song changes
        // again until it is reattached, and attaching reads the current song afresh.
        PlayerListenerRegistry.getInstance().unregister(this);
        this.recyclerView = null;
        this.listener = null;
        this.currentMusic = null;
        this.callback = null;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType. Album rows reuse the artist layout, and folder and
        // playlist rows reuse the song layout.
        if (viewType == 1000) {
            return new MusicHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.layout_local_music_music_item, parent, false));
        } else if (viewType == 1001) {
            return new ArtistHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.layout_local_music_artist_item, parent, false));
        } else if (viewType == 1002) {
            return new AlbumHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.layout_local_music_artist_item, parent, false));
        } else if (viewType == 1003) {
            return new FolderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.layout_local_music_music_item, parent, false));
        } else if (viewType == 1004) {
            return new PlaylistHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutRes.layout_local_music_music_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // MusicHolder is tested first because it also extends BaseMusicHolder; swapping the
        // branches would bind song rows as groups.
        if (vh instanceof MusicHolder) {
            MusicHolder holder = (MusicHolder) vh;
            final Music music = musicList.get(position);
            holder.titleView.setText(music.getTitle());
            holder.subtitleView.setText(music.getSinger());
            if (null != currentMusic) {
                // The playing song is matched by id and shown in yellow; other songs are white
                // with a translucent subtitle.
                if (currentMusic.getId().equals(music.getId())) {
                    holder.titleView.setTextColor(Color.parseColor("#ffdd07"));
                    holder.subtitleView.setTextColor(Color.parseColor("#80ffdd07"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    holder.subtitleView.setTextColor(Color.parseColor("#66ffffff"));
                }
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#66ffffff"));
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener){
                        // The position passed is the one captured when the row was bound.
                        listener.onItemClick(position, music, null, null);
                    }
                }
            });
        } else if (vh instanceof BaseMusicHolder) {
            // A grouped row shows its name and song count; a tap hands on its songs, the first
            // song's cover and its name.
            BaseMusicHolder holder = (BaseMusicHolder) vh;
            final String name = (String) mapKeys[position];
            final ArrayList<Music> songs = musicMap.get(name);
            holder.titleView.setText(name);
            holder.subtitleView.setText(String.valueOf(songs.size()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(position, songs, songs.isEmpty() ? null : songs.get(0).getCover(), name);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Grouped types count keys and list types count songs, with a null list giving 0.
        if (!type.equals("_music_") && !type.equals("_current_playlist_") && !type.equals("_playlist_detail_")) {
            return mapKeys.length;
        } else {
            return null == musicList ? 0 : musicList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // List types always use 1000; grouped types map artist, album, folder and playlist to 1001
        // through 1004, and any other type falls to the default view type.
        if (!type.equals("_music_") && !type.equals("_current_playlist_") && !type.equals("_playlist_detail_")) {
            if (type.equals("_artist_")) {
                return 1001;
            } else if (type.equals("_album_")) {
                return 1002;
            } else if (type.equals("_folder_")) {
                return 1003;
            } else if (type.equals("_playlist_")) {
                return 1004;
            } else {
                return super.getItemViewType(position);
            }
        } else {
            return 1000;
        }
    }

    @Override
    public void onTimeUpdate(long now, long duration) {

    }

    @Override
    public void onMusicChanged(Object o) {
        // The registry delivers the song as Object, so it is cast to Music here.
        setCurrentMusic((Music) o);
    }

    @Override
    public void onAudioSessionChanged(int audioSessionId) {

    }

    @Override
    public void onRefresh(String type) {
        // Redraws for any refresh type; a failure is printed rather than thrown.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the playing song, rebinds all rows so the highlight moves, and asks the attached list
     * to lay out again.
     */
    public void setCurrentMusic(Music music) {
        currentMusic = music;
        notifyDataSetChanged();
        if (null != recyclerView) {
            recyclerView.requestLayout();
        }
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * Common row holder. Every layout given to it must contain rootView as a RelativeLayout, plus
     * title and subtitle.
     */
    class BaseMusicHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView titleView;
        public TextView subtitleView;

        public BaseMusicHolder(View v) {
            super(v);
            rootView = v.findViewById(ResourceIds.IdRes.rootView);
            titleView = v.findViewById(ResourceIds.IdRes.title);
            subtitleView = v.findViewById(ResourceIds.IdRes.subtitle);
        }
    }

    /**
     * Separate subclasses let onBindViewHolder tell song rows from group rows with instanceof.
     */
    class MusicHolder extends BaseMusicHolder {
        public MusicHolder(View view) {
            super(view);
        }
    }

    class ArtistHolder extends BaseMusicHolder {
        public ArtistHolder(View view) {
            super(view);
        }
    }

    class AlbumHolder extends BaseMusicHolder {
        public AlbumHolder(View view) {
            super(view);
        }
    }

    class FolderHolder extends BaseMusicHolder {
        public FolderHolder(View view) {
            super(view);
        }
    }

    class PlaylistHolder extends BaseMusicHolder {
        public PlaylistHolder(View view) {
            super(view);
        }
    }
}
