/*
 * Shows one of three screens chosen by the integer "from" extra: the player's current queue, the
 * list of saved playlists with favourites first, or a privacy policy text. onCreate inflates the
 * matching layout into the base container and wires the header button. On the queue screen the
 * header button opens this same activity with "from" set to 1; on the playlist screen it opens a
 * dialog that creates a new playlist. loadPlaylists builds a name-to-songs map from
 * PlaybackController and either creates the adapter or passes it the new map. It runs again on
 * restart and whenever the adapter signals an action, and the adapter field is shared by the
 * dialog, loadPlaylists and onDestroy.
 */
package com.ralvirix.music.player;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.adapter.ActionListener;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaybackController;
import com.android.audio.player.playlist.PlaybackItem;
import com.android.audio.player.util.MusicCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrivacyActivity extends BaseActivity
{
	private RecyclerView playlistView;
	private ImageView headerAction;
	/**
	 * Stays null on the policy screen and on an empty queue; the dialog's OK handler and
	 * loadPlaylists both check it before use.
	 */
	private MusicAdapter adapter = null;
	// 0: current playlist, 1: saved playlists, otherwise: privacy policy
	private int mode = -1;

	@Override
	protected void initContent()
	{
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only the playlist screen reloads, so its map is rebuilt from PlaybackController each
		// time the user comes back to it.
		if (mode == 1)
			loadPlaylists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout layout = findViewById(R.id.container_empty);
		layout.removeAllViews();

		// Without the extra the value is -1, which falls through to the privacy policy branch;
		// SettingActivity.onPrivate starts this activity that way.
		mode = getIntent().getIntExtra("from", -1);
		if (mode == 0)
		{
			layout.addView(LayoutInflater.from(this).inflate(R.layout.activityplaylist_layout, null));
			((TextView) findViewById(R.id.headerTitle)).setText(R.string.playlist);

			headerAction = findViewById(R.id.headerSearch);
			headerAction.setImageResource(R.mipmap.ic_music_list);
			headerAction.setVisibility(View.VISIBLE);
			headerAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(v.getContext(), PrivacyActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			});

			playlistView = findViewById(R.id.recyclerView);
			// Copies the player's queue into a list the adapter owns; a null queue leaves the copy
			// empty.
			final List<Music> playlist = new ArrayList<>();
			if (PlayerManager.getInstance().getPlaylist() != null)
				playlist.addAll(PlayerManager.getInstance().getPlaylist());
			// An empty queue returns here, leaving the RecyclerView with no layout manager or
			// adapter and the adapter field null.
			if (playlist.size() == 0)
				return;
			adapter = new MusicAdapter("_current_playlist_", playlist);
			adapter.setListener(new ItemClickListener<Music>()
			{
				@Override
				public void onItemClick(int pos, Music item, String cover, String name)
				{
					// The copied list becomes the player's queue before the jump, so pos indexes
					// the same list the adapter shows.
					PlayerManager.getInstance().playList((ArrayList<Music>) playlist);
					PlayerManager.getInstance().playIndex(pos);
				}
			});

			LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
			playlistView.setLayoutManager(manager);
			playlistView.setAdapter(adapter);
		} else if (mode == 1)
		{
			layout.addView(LayoutInflater.from(this).inflate(R.layout.activityplaylist_layout, null));

			((TextView) findViewById(R.id.headerTitle)).setText(R.string.addtoplaylist);
			headerAction = findViewById(R.id.headerSearch);
			headerAction.setImageResource(R.mipmap.icon_add_to_playlist);
			headerAction.setVisibility(View.VISIBLE);
			playlistView = findViewById(R.id.recyclerView);
			// Runs while adapter is still null on this fresh screen, so this first call creates
			// the adapter and sets up the RecyclerView.
			loadPlaylists();

			headerAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View button)
				{
					final Dialog dialog = new Dialog(button.getContext());
					dialog.setContentView(R.layout.dialog_new_folder_layout);
					final EditText editText = dialog.findViewById(R.id.edittext);
					editText.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Tapping the right-hand drawable clears the text
							Drawable drawable = editText.getCompoundDrawables()[2];
							if (drawable == null)
								return false;
							if (event.getAction() != MotionEvent.ACTION_UP)
								return false;
							// Clears only when the release lands within the drawable's width at
							// the right edge: with width 400, right padding 20 and a 40-wide
							// drawable, any x above 340 clears. Returning false lets the EditText
							// handle the touch as usual.
							if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth())
							{
								editText.setText("");
							}
							return false;
						}
					});
					dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The dialog closes before the name is checked, so a refused name also
							// closes it and only the toast remains.
							dialog.dismiss();
							String name = editText.getText().toString().trim();
							// Blank names, existing playlist names and the favourites name are
							// refused, because loadPlaylists always puts favourites under that name at
							// the head of the map.
							if (name.equals("") || PlaybackController.getInstance().hasPlaylist(v.getContext().getApplicationContext(), name) || name.equals(getString(R.string.favourite)))
							{
								Toast.makeText(v.getContext(), R.string.empty_exist_tip, Toast.LENGTH_LONG).show();
								return;
							}
							PlaybackController.getInstance().createPlaylist(v.getContext().getApplicationContext(), name);
							if (adapter != null)
							{
								// The new playlist enters the adapter's map with no songs, and
								// mapKeys is rebuilt from the key set so the key array matches the
								// map before the redraw.
								adapter.musicMap.put(name, new ArrayList<Music>());
								adapter.mapKeys = adapter.musicMap.keySet().toArray();
								adapter.notifyDataSetChanged();
							}
						}
					});
					dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else
		{
			layout.addView(LayoutInflater.from(this).inflate(R.layout.activity_privacy, null));
			((TextView) findViewById(R.id.headerTitle)).setText(R.string.private_policy);
			((TextView) findViewById(R.id.textview)).setText(R.string.title_activity_privacy);
		}
	}

	private void loadPlaylists()
	{
		// The returned list must accept an insert, because the favourites entry is added at index
		// 0.
		ArrayList<PlaybackItem> items = PlaybackController.getInstance().getPlaylists(getApplicationContext());
		PlaybackItem item = new PlaybackItem(getString(R.string.favourite));
		// The favourites list always comes first
		items.add(0, item);
		// LinkedHashMap keeps insertion order, so the adapter gets favourites first, then the
		// saved playlists in the order PlaybackController returned them.
		Map<String, List<Music>> musicMap = new LinkedHashMap<>();
		for (int i = 0; i < items.size(); i++)
		{
			// Index 0 is the favourites entry inserted above, so it reads the favourites store;
			// every other name reads that playlist's songs.
			if (i == 0)
				musicMap.put(items.get(i).getName(), PlaybackController.getInstance().getFavourites(getApplicationContext()));
			else
				musicMap.put(items.get(i).getName(), PlaybackController.getInstance().getPlaylistMusic(getApplicationContext(), items.get(i).getName()));
		}

		try
		{
			// The first call builds the adapter, its listeners and the layout manager; later calls
			// from onRestart or the adapter callback only hand over the new map.
			if (adapter == null)
			{
				adapter = new MusicAdapter("_playlist_", musicMap);
				adapter.setCallback(new ActionListener()
				{
					@Override
					public void onAction()
					{
						// After an action reported by the adapter, the whole map is reloaded from
						// PlaybackController.
						loadPlaylists();
					}
				});
				adapter.setListener(new ItemClickListener<ArrayList<Music>>()
				{
					@Override
					public void onItemClick(int pos, ArrayList<Music> songs, String cover, String name)
					{
						// The chosen list goes through MusicCache, not the intent. "cover" and
						// "title" take the click's cover and name strings.
						MusicCache.getInstance().setMusicList(songs);
						Intent intent = new Intent(getApplicationContext(), LocalMusicDetailActivity.class);
						intent.putExtra("type", "_playlist_detail_");
						intent.putExtra("cover", cover);
						intent.putExtra("title", name);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}
				});
				LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
				manager.setOrientation(LinearLayoutManager.VERTICAL);
				playlistView.setLayoutManager(manager);
				playlistView.setAdapter(adapter);
			} else
				adapter.updateData(musicMap);
		} catch (NullPointerException e)
		{
			// A NullPointerException while building or updating the list is logged and swallowed,
			// leaving the list as it was.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Detaching the adapter makes the RecyclerView drop its reference before the field is
		// cleared.
		if (playlistView != null)
			playlistView.setAdapter(null);
		adapter = null;
	}
}
