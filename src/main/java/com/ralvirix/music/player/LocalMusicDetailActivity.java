/*
 * Shows one category of songs taken from MusicCache, with a header layout chosen by the type
 * extra, plus a bottom bar that mirrors the current song and play state. onNewIntent does the
 * setup from the intent and the player state, both on create and for later intents, and onCreate
 * registers with PlayerListenerRegistry only after that first setup. Registry callbacks repaint
 * the bar and play button on the UI thread, while taps on items, the random action or the bar
 * either hand songs to PlayerManager or open MainActivity.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerListenerRegistry;
import com.android.audio.player.observer.MusicObserver;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.MusicCache;
import com.android.audio.player.util.OffsetChangedListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * 获取本地音乐列表
 */
public class LocalMusicDetailActivity extends BaseActivity implements MusicObserver {
    //音乐类别
    private String type;
    /**
     * Image address from the cover extra; only the expanded header uses it. Starts empty.
     */
    private String coverUrl;
    //音乐列表
    private ArrayList<Music> musicList;
    //recyclerView
    private RecyclerView recyclerView;
    //adapter
    private MusicAdapter adapter = null;
    //播放按钮
    private ImageView playButton;
    //标题
    private String title = "";

    //底部播放按钮
    private View playBottomView;
    //底部按钮图像
    private ImageView coverImage;
    //底部音乐名称
    private TextView musicNameView;
    //底部歌手名称
    private TextView singerNameView;

    /**
     * musicList and adapter start null: actionRandomPlay returns early on a null list, and
     * initAdapter builds the adapter only while it is null.
     */
    public LocalMusicDetailActivity() {
        title = "";
        coverUrl = "";
        musicList = null;
        adapter = null;
    }

    @Override
    protected void initContent() {
    }

    /**
     * finish closes the screen outright; also called when the intent lacks the type extra.
     */
    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //初始化传过来的数据
        if (intent == null) {
            onBackButton(null);
        }

        // Without a type extra nothing is inflated and the screen closes. The list is whatever
        // MusicCache holds as its music list when the intent is handled.
        if (intent.hasExtra("type")) {
            musicList = MusicCache.getInstance().getMusicList();
            type = intent.getStringExtra("type");
            title = intent.getStringExtra("title");
            coverUrl = intent.getStringExtra("cover");

            // Folders and playlist details get the collapsed layout with a plain header; every
            // other type, artists and albums included, gets the expanded header with cover art.
            if (type.equals("_folder_") || type.equals("_playlist_detail_")) {
                initCollapsedView();
            } else {
                initExpandedView();
            }

            //设置适配器
            initAdapter();
        } else {
            onBackButton(null);
        }

        //底部播放控制按钮
        coverImage = findViewById(R.id.cover);
        musicNameView = findViewById(R.id.music_name);
        singerNameView = findViewById(R.id.singer_name);
        playButton = findViewById(R.id.play);
        playBottomView = findViewById(R.id.playbottom);

