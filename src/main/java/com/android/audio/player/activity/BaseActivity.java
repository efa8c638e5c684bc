/*
 * Base screen for the app's activities. onCreate sets a shared layout with a banner slot and
 * passes every lifecycle step on to ClientLifecycle. While the activity is started, a handler puts
 * the current banner into that slot every 45 seconds; onStart begins this and onStop stops it.
 * onStart also shows the default ad when AdGate allows it. Subclasses must supply initContent and
 * can place their own views into the shared layout after super.onCreate.
 */
package com.android.audio.player.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.audio.player.ResourceIds;
import com.android.audio.player.ad.AdGate;
import com.android.client.ClientLifecycle;

public abstract class BaseActivity extends AppCompatActivity {

    private FrameLayout adContainer;

    protected abstract void initContent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientLifecycle.onCreate(this, new ClientLifecycle.ClientCallback());
        setContentView(ResourceIds.LayoutRes.base);
        adContainer = findViewById(ResourceIds.IdRes.ad_container);
    }

    // refreshes the ad view every 45 seconds while the activity is started
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 is the only one handled. After each load it posts itself again 45000 ms
            // later, and the catch keeps a failing load from ending that cycle.
            if (msg.what == 100) {
                try {
                    loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshHandler.sendEmptyMessageDelayed(100, 45000);
            }
        }
    };

    private void loadAd() {
        View view = ClientLifecycle.getBanner("default");
        if (view != null) {
            adContainer.removeAllViews();
            // A view can have only one parent, so the banner is detached from any earlier
            // container before it is added here; otherwise addView would throw.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }
            adContainer.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientLifecycle.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientLifecycle.onStart();
        // Sends message 100 at once so a banner appears on start; onStop removes any pending one,
        // so refreshing pauses while the activity is not visible.
        refreshHandler.sendEmptyMessage(100);
        if (AdGate.isAllowed()) {
            ClientLifecycle.showAd("default");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientLifecycle.onStop();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        ClientLifecycle.onDestroy();
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100);
            // Nulling the handler after clearing its queue drops its reference to this activity;
            // the null check in onStop allows for that.
            refreshHandler = null;
        }
    }
}
