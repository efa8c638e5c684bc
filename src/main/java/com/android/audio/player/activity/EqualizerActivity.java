/*
 * Screen for the audio effects: an on/off switch, two dials for bass boost and virtualizer
 * strength, ten preset scenes and five band sliders. onCreate inflates the screen into the base
 * layout and loads saved EqualizerSettings, falling back to the live platform Equalizer bands if
 * loading fails. It then wires the dials, scenes, switch and sliders in that order. Dials, sliders
 * and scenes write both to equalizerSettings and to the singleton BassBoostController,
 * VirtualizerController or EqualizerController, while the switch is stored as a preference.
 * Picking a scene reads the band levels back from the Equalizer and rebinds the sliders, and the
 * settings are saved in onDestroy.
 */
package com.android.audio.player.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.ResourceIds;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerController;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.view.CrollerListener;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.BandSeekBarListener;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {

    /**
     * Closes the screen and plays the close animation pair.
     */
    public void onBackButton(View v) {
        finish();
        overridePendingTransition(ResourceIds.AnimRes.activity_close_enter, ResourceIds.AnimRes.activity_close_exit);
    }

    private ImageView equalizerSwitch;

    private CrollerView bassBoostCroller, virtualizerCroller;
    private TextView bassBoostPercent, virtualizerPercent;

    private ImageView sceneNormal, sceneRock, scenePop, sceneClassical, sceneDance,
            sceneFlat, sceneFolk, sceneMetal, sceneHiphop, sceneJazz;
    private TextView sceneTitle;
    private CustomEqualizerSeekBar band1SeekBar, band2SeekBar, band3SeekBar, band4SeekBar, band5SeekBar;
    private TextView band1Tag, band2Tag, band3Tag, band4Tag, band5Tag;

    /**
     * Scene views in the order findViews adds them. initSceneList binds platform preset i to
     * element i, so this order decides which image gets which preset.
     */
    private ArrayList<ImageView> sceneViews = new ArrayList<>();

    /**
     * Created and loaded in onCreate; the null checks in the band listeners guard any use before
     * that.
     */
    private EqualizerSettings equalizerSettings = null;

    /**
     * Must run before every init method, since all of them read these fields.
     */
    private void findViews() {
        equalizerSwitch = findViewById(ResourceIds.IdRes.equalizer_switch);
        bassBoostCroller = findViewById(ResourceIds.IdRes.croller_bass_boost);
        virtualizerCroller = findViewById(ResourceIds.IdRes.croller_virtualizer);
        bassBoostPercent = findViewById(ResourceIds.IdRes.percent_bass_boost);
        virtualizerPercent = findViewById(ResourceIds.IdRes.percent_virtualizer);

        sceneNormal = findViewById(ResourceIds.IdRes.scene_normal);
        sceneRock = findViewById(ResourceIds.IdRes.scene_rock);
        scenePop = findViewById(ResourceIds.IdRes.scene_pop);
        sceneClassical = findViewById(ResourceIds.IdRes.scene_classical);
        sceneDance = findViewById(ResourceIds.IdRes.scene_dance);
        sceneFlat = findViewById(ResourceIds.IdRes.scene_flat);
        sceneFolk = findViewById(ResourceIds.IdRes.scene_folk);
        sceneMetal = findViewById(ResourceIds.IdRes.scene_metal);
        sceneHiphop = findViewById(ResourceIds.IdRes.scene_hiphop);
        sceneJazz = findViewById(ResourceIds.IdRes.scene_jazz);
        sceneTitle = findViewById(ResourceIds.IdRes.scene_title);

        band1SeekBar = findViewById(ResourceIds.IdRes.equalizer_first_brand_seek_bar);
        band2SeekBar = findViewById(ResourceIds.IdRes.equalizer_second_brand_seek_bar);
        band3SeekBar = findViewById(ResourceIds.IdRes.equalizer_third_brand_seek_bar);
        band4SeekBar = findViewById(ResourceIds.IdRes.equalizer_fourth_brand_seek_bar);
        band5SeekBar = findViewById(ResourceIds.IdRes.equalizer_fifth_brand_seek_bar);
        band1Tag = findViewById(ResourceIds.IdRes.equalizer_first_brand_tag);
        band2Tag = findViewById(ResourceIds.IdRes.equalizer_second_brand_tag);
        band3Tag = findViewById(ResourceIds.IdRes.equalizer_third_brand_tag);
        band4Tag = findViewById(ResourceIds.IdRes.equalizer_fourth_brand_tag);
        band5Tag = findViewById(ResourceIds.IdRes.equalizer_fifth_brand_tag);

        sceneViews.add(sceneNormal);
        sceneViews.add(sceneClassical);
        sceneViews.add(sceneDance);
        sceneViews.add(sceneFlat);
        sceneViews.add(sceneFolk);
        sceneViews.add(sceneMetal);
        sceneViews.add(sceneHiphop);
        sceneViews.add(sceneJazz);
        sceneViews.add(scenePop);
        sceneViews.add(sceneRock);
    }

    /**
     * 初始化均衡器开关
     */
    private void initEqualizerSwitch() {
        // The switch state comes from the "_equalizer_" preference, default off, and is applied to
        // the views and effects at once.
        boolean enabled = PreferenceUtil.getInstance().getBoolean(this, "_equalizer_", false);
        equalizerSwitch.setSelected(enabled);
        setEqualizerEnabled(enabled);
        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state doubles as the on/off flag: a tap flips it, stores the new
                // value and applies it.
                if (equalizerSwitch.isSelected()) {
                    PreferenceUtil.getInstance().put(EqualizerActivity.this, "_equalizer_", false);
                    equalizerSwitch.setSelected(false);
                    setEqualizerEnabled(false);
                } else {
                    PreferenceUtil.getInstance().put(EqualizerActivity.this, "_equalizer_", true);
                    equalizerSwitch.setSelected(true);
                    setEqualizerEnabled(true);
                }
            }
        });
    }

    /**
     * Locks or unlocks every control and switches all three effects. Scene views are made
     * unclickable rather than hidden when the switch is off.
     */
    private void setEqualizerEnabled(boolean enabled) {
        bassBoostCroller.setIsSelectedStatus(enabled);
        virtualizerCroller.setIsSelectedStatus(enabled);
        band1SeekBar.setCheckedState(enabled);
        band2SeekBar.setCheckedState(enabled);
        band3SeekBar.setCheckedState(enabled);
        band4SeekBar.setCheckedState(enabled);
        band5SeekBar.setCheckedState(enabled);
        for (int i = 0; i < sceneViews.size(); i++) {
            sceneViews.get(i).setClickable(enabled);
        }
        BassBoostController.getInstance().setEnabled(enabled);
        VirtualizerController.getInstance().setEnabled(enabled);
        EqualizerController.getInstance().setEnabled(enabled);
    }
    
    private void initCrollers() {
        // The dial shows the stored value directly as a percent, so a stored 40 reads "40%".
        bassBoostPercent.setText(equalizerSettings.getBassBoost() + "%");
        bassBoostCroller.setProgress(equalizerSettings.getBassBoost());
        bassBoostCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTrackingTouch(int progress) {

            }

            @Override
            public void onStopTrackingTouch(int progress) {

            }

            @Override
            public void onProgressChanged(int progress) {
                bassBoostPercent.setText(progress + "%");
                equalizerSettings.setBassBoost(progress);
                // Strength is ten times the dial value: progress 50 sends 500, while the label
                // shows 50%.
                BassBoostController.getInstance().setStrength((short) (10 * progress));
            }
        });

        virtualizerPercent.setText(equalizerSettings.getVirtualizer() + "%");
        virtualizerCroller.setProgress(equalizerSettings.getVirtualizer());
        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTrackingTouch(int progress) {

            }

            @Override
            public void onStopTrackingTouch(int progress) {

            }

            @Override
            public void onProgressChanged(int progress) {
                virtualizerPercent.setText(progress + "%");
                // Uses the same scale as bass boost: progress 30 sends strength 300.
                VirtualizerController.getInstance().setStrength((short) (10 * progress));
                equalizerSettings.setVirtualizer(progress);
            }
        });
    }

    private void initSceneList() {
        String savedPreset = equalizerSettings.getPreset();
        // A missing or empty saved preset means none was chosen. In that case the screen shows
        // Normal, applies platform preset 0 and loads its band levels into the sliders.
        if (savedPreset == null) {
            sceneTitle.setText(capitalize("normal"));
            sceneNormal.setSelected(true);
            EqualizerController.getInstance().usePreset((short) 0);
            loadBandsFromSystem();
        } else {
            if (savedPreset.length() == 0) {
                sceneTitle.setText(capitalize("normal"));
                sceneNormal.setSelected(true);
                EqualizerController.getInstance().usePreset((short) 0);
                loadBandsFromSystem();
            }
        }
        // Each platform preset is bound to the scene view at its index. The saved name is compared
        // with the lower-cased platform name, which is also what a click saves.
        short presetCount = EqualizerController.getInstance().getNumberOfPresets();
        for (short i = 0; i < presetCount; i++) {
            try {
                String presetName = EqualizerController.getInstance().getPresetName(i).toLowerCase();
                final ImageView sceneView = sceneViews.get(i);
                sceneView.setTag(presetName);
                setupSceneClick(sceneView, presetName, i);
                if (presetName.equals(savedPreset)) {
                    sceneView.setSelected(true);
                    sceneTitle.setText(capitalize(presetName));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void setupSceneClick(final ImageView view, final String presetName, final short preset) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all ten first ensures only the tapped scene ends up selected.
                clearSceneSelection();
                EqualizerController.getInstance().usePreset(preset);
                equalizerSettings.setPreset(presetName);
                view.setSelected(true);
                sceneTitle.setText(capitalize(presetName));
                // Applying a preset changes the band levels inside the Equalizer, so they are read
                // back to move the sliders and to overwrite the saved bands.
                loadBandsFromSystem();
            }
        });
    }

    /**
     * 清空选中
     */
    private void clearSceneSelection() {
        sceneNormal.setSelected(false);
        sceneRock.setSelected(false);
        scenePop.setSelected(false);
        sceneClassical.setSelected(false);
        sceneDance.setSelected(false);
        sceneFlat.setSelected(false);
        sceneFolk.setSelected(false);
        sceneMetal.setSelected(false);
        sceneHiphop.setSelected(false);
        sceneJazz.setSelected(false);
    }
    /**
     * Binds the five stored bands to the five tag and slider pairs. A null band leaves its pair
     * unchanged, because bindBand returns early.
     */
    private void initBandSeekBars() {
        for (int i = 0; i < 5; i++) {
            EqualizerBand equalizerBand = equalizerSettings.getBand(i);
            switch (i) {
                case 0:
                    bindBand(equalizerBand, 0, band1Tag, band1SeekBar);
                    break;
                case 1:
                    bindBand(equalizerBand, 1, band2Tag, band2SeekBar);
                    break;
                case 2:
                    bindBand(equalizerBand, 2, band3Tag, band3SeekBar);
                    break;
                case 3:
                    bindBand(equalizerBand, 3, band4Tag, band4SeekBar);
                    break;
                case 4:
                    bindBand(equalizerBand, 4, band5Tag, band5SeekBar);
                    break;
            }
        }
    }

    /**
     * Shows the band label, sets the slider range to the band's max and its position to the band's
     * progress, then listens for drags.
     */
    private void bindBand(final EqualizerBand equalizerBand, final int bandIndex, final TextView textView, final CustomEqualizerSeekBar customEqualizerSeekBar) {
        if (equalizerBand == null)
            return;
        textView.setText(equalizerBand.getLabel());
        customEqualizerSeekBar.setMax(equalizerBand.getMax());
        customEqualizerSeekBar.setProgress(equalizerBand.getProgress());
        customEqualizerSeekBar.setOnCustomEqualizerSeekBarListener(new BandSeekBarListener() {
            @Override
            public void onValueSelected(int progress) {

            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                if (equalizerSettings != null) {
                    equalizerBand.setProgress(progress);
                    equalizerSettings.saveBand(equalizerBand);
                }
                // band level = lower bound of the range + seek bar progress
                EqualizerController.getInstance().setBandLevel((short) bandIndex, (short) (equalizerBand.getMinLevel() + progress));
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                // Saves the final position on release; the level itself was already sent to the
                // Equalizer during the drag.
                if (equalizerSettings != null) {
                    equalizerBand.setProgress(progress);
                    equalizerSettings.saveBand(equalizerBand);
                }
            }
        });
    }

    /**
     * Rebuilds the bands from the live Equalizer, if the controller has one. Only bands 0 to 4
     * reach a slider; any further bands are skipped.
     */
    private void loadBandsFromSystem() {
        Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
        if (equalizer == null)
            return;
        short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        short bandCount = equalizer.getNumberOfBands();
        for (short i = 0; i < bandCount; i++) {
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // becomes 60.
            int frequency = equalizer.getCenterFreq(i) / 1000;
            short level = equalizer.getBandLevel(i);
            if (i == 0) {
                addBand(i, minLevel, maxLevel, level, formatFrequency(frequency), band1Tag, band1SeekBar);
            } else if (i == 1) {
                addBand(i, minLevel, maxLevel, level, formatFrequency(frequency), band2Tag, band2SeekBar);
            } else if (i == 2) {
                addBand(i, minLevel, maxLevel, level, formatFrequency(frequency), band3Tag, band3SeekBar);
            } else if (i == 3) {
                addBand(i, minLevel, maxLevel, level, formatFrequency(frequency), band4Tag, band4SeekBar);
            } else if (i == 4) {
                addBand(i, minLevel, maxLevel, level, formatFrequency(frequency), band5Tag, band5SeekBar);
            }
        }
    }

    private void addBand(int i, short minLevel, short maxLevel, int level, String label, TextView textView, CustomEqualizerSeekBar customEqualizerSeekBar) {
        EqualizerBand equalizerBand = new EqualizerBand();
        equalizerBand.setMinLevel(minLevel);
        equalizerBand.setMaxLevel(maxLevel);
        // The slider runs from 0 to the width of the level range; with a range of -1500 to 1500
        // the max is 3000.
        equalizerBand.setMax(maxLevel - minLevel);
        // Progress is the level's position within that range. Level 300 gives 300 - (-1500) =
        // 1800, and level -300 gives -300 + 1500 = 1200, which the drag listener turns back into
        // -1500 + 1200 = -300.
        equalizerBand.setProgress(level >= 0 ? level - minLevel : level + maxLevel);
        equalizerBand.setLabel(label);
        bindBand(equalizerBand, i, textView, customEqualizerSeekBar);
        // Also stores the band, so initBandSeekBars and the save in onDestroy see the platform
        // values.
        if (equalizerSettings != null)
            this.equalizerSettings.saveBand(equalizerBand);
    }

    /**
     * Values of 1000 Hz and up are shown in KHz. Because the value is a float it keeps a decimal:
     * 14000 gives "14.0KHz" and 910 gives "910.0Hz".
     */
    private String formatFrequency(float f) {
        if (f >= 1000) {
            return f / 1000 + "KHz";
        } else {
            return f + "Hz";
        }
    }
    
    /**
     * Left empty; this screen builds its content in onCreate instead.
     */
    @Override
    protected void initContent() {
        
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // container_empty comes from the base layout set in super.onCreate, so this lookup must
        // follow that call.
        FrameLayout emptyContainer = findViewById(ResourceIds.IdRes.container_empty);
        View view = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.activity_equalizer, null);
        emptyContainer.removeAllViews();
        emptyContainer.addView(view);

        findViews();
        equalizerSettings = new EqualizerSettings();
        try {
            equalizerSettings.load(this);
        } catch (EqualizerException e) {
            // If the stored settings cannot be loaded, the current platform band levels are used
            // and saved into the fresh settings instead.
            loadBandsFromSystem();
            e.printStackTrace();
        }
        // Order matters here. setOnClickListener makes a view clickable, so initEqualizerSwitch
        // runs after initSceneList to leave the scenes unclickable when the switch is off.
        // initBandSeekBars comes last and rebinds the sliders from the bands the earlier steps
        // saved.
        initCrollers();
        initSceneList();
        initEqualizerSwitch();
        initBandSeekBars();
    }

    /**
     * Upper-cases only the first letter, so "hip hop" becomes "Hip hop"; null or empty input gives
     * "".
     */
    private String capitalize(String string) {
        if (string == null || string.length() < 1) {
            return "";
        }
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    @Override
    protected void onDestroy() {
        // Saves the settings gathered on this screen, then releases the dial and slider resources.
        sceneViews.clear();
        super.onDestroy();
        equalizerSettings.save(this);
        bassBoostCroller.recycle();
        virtualizerCroller.recycle();
        band1SeekBar.recycle();
        band2SeekBar.recycle();
        band3SeekBar.recycle();
        band4SeekBar.recycle();
        band5SeekBar.recycle();
    }
}
