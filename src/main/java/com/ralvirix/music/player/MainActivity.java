/*
 * Main player screen with the track title and artist, a progress bar, play/pause and play-mode
 * buttons, a navigation drawer of shortcuts, and an audio visualizer drawn on a TextureView inside
 * the cover area. onCreate restarts VisualizerManager on the player's audio session, registers
 * with PlayerListenerRegistry until onDestroy, puts activity_main into the container_empty frame
 * and then wires the controls. Player callbacks post their UI changes through runOnUiThread. The
 * visualizer listener is attached to VisualizerManager in onResume and detached in onPause, so
 * capture data reaches it only while the screen is in front. Play mode and the lock-screen toggle
 * are kept through PreferenceUtil.
 */
package com.ralvirix.music.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.state.PlaybackState;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.AddToPlaylistDialog;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.util.UiState;
import com.ralvirix.music.player.dialog.RateUsDialog;
import com.ralvirix.music.player.dialog.TimerDialog;
import com.ralvirix.music.player.effects.BlurredBackground;
import com.ralvirix.music.player.visualizer.AudioDataListener;
import com.ralvirix.music.player.visualizer.BackgroundChangeListener;


public class MainActivity extends BaseActivity implements MusicObserver {
    private ImageView playButton;//播放/暂停
    private ImageView playModeButton;//播放模式
    private SeekBar progressBar;//音乐播放进度调节
    private TextView musicNameText;//歌曲名
    private TextView singerNameText;//歌手名
    private TextView startTimeText;//歌曲已播放时长
    private TextView durationText;//歌曲总时长
    private FrameLayout coverContainer;//封面/专辑图片
    private DrawerLayout drawerLayout;//抽屉效果
    private NavigationView navigationView;//导航栏
    private ImageView lockScreenSwitch;//锁屏开关
    /**
     * Serves both as the TextureView's surface listener and as VisualizerManager's data listener
     * while resumed.
     */
    private AudioDataListener audioDataListener;
    /**
     * Passed to audioDataListener, which calls it with a size whenever a new background is wanted.
     */
    private BackgroundChangeListener backgroundCallback;
    /**
     * Always one of "_player_mode_random_", "_player_mode_cycle_" or "_player_mode_single_" after
     * initPlayMode, which maps unknown stored values to cycle.
     */
    private String playMode;//播放模式
    /**
     * Last length seen by onTimeUpdate; -1 forces the first update to set the bar maximum and the
     * duration text.
     */
    private long durationMs = -1L;//歌曲总时长


    @Override
    public void onMusicChanged(Object music) {
        // The registry's object is cast to Music; any other type would throw ClassCastException.
        showMusicInfo((Music) music);
    }

