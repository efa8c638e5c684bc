/*
 * Loads the device's local songs on an I/O thread, stores them in the shared MusicCache and shows
 * them in a RecyclerView, then filters that cache by keyword when the search field submits.
 * Loading and searching each run an RxJava chain whose result comes back on the main thread and is
 * dropped once destroyed is set. showMusicList is the one place the shown list changes; it moves
 * listState from 0 to 1 for the first list and to 2 for every later one. onBackPressed reads
 * listState and backHandled so that the first back after a search restores the full cached list
 * and only the next one leaves.
 */
package com.ralvirix.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.MusicCache;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.util.loader.LocalMusicLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 获取本地音乐列表
 */
public class LocalMusicActivity extends BaseActivity {
    /**
     * One flag per instance. onCreate clears it and onDestroy sets it, and load results arriving
     * after destruction skip all view and cache work.
     */
    public boolean destroyed = false;
    //音乐列表
    private ArrayList<Music> musicList;
    //状态等待
    private volatile int listState;
    /**
     * Works with listState, which is 0 before any list, 1 after the first and 2 after any later
     * one. This flag is 0 or 1: showMusicList resets it to 0 each time it sets state 2, and
     * onBackPressed sets it to 1 after restoring the full list, so the next back press goes to the
     * base class.
     */
    private int backHandled;
    //loading弹窗
    private FrameLayout loadingLayout;
    //recyclerView
    private RecyclerView recyclerView;
    //adapter
    private MusicAdapter adapter = null;
    //搜索重要变量
    private EditText searchEditText;
    private ImageView deleteButton;

    /**
     * Starts with an empty list and both states at 0, so the first non-empty list shown counts as
     * the full list.
     */
    public LocalMusicActivity() {
        musicList = new ArrayList<Music>();
        listState = 0;
        backHandled = 0;
    }

    /**
     * Runs from onCreate after the activity_local_music view has been added, so these lookups can
     * reach views from that layout; bindListeners relies on the search field and delete button
     * found here.
     */
    @Override
    protected void initContent() {
        initTitleAndBack();

        loadingLayout = findViewById(R.id.layoutLoading);
        searchEditText = findViewById(R.id.editText);
        recyclerView = findViewById(R.id.recyclerView);
        deleteButton = findViewById(R.id.delete);
    }