        // With no current song the bar is hidden; updatePlayingBar shows it again once a song
        // change arrives.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        if (music != null) {
            musicNameView.setText(music.getTitle());
            singerNameView.setText(music.getSinger());
            ImageLoader.loadImage(getApplicationContext(), coverImage, music.getCover(), R.mipmap.home_ic5_music);
        } else {
            playBottomView.setVisibility(View.GONE);
        }

        //点击打开音乐界面
        playBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        //同步播放状态
        if (PlayerManager.getInstance().getPlayState().equals("_player_playing_")) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }

        //播放按钮点击
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag is flipped before the player call, so the button answers the
                // tap at once; onPlayStateChanged later sets it from the state the player reports.
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    PlayerManager.getInstance().pause();
                } else {
                    playButton.setSelected(true);
                    PlayerManager.getInstance().play();
                }
            }
        });
    }

    /**
     * 启动
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initContent does nothing here, since the layout is inflated in onNewIntent. Registering
        // after that setup means callbacks find the bottom bar views already assigned.
        super.onCreate(savedInstanceState);

        //初始化
        initContent();

        //接收传过来的数据
        onNewIntent(getIntent());

        //注册数据变化监听
        PlayerListenerRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no callback reaches views during teardown; the catch also covers
        // recyclerView being null when the intent had no type extra.
        try {
            //取消监听
            PlayerListenerRegistry.getInstance().unregister(this);
            //取消数据适配器
            recyclerView.setAdapter(null);
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMusicChanged(Object o) {
        // The registry passes an Object; anything other than a Music would throw a
        // ClassCastException here.
        Music music = (Music) o;
        //底部播放控制按钮同步
        updatePlayingBar(music);
    }

    /**
     * Replaces the container's content with the collapsed layout and then looks up recyclerView
     * inside it, so initAdapter must run after this.
     */
    private void initCollapsedView() {
        //空窗口父容器
        FrameLayout emptyContainer = findViewById(R.id.container_empty);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_local_music_detail_collspan, null);

        emptyContainer.removeAllViews();
        emptyContainer.addView(v);

        recyclerView = findViewById(R.id.recyclerView);

        //标题
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(title);
    }

    private void initExpandedView() {
        //空窗口父容器
        FrameLayout emptyContainer = findViewById(R.id.container_empty);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_local_music_detail_expand, null);

        emptyContainer.removeAllViews();
        emptyContainer.addView(v);

        recyclerView = findViewById(R.id.recyclerView);

        // All header views are looked up in the layout that was just added.
        final AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        final ImageView blurCover = findViewById(R.id.blurCover);
        final ImageView cover = findViewById(R.id.cover_head);
        final TextView topTitle = findViewById(R.id.topTitle);
        final TextView textTitle = findViewById(R.id.title);

        //加载模糊背景大图
        if (type.equals("_artist_")) {
            ImageLoader.loadBlurImage(getApplicationContext(), blurCover, coverUrl, R.mipmap.home_ic3_artists);
        } else {
            ImageLoader.loadBlurImage(getApplicationContext(), blurCover, coverUrl, R.mipmap.home_ic4_albums);
        }

        //正常头像
        if (type.equals("_artist_")) {
            ImageLoader.loadImage(getApplicationContext(), cover, coverUrl, R.mipmap.home_ic3_artists);
        } else {
            ImageLoader.loadImage(getApplicationContext(), cover, coverUrl, R.mipmap.home_ic4_albums);
        }

        //标题
        textTitle.setText(title);
        topTitle.setText(title);

        //透明度变化监听
        topTitle.setAlpha(0);
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, OffsetChangedListener.OffsetState state) {

            }

            @Override
            public void onOffsetChanged(float percent) {
                if (topTitle != null) {
                    topTitle.setAlpha(Math.abs(percent));
                }
            }
        });
    }

    public void actionRandomPlay(View view) {
        if (musicList == null) {
            return;
        }
        if (musicList.size() == 0) {
            return;
        }

        // nextInt(size) gives 0 to size-1, so 5 songs give an index from 0 to 4; the whole list is
        // queued and play starts at that index.
        int index = new Random().nextInt(musicList.size());
        PlayerManager.getInstance().playList(musicList);
        PlayerManager.getInstance().playIndex(index);
    }

    //设置适配器
    private void initAdapter() {
        // Only playlist details keep their own adapter type; every other category uses "_music_".
        // The title is passed to the adapter as well.
        if (adapter == null) {
            String adapter_type = "_music_";
            if (type.equals("_playlist_detail_")) {
                adapter_type = type;
            }
            adapter = new MusicAdapter(adapter_type, musicList, title);
            adapter.setListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String name) {
                    // Queues musicList, the same cached list the adapter was given, starting at
                    // the tapped position.
                    PlayerManager.getInstance().playList(musicList);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // A later intent inflates a new list view, which takes the kept adapter.
            adapter.updateData(musicList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Posted to the UI thread because the registry may call in from another thread; the button
     * follows the same "_player_playing_" rule as in onNewIntent.
     */
    @Override
    public void onPlayStateChanged(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state.equals("_player_playing_")) {
                    playButton.setSelected(true);
                } else {
                    playButton.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onTimeUpdate(long cur_time, long total_time) {
    }

    /**
     * Opens the same screen as a tap on the bottom bar.
     */
    public void OnPlayView(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAudioSessionChanged(int audioSessionId) {
    }

    public void updatePlayingBar(final Music music) {
        // Posted to the UI thread for the same reason, since onMusicChanged calls in from the
        // registry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //播放中可见
                if (playBottomView.getVisibility() != View.VISIBLE) {
                    playBottomView.setVisibility(View.VISIBLE);
                }
                //切换
                musicNameView.setText(music.getTitle());
                singerNameView.setText(music.getSinger());
                ImageLoader.loadImage(getApplicationContext(), coverImage, music.getCover(), R.mipmap.home_ic5_music);
            }
        });
    }
}
