/*
 * Shows one of four settings pages (rescan, fade time, headset, about) inside a single activity,
 * chosen by the "_page_type_" string extra. onCreate hands the launch intent to onNewIntent, which
 * inflates the matching layout into container_empty and then calls that page's show method to look
 * up its views and wire them. The rescan page drives a RescanTask whose listener posts progress to
 * the views, and the tag on functionText ("started" or "stopped") decides whether the next click
 * stops or starts a scan. The fade and headset pages read and write their values as strings
 * through ConfigProviderHelper rows matched on keyTitle.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.data.provider.ConfigProviderHelper;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.util.RescanTask;
import com.ralvirix.music.player.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingDetailActivity extends BaseActivity {
    /**
     * The running scan, or null when none runs; stopRescan cancels it and clears the field, so at
     * most one task is held at a time.
     */
    private RescanTask rescanTask = null;
    private TextView scanningPathText = null;
    private TextView scanNumsText = null;
    private TextView functionText = null;
    private ImageView scanImage = null;

    /**
     * Loaded once by showRescanPage and reused for every start of the scan icon's animation.
     */
    private Animation scanAnimation = null;

    /**
     * Page type last read from the intent; only a non-empty value reaches the page switch in
     * onNewIntent.
     */
    private String pageType = null;

    /**
     * Seven text and image pairs for the fade options (off, then one to six seconds), looked up in
     * showFadePage; selectFadeTime touches all of them, so they must be found before it runs.
     */
    private TextView closeText = null;
    private ImageView closeImage = null;
    private TextView oneText = null;
    private ImageView oneImage = null;
    private TextView twoText = null;
    private ImageView twoImage = null;
    private TextView threeText = null;
    private ImageView threeImage = null;
    private TextView fourText = null;
    private ImageView fourImage = null;
    private TextView fiveText = null;
    private ImageView fiveImage = null;
    private TextView sixText = null;

    private ImageView sixImage = null;
    /**
     * Headset toggle image; its selected state mirrors the saved on/off value.
     */
    private ImageView headsetSwitch = null;
    /**
     * Created lazily on the first fade load or any save and then reused; loadHeadsetState builds
     * its own instance instead.
     */
    private ConfigProviderHelper configStore = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            onBackPressed();
            return;
        }
        if(!intent.hasExtra("_page_type_")){
            onBackPressed();
            return;
        }

        pageType = intent.getStringExtra("_page_type_");
        if(TextUtils.isEmpty(pageType)){
            onBackPressed();
            return;
        }

        if (pageType.equals("_page_type_rescan_")){
            // The content view must already contain container_empty when this runs, since every
            // branch looks it up here.
            FrameLayout frameLayout = findViewById(R.id.container_empty);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_rescan, null);
            // Removing the old children first means a later intent replaces the current page
            // instead of adding a second one beside it.
            frameLayout.removeAllViews();
            frameLayout.addView(view);

            showRescanPage();
        }else if(pageType.equals("_page_type_fade_")){
            FrameLayout frameLayout = findViewById(R.id.container_empty);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_fade, null);
            frameLayout.removeAllViews();
            frameLayout.addView(view);

            showFadePage();
        }else if(pageType.equals("_page_type_headset_")){
            FrameLayout frameLayout = findViewById(R.id.container_empty);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_headset, null);
            frameLayout.removeAllViews();
            frameLayout.addView(view);

            showHeadsetPage();
        }else if(pageType.equals("_page_type_about_")){
            FrameLayout frameLayout = findViewById(R.id.container_empty);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_about, null);
            frameLayout.removeAllViews();
            frameLayout.addView(view);

            showAboutPage();
        }
    }

    /**
     * Closes the page and swaps in the close animation pair, which overridePendingTransition
     * applies to the exit that finish has just started.
     */
    public void onBackButton(View v){
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any scan still running and stops the icon animation so neither outlives the
        // activity.
        stopRescan();
        if(scanImage != null){
            scanImage.clearAnimation();
            scanAnimation = null;
        }
    }

    /**
     * Looks up the rescan views, prepares the icon animation and starts a scan at once, so the
     * page opens already scanning.
     */
    private void showRescanPage(){
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.common_setting_rescan_title);

        scanImage = findViewById(R.id.scan);
        scanningPathText = findViewById(R.id.scanningPath);
        scanNumsText = findViewById(R.id.scanNums);
        functionText = findViewById(R.id.function);
        if(scanAnimation == null){
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan);
            // A linear interpolator keeps the animation's rate constant instead of easing in and
            // out.
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            scanAnimation.setInterpolator(linearInterpolator);
        }

        if(functionText != null){
            // The tag starts as "started" because a scan begins at the end of this method; the
            // click handler reads it to choose between stopping and starting.
            functionText.setTag("started");
        }

        functionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag holding neither "started" nor "stopped" matches no branch, and the click
                // then does nothing.
                String tag = (String) functionText.getTag();
                if(tag.equals("started")){
                    // Stopping switches the label to the start text and the tag to "stopped", so
                    // the next click takes the other branch and starts again.
                    functionText.setTag("stopped");
                    functionText.setText(R.string.common_setting_rescan_start_rescan);

                    stopRescan();
                    if(scanImage != null){
                        scanImage.clearAnimation();
                    }
                }else if(tag.equals("stopped")){
                    functionText.setTag("started");
                    functionText.setText(R.string.common_setting_rescan_stop_rescan);

                    startRescan();
                    if(scanImage != null){
                        scanImage.startAnimation(scanAnimation);
                    }
                }
            }
        });

        startRescan();
    }

    /**
     * Cancels any earlier task first so two scans never feed the same views, then resets the count
     * display to 0 before the new task reports.
     */
    private void startRescan(){
        stopRescan();

        if(scanNumsText != null){
            scanNumsText.setText("0");
        }

        rescanTask = new RescanTask(new RescanTask.RescanListener() {
            @Override
            public void onScanPathChanged(final String scannerPath) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scanningPathText != null) {
                                try {
                                    // The reported path is inserted into the
                                    // common_setting_rescan_path format string; a formatting
                                    // failure is caught so it cannot end the callback.
                                    scanningPathText.setText(String.format(getString(R.string.common_setting_rescan_path), scannerPath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanCountChanged(final int num) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scanNumsText != null) {
                                scanNumsText.setText("" + num);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanFinished() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (functionText != null) {
                                functionText.setText(R.string.common_setting_rescan_start_rescan);
                                functionText.setTag("stopped");
                            }
                            if (scanImage != null) {
                                scanImage.clearAnimation();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanCancelled() {
                if (functionText != null) {
                    functionText.setText(R.string.common_setting_rescan_start_rescan);
                    functionText.setTag("stopped");
                }
                if (scanImage != null) {
                    scanImage.clearAnimation();
                }
            }
        });
        // Each run gets its own new single-thread executor, shut down so its thread ends with the
        // run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        rescanTask.executeOnExecutor(executor);
        executor.shutdown();
        // The icon animates while the scan runs; a stop click or the finish and cancel callbacks
        // clear it.
        if(scanImage != null){
            scanImage.startAnimation(scanAnimation);
        }
    }

    /**
     * Requests cancellation with interruption allowed and drops the reference, so a second call,
     * or a call with no scan started, does nothing.
     */
    private void stopRescan(){
        if(rescanTask != null){
            rescanTask.cancel(true);
            rescanTask = null;
        }
    }

    /**
     * Reads the stored fade time before wiring the rows, then highlights it through
     * selectFadeTime, which also saves it, so opening the page writes the current value back.
     */
    private void showFadePage() {
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.common_setting_fade_title);

        String fadeTime = loadFadeTime();

        closeText = this.findViewById(R.id.close);
        closeImage = this.findViewById(R.id.close_img);
        oneText = this.findViewById(R.id.one);
        oneImage = this.findViewById(R.id.one_img);
        twoText = this.findViewById(R.id.two);
        twoImage = this.findViewById(R.id.two_img);
        threeText = this.findViewById(R.id.three);
        threeImage = this.findViewById(R.id.three_img);
        fourText = this.findViewById(R.id.four);
        fourImage = this.findViewById(R.id.four_img);
        fiveText = this.findViewById(R.id.five);
        fiveImage = this.findViewById(R.id.five_img);
        sixText = this.findViewById(R.id.six);
        sixImage = this.findViewById(R.id.six_img);

        // Labels come from one format resource with the seconds as a float, 1.0 to 6.0, while the
        // stored values are the same times in milliseconds, "1000" to "6000".
        oneText.setText(String.format(getString(R.string.setting_sound_fade_time), 1.0f));
        twoText.setText(String.format(getString(R.string.setting_sound_fade_time), 2.0f));
        threeText.setText(String.format(getString(R.string.setting_sound_fade_time), 3.0f));
        fourText.setText(String.format(getString(R.string.setting_sound_fade_time), 4.0f));
        fiveText.setText(String.format(getString(R.string.setting_sound_fade_time), 5.0f));
        sixText.setText(String.format(getString(R.string.setting_sound_fade_time), 6.0f));

        selectFadeTime(fadeTime);

        // Each row's container click stores its time in milliseconds; the off row stores "0".
        findViewById(R.id.off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("0");
            }
        });
        findViewById(R.id.one_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("1000");
            }
        });
        findViewById(R.id.two_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("2000");
            }
        });
        findViewById(R.id.three_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("3000");
            }
        });
        findViewById(R.id.four_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("4000");
            }
        });
        findViewById(R.id.five_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("5000");
            }
        });
        findViewById(R.id.six_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFadeTime("6000");
            }
        });
    }

    /**
     * Every case sets all seven rows, colour A1 and selected for the chosen one and A3 and
     * unselected for the rest, so exactly one row is highlighted; for example "3000" highlights
     * the three-second row and then saves "3000".
     */
    private void selectFadeTime(String fadeTime) {
        switch (fadeTime) {
            case "0":
                closeText.setTextColor(getResources().getColor(R.color.A1));
                closeImage.setSelected(true);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "1000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A1));
                oneImage.setSelected(true);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "2000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A1));
                twoImage.setSelected(true);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "3000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A1));
                threeImage.setSelected(true);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "4000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A1));
                fourImage.setSelected(true);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "5000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A1));
                fiveImage.setSelected(true);
                sixText.setTextColor(getResources().getColor(R.color.A3));
                sixImage.setSelected(false);
                break;

            case "6000":
                closeText.setTextColor(getResources().getColor(R.color.A3));
                closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(R.color.A3));
                oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(R.color.A3));
                twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(R.color.A3));
                threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(R.color.A3));
                fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(R.color.A3));
                fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(R.color.A1));
                sixImage.setSelected(true);
                break;

            default:
                // unknown values are neither shown nor saved
                return;
        }

        // Reached only from the seven known values, so nothing else is written to the store.
        saveFadeTime(fadeTime);
    }

    /**
     * Updates the ConfigSwitch row whose keyTitle is the fade setting name, passing a one-entry
     * map from that name to the new value.
     */
    private void saveFadeTime(String fadeTime) {
        if (configStore == null){
            configStore = new ConfigProviderHelper(App.getInstance());
        }
        Map<String, String> statusValues = new HashMap<>();
        statusValues.put("_setting_fade_current_time_", fadeTime);
        configStore.update(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), statusValues, "keyTitle=?", new String[]{"_setting_fade_current_time_"});
    }

    /**
     * Queries the keyStatus column of the fade setting row; an empty result falls back to "2000",
     * so with no stored value the page shows two seconds and then saves it.
     */
    private String loadFadeTime() {
        if (configStore == null){
            configStore = new ConfigProviderHelper(App.getInstance());
        }
        String fadeTime = configStore.queryString(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null);
        if (StringUtils.isEmpty(fadeTime)) {
            fadeTime = "2000";
        }

        return fadeTime;
    }

    /**
     * Shows the headset toggle in its stored state; the toggle itself is flipped by
     * onHeadsetClicked.
     */
    private void showHeadsetPage(){
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.common_setting_headset_title);

        headsetSwitch = findViewById(R.id.headset_switch);

        boolean state = loadHeadsetState();
        headsetSwitch.setSelected(state);
    }

    /**
     * Takes the switch's current selection as the source of truth and flips both the stored value
     * and the view, writing the store before the view changes.
     */
    public void onHeadsetClicked(View view){
        if (headsetSwitch.isSelected()) {
            saveHeadsetState(false);
            headsetSwitch.setSelected(false);
        }else {
            saveHeadsetState(true);
            headsetSwitch.setSelected(true);
        }
    }

    /**
     * Any stored value other than "0" counts as on, so "1" gives true while "0" or an empty result
     * gives false; it uses a new ConfigProviderHelper rather than configStore.
     */
    private boolean loadHeadsetState() {
        ConfigProviderHelper headsetDb = new ConfigProviderHelper(App.getInstance());
        String headsetState = headsetDb.queryString(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_setting_headset_"}, null);
        if (StringUtils.isEmpty(headsetState)) {
            return false;
        }
        if (headsetState.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes "1" for on and "0" for off into the headset row, the two values loadHeadsetState
     * tells apart.
     */
    private void saveHeadsetState(boolean on) {
        if (configStore == null){
            configStore = new ConfigProviderHelper(App.getInstance());
        }
        Map<String, String> statusValues = new HashMap<>();
        statusValues.put("_setting_headset_", on ? "1" : "0");
        configStore.update(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), statusValues, "keyTitle=?", new String[]{"_setting_headset_"});
    }

    /**
     * Sets the header and a fixed version label; nothing on this page is read from the store.
     */
    private void showAboutPage(){
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.common_setting_about_title);

        TextView versionText = findViewById(R.id.version);
        versionText.setText("1.2");
    }
}
