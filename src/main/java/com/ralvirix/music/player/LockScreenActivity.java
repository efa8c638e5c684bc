/*
 * Lock-screen playback page that shows the current track, its progress and play state, and lets
 * the user play or pause, skip, seek, or swipe right to leave. onCreate binds views and listeners,
 * then fills them from the player's current music and the progress values held in PlaybackState;
 * with no current music the page closes at once. Between onStart and onStop the activity is
 * registered with PlayerListenerRegistry, and each callback posts its UI work through
 * runOnUiThread. The music and duration fields are written by those callbacks and read by
 * refreshMusicInfo and onTimeUpdate on the UI thread.
 */
package com.ralvirix.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.state.PlaybackState;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.DensityUtils;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.UiState;
import com.android.client.ClientLifecycle;

/**
 * 锁屏页面
 */
public class LockScreenActivity extends AppCompatActivity implements View.OnTouchListener, MusicObserver {
    private ImageView coverImage;//封面/专辑图片
    private TextView  titleText;//歌曲名
    private TextView  singerText;//歌手
    private TextView  currentTimeText;//当前播放时间
    private TextView  totalTimeText;//总时长
    private SeekBar   seekBar;//进度拖动条
    private ImageView statusButton;//播放/暂停
    /**
     * X of the last ACTION_DOWN on the root view; every later move event measures the swipe
     * distance from it.
     */
    private float     touchStartX = 0.0f;//触摸开始时的x坐标
    /**
     * Filled at the end of onCreate; half of it is the rightward swipe distance that closes the
     * page.
     */
    private int  screenWidth     = 0;//屏幕宽度
    /**
     * Set during a move once the swipe passes half the screen width; while true, ACTION_UP and
     * ACTION_CANCEL leave the view shifted and faded instead of snapping it back during the exit.
     */
    private boolean dismissing   = false;//页面消失中
    /**
     * Read by refreshMusicInfo; replaced by loadCurrentMusic and by updateMusic on the UI thread.
     */
    private Music   music         = null;//当前播放的歌曲
    /**
     * Last length seen by onTimeUpdate; starting at -1 makes the first update always set the bar
     * maximum and total-time text.
     */
    private long    duration      = -1L;//音乐总时长

    @Override
    public void onMusicChanged(Object music) {
        // The registry's object is cast to Music; any other type would throw ClassCastException
        // here.
        updateMusic((Music) music);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Must run before bindListeners and loadCurrentMusic, which use these fields.
        coverImage = findViewById(R.id.cover);
        titleText = findViewById(R.id.music_title);
        singerText = findViewById(R.id.music_singer);
        currentTimeText = findViewById(R.id.current_progress);
        totalTimeText = findViewById(R.id.total_length);
        seekBar = findViewById(R.id.seekbar);
        statusButton = findViewById(R.id.music_status);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // The selected state means playing, so a click on a selected button pauses and otherwise
        // plays.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selected state flips at once rather than waiting for onPlayStateChanged,
                    // which sets it again when the player reports.
                    if (statusButton.isSelected()) {
                        PlayerManager.getInstance().pause();
                        statusButton.setSelected(false);
                    } else {
                        PlayerManager.getInstance().play();
                        statusButton.setSelected(true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.music_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlayerManager.getInstance().previous();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlayerManager.getInstance().next();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only the end of a drag acts: the final progress goes to seekTo, in the same units as the
        // max set from the reported length.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerManager.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * 初始化加载当前歌曲信息
     */
    private void loadCurrentMusic() {
        try {
            // With no current track, onBackPressed closes the page before any view is filled.
            music = PlayerManager.getInstance().getCurrentMusic();
            if (music == null) {
                onBackPressed();
                return;
            }
            // Progress and duration start from PlaybackState values; the first onTimeUpdate then
            // replaces them with the player's report.
            currentTimeText.setText(UiState.formatTime(PlaybackState.progress));
            totalTimeText.setText(UiState.formatTime(PlaybackState.duration));
            seekBar.setMax(PlaybackState.duration);
            seekBar.setProgress(PlaybackState.progress);
            refreshMusicInfo();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示当前歌曲信息
     */
    private void refreshMusicInfo() {
        try {
            titleText.setText(music.getTitle());
            singerText.setText(music.getSinger());
            ImageLoader.load(getApplicationContext(), coverImage, music.getCover());
            // Any state other than "_player_playing_" shows the paused look.
            if (PlayerManager.getInstance().getPlayState().equals("_player_playing_")) {
                statusButton.setSelected(true);
            } else {
                statusButton.setSelected(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        ClientLifecycle.onActivityCreated(this);
        bindViews();
        bindListeners();
        // Touches that reach the window's root view drive the swipe-to-dismiss in onTouch.
        getWindow().getDecorView().setOnTouchListener(this);
        loadCurrentMusic();
        // Stays 0 until this line, so the dismiss threshold is only meaningful after onCreate
        // finishes.
        screenWidth = DensityUtils.getScreenWidth(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientLifecycle.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientLifecycle.onActivityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientLifecycle.onActivityStarted();
        // Registration covers only the visible span, paired with unregister in onStop; updates
        // missed while stopped are caught up by the next onTimeUpdate or onMusicChanged.
        PlayerListenerRegistry.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientLifecycle.onActivityStopped();
        PlayerListenerRegistry.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example with screenWidth 1080: a move 300 px right of touchStartX shifts the view 300 px
        // and sets alpha 1 - 300/1000 = 0.7; at dx 541, past 1080/2 = 540, the page closes with a
        // slide-out-right animation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // Moves to the left of the start point are ignored, so the view keeps its last
                // rightward offset.
                if (currentX > touchStartX) {
                    float dx = currentX - touchStartX;
                    v.setTranslationX(dx);
                    v.setAlpha(1 - dx/1000);
                    if (dx > (screenWidth/2)) {
                        dismissing = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    } else {
                        dismissing = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dismissing) {
                    v.setAlpha(1.0f);
                    v.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        // Returning false lets the view's own touch handling run after this listener.
        return false;
    }

    @Override
    public void onPlayStateChanged(final String data) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same mapping as refreshMusicInfo: only "_player_playing_" selects the
                    // button.
                    if(data.equals("_player_playing_")){
                        statusButton.setSelected(true);
                    }else{
                        statusButton.setSelected(false);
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
                    // Maximum and total text change only when the length changes, e.g. the first
                    // call with length 240000 replaces -1; the length is cast to int for the bar.
                    if(duration!=length){
                        duration=length;
                        if(seekBar!=null){
                            seekBar.setMax((int) length);
                        }
                        if(totalTimeText!=null){
                            totalTimeText.setText(UiState.formatTime(length));
                        }
                    }
                    if(currentTimeText!=null){
                        currentTimeText.setText(UiState.formatTime(current));
                    }
                    if(seekBar!=null){
                        seekBar.setProgress((int) current);
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void updateMusic(final Music music){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is written inside the runnable so it changes on the same thread
                    // that refreshMusicInfo reads it on.
                    LockScreenActivity.this.music=music;
                    refreshMusicInfo();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This page has no visualizer, so session changes need no handling.
     */
    @Override
    public void onAudioSessionChanged(int audioSessionId) {

    }
}