    public void onFullScreen(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops and then starts VisualizerManager on the player's current session, the same pair
        // onAudioSessionChanged runs when the session id changes.
        VisualizerManager.getInstance().stop(PlayerManager.getInstance().getAudioSessionId());
        VisualizerManager.getInstance().start(PlayerManager.getInstance().getAudioSessionId());
        // Registered for the whole life of the activity, so callbacks also arrive while it is
        // stopped; onDestroy removes it.
        PlayerListenerRegistry.getInstance().register(this);
        // This class sets no content view of its own, so container_empty must already exist once
        // super.onCreate returns.
        FrameLayout fl = findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        fl.removeAllViews();
        fl.addView(view);
        // These lookups only succeed because the inflated view was added to the window through the
        // frame above.
        playButton = findViewById(R.id.play);
        playModeButton = findViewById(R.id.play_mode);
        progressBar = findViewById(R.id.seekbar_progress);
        musicNameText = findViewById(R.id.music_name);
        singerNameText = findViewById(R.id.singer_name);
        drawerLayout = findViewById(R.id.drawerLayout);
        startTimeText = findViewById(R.id.start_time);
        durationText = findViewById(R.id.duration);
        navigationView = findViewById(R.id.navigation);
        coverContainer = findViewById(R.id.cover);
        initNavigation();
        initControls();

        // Launch counter: a stored 1 (also the default) becomes 2; on 2 the rate dialog shows and
        // 3 is stored, so the dialog opens automatically only on the second creation.
        int count = PreferenceUtil.getInstance().getInt(getApplicationContext(), "count", 1);
        if (count == 2) {
            new RateUsDialog(this).show();
            PreferenceUtil.getInstance().put(getApplicationContext(), "count", 3);
        } else if (count == 1) {
            PreferenceUtil.getInstance().put(getApplicationContext(), "count", 2);
        }

        // The visualizer surface is added on top of the cover container; audioDataListener
        // receives half of VisualizerManager's capture size.
        TextureView visualizerSurface = new TextureView(this);
        coverContainer.addView(visualizerSurface);
        audioDataListener = new AudioDataListener(this, VisualizerManager.getInstance().getCaptureSize() / 2);
        visualizerSurface.setSurfaceTextureListener(audioDataListener);
        // Every layout pass forwards the view's new size to the listener with a null
        // SurfaceTexture, so the listener must cope with null there.
        visualizerSurface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View textureView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                MainActivity.this.audioDataListener.onSurfaceTextureSizeChanged(null, textureView.getWidth(), textureView.getHeight());
            }
        });
        // Asks for a layout pass so the listener gets the view's size through the callback above.
        visualizerSurface.requestLayout();
        backgroundCallback = new BackgroundChangeListener() {
            @Override
            public void onBackgroundChange(Context context, int width, int height) {
                // Each request replaces the effect with a new BlurredBackground of the given size
                // through the inherited setEffect.
                setEffect(new BlurredBackground(context, width, height));
            }
        };

        audioDataListener.setBackgroundChangeListener(backgroundCallback);
    }

    private void setLockScreenChecked(boolean checked) {
        // Guarded because the switch comes from the separately inflated navigation layout and may
        // be absent.
        if (lockScreenSwitch != null) {
            lockScreenSwitch.setSelected(checked);
        }
    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_navigation, null
        );
        navigationView.addView(view);
        lockScreenSwitch = findViewById(R.id.lockScreenSwitch);
        // The switch starts from the stored flag, which defaults to true.
        setLockScreenChecked(PreferenceUtil.getInstance().getBoolean(this, "_tag_lock_screen_", true));
    }

    public  void Equalizer(View v){
        startActivity(new Intent(v.getContext(), EqualizerActivity.class));
    }


    @Override
    protected void onResume() {
        // Debug logging only, as in onRestart and onStart.
        Log.e("hahah", "have_resume");
        super.onResume();
        // Re-attaching on every resume resumes visualizer data after onPause detached it.
        VisualizerManager.getInstance().setListener(audioDataListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VisualizerManager.getInstance().setListener(null);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void onRestart() {
        Log.e("hahah", "have_restart");
        super.onRestart();
        Log.e("hahah", "have_restart_over");
    }

    /**
     * 打开/关闭侧滑导航
     */
    public void Back(View v){
        // Toggles the drawer: closes it when open, otherwise opens it from the start edge.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void onNavigationPlayList(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    public void onNavigationTimer(View v) {
        new TimerDialog(this).show();
    }

    public void onNavigationScan(View v) {
        // The same SettingDetailActivity serves rescan and fade pages, picked by the "_page_type_"
        // extra.
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_rescan_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onRateUs(View v) {
        new RateUsDialog(this).show();
    }

    public void onNavigationLockScreen(View v) {
        // The stored flag, not the switch state, decides the flip, and the switch is then set to
        // the new value so both stay in line.
        boolean checked = PreferenceUtil.getInstance().getBoolean(this, "_tag_lock_screen_", true);
        if (checked) {
            PreferenceUtil.getInstance().put(this, "_tag_lock_screen_", false);
            setLockScreenChecked(false);
        } else {
            PreferenceUtil.getInstance().put(this, "_tag_lock_screen_", true);
            setLockScreenChecked(true);
        }
    }

    public void onNavigationFade(View v) {
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_fade_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onNavigationPlayQueue(View view) {
        // Opens PrivacyActivity with a "from" extra of 0.
        startActivity(new Intent(this, PrivacyActivity.class).putExtra("from", 0));
    }

    public void onNavigationSetting(View v) {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /**
     * 初始化底部播放控制
     */
    private void initControls() {

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only when the drag ends, using the bar's progress in the units
                // of the reported length.
                PlayerManager.getInstance().seekTo(seekBar.getProgress());
            }
        });

        // With no current track the texts and bar keep their layout defaults until the first
        // callbacks arrive.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        if (music != null) {
            musicNameText.setText(music.getTitle());
            singerNameText.setText(music.getSinger());
            startTimeText.setText(UiState.formatTime(PlaybackState.progress));
            durationText.setText(UiState.formatTime(PlaybackState.duration));
            progressBar.setMax(PlaybackState.duration);
            progressBar.setProgress(PlaybackState.progress);
        }
        String status = PlayerManager.getInstance().getPlayState();
        // A null state counts as not playing.
        if (status != null && status.equals("_player_playing_")) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button state flips at once and is corrected later by onPlayStateChanged.
                if (playButton.isSelected()) {
                    PlayerManager.getInstance().pause();
                    playButton.setSelected(false);
                } else {
                    //执行播放
                    PlayerManager.getInstance().play();
                    playButton.setSelected(true);
                }
            }
        });

        initPlayMode();
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click advances random → cycle → single → random, then sends the new mode to
                // the player and stores it under "play_mode".
                if (playMode.equals("_player_mode_random_")) {
                    playMode = "_player_mode_cycle_";
                    playModeButton.setImageResource(R.drawable.play_mode_circle_back);
                } else if (playMode.equals("_player_mode_cycle_")) {
                    playMode = "_player_mode_single_";
                    playModeButton.setImageResource(R.drawable.play_mode_single_back);
                } else if (playMode.equals("_player_mode_single_")) {
                    playMode = "_player_mode_random_";
                    playModeButton.setImageResource(R.drawable.play_mode_random_back);
                }
                PlayerManager.getInstance().setPlayMode(playMode);
                PreferenceUtil.getInstance().put(v.getContext(), "play_mode", playMode);
            }
        });
    }

    /**
     * 播放下一首
     */
    public void onPlayNext(View v) {
        PlayerManager.getInstance().next();
    }

    /**
     * 播放上一首
     */
    public void onPlayPrevious(View v) {
        PlayerManager.getInstance().previous();
    }

    @Override
    protected void onStart() {
        Log.e("hahah", "have_start");

        Log.e("hahah", "have_start_over");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化播放模式
     */
    private void initPlayMode() {
        // Defaults to cycle; an unrecognized stored value is also treated as cycle in memory but
        // is not written back.
        playMode = PreferenceUtil.getInstance().getString(this, "play_mode", "_player_mode_cycle_");
        if (playMode.equals("_player_mode_random_")) {
            playModeButton.setImageResource(R.drawable.play_mode_random_back);
        } else if (playMode.equals("_player_mode_cycle_")) {
            playModeButton.setImageResource(R.drawable.play_mode_circle_back);
        } else if (playMode.equals("_player_mode_single_")) {
            playModeButton.setImageResource(R.drawable.play_mode_single_back);
        } else {
            playMode = "_player_mode_cycle_";
            playModeButton.setImageResource(R.drawable.play_mode_circle_back);
        }
        // The player gets the mode at startup, so it matches the icon before any click.
        PlayerManager.getInstance().setPlayMode(playMode);
    }

    @Override
    public void onPlayStateChanged(final String data) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(data.equals("_player_playing_")){
                        playButton.setSelected(true);
                    }else{
                        playButton.setSelected(false);
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeUpdate(final long current, final long length) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maximum and duration text are redone only when the length changes, e.g. the
                    // first report replaces -1; both values are cast to int for the bar.
                    if(durationMs!=length){
                        durationMs = length;
                        if(progressBar!=null){
                            progressBar.setMax((int) length);
                        }
                        if(durationText!=null){
                            durationText.setText(UiState.formatTime(length));
                        }
                    }
                    if(startTimeText!=null){
                        startTimeText.setText(UiState.formatTime(current));
                    }
                    if(progressBar!=null){
                        progressBar.setProgress((int) current);
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void More(View v){
        // Builds a bottom-anchored dialog from dialog_more_layout with the delete and play rows
        // hidden, so only cancel, add-to-playlist and share remain.
        View view= LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_more_layout,null,false);
        view.findViewById(R.id.delete).setVisibility(View.GONE);
        view.findViewById(R.id.play).setVisibility(View.GONE);
        final Dialog showDialog=new Dialog(v.getContext());
        WindowManager.LayoutParams params=showDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        showDialog.getWindow().setAttributes(params);
        showDialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        showDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showDialog.setCancelable(true);
        showDialog.setCanceledOnTouchOutside(true);
        showDialog.setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog!=null&&showDialog.isShowing()){
                    showDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.addtoplaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog!=null&&showDialog.isShowing()){
                    showDialog.dismiss();
                }
                // The current track is read at click time; with none, the click only closes the
                // dialog.
                Music music= PlayerManager.getInstance().getCurrentMusic();
                if(music==null){
                    return;
                }
                // Built with the clicked view and the track; nothing else is done with the object
                // here.
                new AddToPlaylistDialog(v,music);
            }
        });
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog!=null&&showDialog.isShowing()){
                    showDialog.dismiss();
                }
                Music music= PlayerManager.getInstance().getCurrentMusic();
                if(music==null){
                    return;
                }
                // Shares plain text naming the track's title together with a store-page link built
                // from the app's package name.
                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "I'm listening to "+music.getTitle()+" Download Music Player on:https://play.google.com/store/apps/details?id="+v.getContext().getPackageName());
                v.getContext().startActivity(intent);
            }
        });
        showDialog.show();

    }

    public void showMusicInfo(final Music music){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only title and singer change here; a null track leaves the old texts, and
                    // progress is handled by onTimeUpdate.
                    if(music!=null){
                        musicNameText.setText(music.getTitle());
                        singerNameText.setText(music.getSinger());
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAudioSessionChanged(final int audioSessionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("audioseiion",audioSessionId+"change");
                // Restarts VisualizerManager on the new session id on the UI thread, as onCreate
                // does for the starting session.
                VisualizerManager.getInstance().stop(audioSessionId);
                VisualizerManager.getInstance().start(audioSessionId);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("hahah", "destoy");
        // Pairs with the registration in onCreate, so callbacks stop only when the activity is
        // destroyed.
        PlayerListenerRegistry.getInstance().unregister(this);
    }
}