    /**
     * Only sets the header text to the app name.
     */
    private void initTitleAndBack() {
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.app_name);
    }

    /**
     * Goes through onBackPressed, so after a search the first tap restores the full list instead
     * of closing; the close animation is requested in both cases.
     */
    public void onBackButton(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * The value passed to just is ignored; map calls LocalMusicLoader.load on an io thread and the
     * result arrives on the main thread. No Disposable is kept, so the destroyed checks are what
     * stop a late result from touching views.
     */
    private void loadLocalMusic() {
        //显示加载中
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);

        //获取本地音乐信息
        Observable.just("local_music").map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String s) {
                return LocalMusicLoader.load(App.getInstance(), true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Music>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ArrayList<Music> musics) {
                        onDataLoaded(musics);
                    }

                    // The shared cache is replaced before the list is shown, because search and
                    // the back-press restore both read from MusicCache and not from musicList.
                    public void onDataLoaded(ArrayList<Music> musics) {
                        if (!destroyed) {
                            if (loadingLayout != null)
                                loadingLayout.setVisibility(View.GONE);

                            //更换缓存数据
                            MusicCache.getInstance().setMusicList(musics);

                            //显示新数据
                            try {
                                showMusicList(musics);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure only the loading overlay is hidden; the current list stays
                        // and no message is shown.
                        if (!destroyed) {
                            if (loadingLayout != null)
                                loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 毁灭
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();

        // musicList is set to null after this, so a later showMusicList call would throw; the
        // destroyed checks in the callbacks keep that from happening.
        recyclerView.setAdapter(null);
        musicList.clear();
        musicList = null;

        // Calls clear on the shared cache that onDataLoaded filled.
        MusicCache.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 判断是否需要执行返回事件
     */
    @Override
    public void onBackPressed() {
        // Example: loading shows the full list (state 1); a search shows matches (state 2,
        // backHandled 0); back restores the cache through showMusicList, which keeps state 2 and
        // resets backHandled to 0, so backHandled must be set to 1 after that call; the next back
        // reaches super. If the cache is null or empty the restore shows nothing new, but
        // backHandled is still set.
        if (listState == 2 && backHandled == 0) {
            try {
                showMusicList(MusicCache.getInstance().getAll());
            } catch (Exception e) {
                e.printStackTrace();
            }
            backHandled = 1;
            return;
        }

        super.onBackPressed();
    }

    /**
     * 启动
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //空窗口父容器
        FrameLayout emptyContainer = findViewById(R.id.container_empty);
        // Inflated without a parent and added by hand, replacing whatever the container held; this
        // must come before initContent so its views can be found, and bindListeners must follow
        // initContent.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_local_music, null);

        emptyContainer.removeAllViews();
        emptyContainer.addView(v);

        // Cleared here, before the load starts.
        destroyed = false;

        //状态
        listState = 0;

        //初始化
        initContent();

        //设置事件
        bindListeners();

        //获取音频数据
        try {
            // Started last, once the listeners are bound; exceptions thrown by the loader inside
            // map go to onError, not to this catch.
            loadLocalMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; the list shown stays until a new search or a back press.
                searchEditText.setText("");
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these five IME actions submits and is consumed with true, even an empty
                // keyword, which is ignored without a search; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    // Lowercased here because search compares it against lowercased singer and
                    // title; for example "  Love " becomes "love".
                    String keyword = searchEditText.getText().toString().toLowerCase().trim();
                    if (keyword.length() == 0) {
                        return true;
                    }
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
    }

    public void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 执行搜索
     */
    private void search(final String keyword) {
        // Shown before the search starts; onComplete or onError hides it again.
        loadingLayout.setVisibility(View.VISIBLE);

        Observable.just(keyword)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) {
                        // Returning null for a missing or empty cache fails the map, so onError
                        // shows the no-result toast.
                        ArrayList<Music> list = MusicCache.getInstance().getAll();
                        if (list == null) {
                            return null;
                        }
                        if (list.size() == 0) {
                            return null;
                        }

                        // Builds a new list, so the cache itself is never narrowed; for example,
                        // keyword "love" keeps a song titled "Lovely Day" or one whose singer is
                        // "Lovers Band".
                        ArrayList<Music> new_list = new ArrayList<>();
                        for (Music music : list) {
                            //歌手名字或者音乐名字匹配，即可添加到列表中
                            if (music.getSinger().toLowerCase().contains(s) || music.getTitle().toLowerCase().contains(s)) {
                                new_list.add(music);
                            }
                        }

                        return new_list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Music>>() {
                    @Override
                    public void onComplete() {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ArrayList<Music> musics) {
                        onDataLoaded(musics);
                    }

                    public void onDataLoaded(ArrayList<Music> musics) {
                        // A result that arrives after onDestroy is dropped.
                        if (destroyed) {
                            return;
                        }
                        try {
                            if (musics == null) {
                                showToast(R.string.search_no_result);
                                return;
                            }
                            //没有音频的处理
                            if (musics.size() == 0) {
                                showToast(R.string.search_no_result);
                                return;
                            }
                            //显示新数据
                            try {
                                showMusicList(musics);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed search, such as a song with no singer, ends like an empty one.
                        if (!destroyed) {
                            if (loadingLayout != null)
                                loadingLayout.setVisibility(View.GONE);
                            showToast(R.string.search_no_result);
                        }
                    }
                });
    }

    /**
     * Null or empty input returns before any state changes, so listState and the shown list stay
     * as they are. Otherwise musicList is cleared and refilled in place; that same object is what
     * the adapter was built with and what item clicks give to the player.
     */
    private void showMusicList(ArrayList<Music> musics) {
        if (musics == null) {
            return;
        }

        if (musics.size() == 0) {
            return;
        }

        if (musicList.size() > 0) {
            musicList.clear();
        }

        // The first non-empty list marks state 1; any later one, whether a search result or the
        // back-press restore, marks state 2 and resets backHandled.
        if (listState == 0) {
            listState = 1;
        } else {
            listState = 2;
            backHandled = 0;
        }
        musicList.addAll(musics);

        if (adapter == null) {
            adapter = new MusicAdapter("_music_", musicList);
            adapter.setListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String name) {
                    // Queues the list shown at that moment, so after a search the queue holds only
                    // the matches and position indexes into them.
                    PlayerManager.getInstance().playList(musicList);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Later lists reuse the adapter and fade the view in from alpha 0 to 1 over 1000 ms.
            adapter.updateData(musicList);

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            recyclerView.startAnimation(animation);
        }
    }
}
