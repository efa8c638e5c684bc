/*
 * Draws an audio visualizer for the player's audio session and shows the current song's title and
 * singer with play, next and effect switching controls. onCreate restarts VisualizerManager on the
 * session, registers this activity with PlayerListenerRegistry and then builds the views. The
 * TextureView's AudioDataListener receives surface sizes and, through its
 * BackgroundChangeListener, builds the effect list once a size is known. The listener is attached
 * to VisualizerManager only between onResume and onPause. Player callbacks update the views on the
 * UI thread and restart the visualizer when the session id changes.
 */
package com.ralvirix.music.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;
import com.ralvirix.music.player.effect.EnhancedSpectrumEffect;
import com.ralvirix.music.player.effect.InputSoundEffect;
import com.ralvirix.music.player.effect.WavesRemixEffect;
import com.ralvirix.music.player.visualizer.AudioDataListener;
import com.ralvirix.music.player.visualizer.BackgroundChangeListener;
import com.ralvirix.music.player.visualizer.Effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Visualizer screen showing the current song with play and next controls. It observes the player
 * for song, state and audio session changes.
 */
public class SearchActivity extends BaseActivity implements MusicObserver
{

	private ImageView playButton;
	private TextView titleView, singerView;

	private AudioDataListener spectrumListener;
	private BackgroundChangeListener effectCallback;
	private FrameLayout effectContainer;

	@Override
	public void onMusicChanged(Object object)
	{
		Music info = (Music) object;
		updateMusicInfo(info);
	}

	private int effectIndex = 0;
	/**
	 * Null until the surface size is known and again after onDestroy; effectIndex points into this
	 * list.
	 */
	private List<Pair<String, ? extends Effect>> effects;

	/**
	 * Steps to the previous effect and wraps from the first to the last: with three effects, index
	 * 0 becomes 2. Does nothing until the effects exist.
	 */
	public void Effect_Pre(View view)
	{
		if (effects != null)
		{
			if (effectCallback != null)
			{
				if (effectIndex - 1 < 0)
					effectIndex = effects.size() - 1;
				else
					effectIndex--;
				Effect effect = effects.get(effectIndex).second;
				effectCallback.setEffect(effect);
			}
		}
	}

	@Override
	protected void initContent()
	{
		effectContainer = findViewById(R.id.effect);
		titleView = findViewById(R.id.music_name);
		singerView = findViewById(R.id.singer_name);
		playButton = findViewById(R.id.play);
		Music info = PlayerManager.getInstance().getCurrentMusic();
		if (info != null)
		{
			titleView.setText(info.getTitle());
			singerView.setText(info.getSinger());
			// Only the exact state "_player_playing_" selects the button; a null or any other
			// state leaves it unselected.
			if (PlayerManager.getInstance().getPlayState() != null && PlayerManager.getInstance().getPlayState().equals("_player_playing_"))
				playButton.setSelected(true);
			else
				playButton.setSelected(false);
		}

		TextureView textureView = new TextureView(this);
		effectContainer.addView(textureView);
		// The listener is sized from half of VisualizerManager's capture size.
		spectrumListener = new AudioDataListener(this, VisualizerManager.getInstance().getCaptureSize() / 2);
		textureView.setSurfaceTextureListener(spectrumListener);

		textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Each layout change forwards the view's current size as if the surface texture
				// had been resized, passing null for the texture.
				spectrumListener.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
			}
		});
		textureView.requestLayout();

		// The effects are created once the surface size is known
		spectrumListener.setBackgroundChangeListener(effectCallback = new BackgroundChangeListener()
		{
			@Override
			public void onBackgroundChange(Context context, int width, int height)
			{
				effects = new ArrayList<>();

				EnhancedSpectrumEffect effect = new EnhancedSpectrumEffect(context, width, height);

				effects.add(Pair.<String, Effect>create("Enhanced Spectrum", effect));
				effects.add(Pair.<String, Effect>create("Input Sound", new InputSoundEffect(context, width, height)));
				effects.add(Pair.<String, Effect>create("Waves Remix", new WavesRemixEffect(context, width, height)));

				// The first effect built starts active, matching effectIndex's initial value of 0.
				setEffect(effect);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Steps to the next effect and wraps from the last back to the first: with three effects,
	 * index 2 becomes 0.
	 */
	public void Effect_Next(View view)
	{
		if (effects != null)
		{
			if (effectCallback != null)
			{
				if (effectIndex + 1 > effects.size() - 1)
					effectIndex = 0;
				else
					effectIndex++;
				Effect effect = effects.get(effectIndex).second;
				effectCallback.setEffect(effect);
			}
		}
	}

	public void Play(View view)
	{
		// The selection is flipped first and then decides the action, so a now-selected button
		// means play and an unselected one means pause.
		view.setSelected(!view.isSelected());
		try
		{
			if (view.isSelected())
				PlayerManager.getInstance().play();
			else
				PlayerManager.getInstance().pause();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public void PlayNext(View view)
	{
		try
		{
			PlayerManager.getInstance().next();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public void onBackButton(View button)
	{
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Stopping before starting restarts the visualizer on the current session even if it was
		// already running.
		VisualizerManager.getInstance().stop(PlayerManager.getInstance().getAudioSessionId());
		VisualizerManager.getInstance().start(PlayerManager.getInstance().getAudioSessionId());
		// This registration is undone in onDestroy.
		PlayerListenerRegistry.getInstance().register(this);
		initContent();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// spectrumListener is created by initContent during onCreate, so it exists by the time
		// this runs.
		VisualizerManager.getInstance().setListener(spectrumListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing the listener leaves the visualizer with nothing to deliver to while the screen
		// is paused.
		VisualizerManager.getInstance().setListener(null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PlayerListenerRegistry.getInstance().unregister(this);
		if (effects != null)
			effects.clear();
		// With effects null, Effect_Pre and Effect_Next do nothing.
		effects = null;
	}

	@Override
	public void onPlayStateChanged(final String state)
	{
		try
		{
			// Posted to the UI thread so the button changes there, whichever thread reports the
			// state.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (state.equals("_player_playing_"))
						playButton.setSelected(true);
					else
						playButton.setSelected(false);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeUpdate(long current, long duration)
	{
	}

	public void updateMusicInfo(final Music info) {
        // A null song leaves the shown title and singer unchanged.
        if (info == null) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
			titleView.setText(info.getTitle());
            singerView.setText(info.getSinger());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public void onAudioSessionChanged(final int audioSessionId)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Restarts the visualizer on the new session id so the view follows the current
				// playback.
				VisualizerManager.getInstance().stop(audioSessionId);
				VisualizerManager.getInstance().start(audioSessionId);
			}
		});
	}

	public void onLoadingClick(View button)
	{
	}
}
