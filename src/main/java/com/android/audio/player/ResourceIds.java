/*
 * Gathers the app's generated resource ids into nested classes by kind, so code in this package
 * reads layouts, view ids, animations, drawables, strings and styleables through ResourceIds
 * rather than straight from R. Each field copies the value of the R field it names, and nothing
 * here checks or changes it.
 */
package com.android.audio.player;

import com.ralvirix.music.player.R;

/**
 * The app's resources, as aapt names them in com.ralvirix.music.player.R, for this package's files.
 */
public final class ResourceIds {

    /**
     * Layout resource ids, used when inflating views or setting an activity's content.
     */
    public static final class LayoutRes {
        public static final int base = R.layout.base;
        public static final int activity_equalizer = R.layout.activity_equalizer;
        public static final int layout_local_music_music_item = R.layout.layout_local_music_music_item;
        public static final int layout_local_music_artist_item = R.layout.layout_local_music_artist_item;
        public static final int musiclist_item_layout = R.layout.musiclist_item_layout;
        public static final int dialog_add_to_playlist = R.layout.dialog_add_to_playlist;
    }

    /**
     * View ids looked up inside those layouts; the equalizer ones cover an on/off switch, two
     * dials with their percent labels, the scene buttons and title, and five band seek bars, each
     * with its own tag view.
     */
    public static final class IdRes {
        public static final int ad_container = R.id.ad_container;
        public static final int container_empty = R.id.container_empty;
        public static final int rootView = R.id.rootView;
        public static final int title = R.id.title;
        public static final int subtitle = R.id.subtitle;
        public static final int textview = R.id.textview;
        public static final int recyclerView = R.id.recyclerView;
        public static final int equalizer_switch = R.id.equalizer_switch;
        public static final int croller_bass_boost = R.id.croller_bass_boost;
        public static final int croller_virtualizer = R.id.croller_virtualizer;
        public static final int percent_bass_boost = R.id.percent_bass_boost;
        public static final int percent_virtualizer = R.id.percent_virtualizer;
        public static final int scene_normal = R.id.scene_normal;
        public static final int scene_rock = R.id.scene_rock;
        public static final int scene_pop = R.id.scene_pop;
        public static final int scene_classical = R.id.scene_classical;
        public static final int scene_dance = R.id.scene_dance;
        public static final int scene_flat = R.id.scene_flat;
        public static final int scene_folk = R.id.scene_folk;
        public static final int scene_metal = R.id.scene_metal;
        public static final int scene_hiphop = R.id.scene_hiphop;
        public static final int scene_jazz = R.id.scene_jazz;
        public static final int scene_title = R.id.scene_title;
        public static final int equalizer_first_brand_seek_bar = R.id.equalizer_first_brand_seek_bar;
        public static final int equalizer_second_brand_seek_bar = R.id.equalizer_second_brand_seek_bar;
        public static final int equalizer_third_brand_seek_bar = R.id.equalizer_third_brand_seek_bar;
        public static final int equalizer_fourth_brand_seek_bar = R.id.equalizer_fourth_brand_seek_bar;
        public static final int equalizer_fifth_brand_seek_bar = R.id.equalizer_fifth_brand_seek_bar;
        public static final int equalizer_first_brand_tag = R.id.equalizer_first_brand_tag;
        public static final int equalizer_second_brand_tag = R.id.equalizer_second_brand_tag;
        public static final int equalizer_third_brand_tag = R.id.equalizer_third_brand_tag;
        public static final int equalizer_fourth_brand_tag = R.id.equalizer_fourth_brand_tag;
        public static final int equalizer_fifth_brand_tag = R.id.equalizer_fifth_brand_tag;
    }

    /**
     * Animation resource ids.
     */
    public static final class AnimRes {
        public static final int activity_close_enter = R.anim.activity_close_enter;
        public static final int activity_close_exit = R.anim.activity_close_exit;
    }

    /**
     * Images: all come from R.drawable except home_ic5_music, which comes from R.mipmap.
     */
    public static final class DrawableIds {
        public static final int home_ic5_music = R.mipmap.home_ic5_music;
        public static final int default_equalizer_seekbar_background = R.drawable.default_equalizer_seekbar_background;
        public static final int default_equalizer_seekbar_selected_bar = R.drawable.default_equalizer_seekbar_selected_bar;
        public static final int default_equalizer_seekbar_unselected_bar = R.drawable.default_equalizer_seekbar_unselected_bar;
        public static final int default_equalizer_seekbar_selected_progress = R.drawable.default_equalizer_seekbar_selected_progress;
        public static final int default_equalizer_seekbar_unselected_progress = R.drawable.default_equalizer_seekbar_unselected_progress;
        public static final int icon_equalizer_croller_knob_selected = R.drawable.icon_equalizer_croller_knob_selected;
        public static final int icon_equalizer_croller_negative = R.drawable.icon_equalizer_croller_negative;
        public static final int icon_equalizer_croller_positive = R.drawable.icon_equalizer_croller_positive;
        public static final int icon_equalizer_out_close = R.drawable.icon_equalizer_out_close;
        public static final int icon_equalizer_out_open = R.drawable.icon_equalizer_out_open;
        public static final int less = R.drawable.less;
        public static final int plus = R.drawable.plus;
    }

    /**
     * String resource ids.
     */
    public static final class StringRes {
        public static final int favourite = R.string.favourite;
        public static final int play_queue = R.string.play_queue;
    }

    /**
     * Styleable data for the custom equalizer seek bar: the array lists its attribute ids for
     * obtainStyledAttributes, and each int constant is the index of one attribute in the
     * TypedArray that call returns.
     */
    public static final class StyleableIds {
        /**
         * The attribute id array itself, not a single id.
         */
        public static final int[] CustomEqualizerSeekBar = R.styleable.CustomEqualizerSeekBar;
        /**
         * Index constants like this one are positions in the TypedArray, not resource ids.
         */
        public static final int CustomEqualizerSeekBar_equalizer_background = R.styleable.CustomEqualizerSeekBar_equalizer_background;
        public static final int CustomEqualizerSeekBar_equalizer_selected_bar = R.styleable.CustomEqualizerSeekBar_equalizer_selected_bar;
        public static final int CustomEqualizerSeekBar_equalizer_unselected_bar = R.styleable.CustomEqualizerSeekBar_equalizer_unselected_bar;
        public static final int CustomEqualizerSeekBar_equalizer_selected_progress = R.styleable.CustomEqualizerSeekBar_equalizer_selected_progress;
        public static final int CustomEqualizerSeekBar_equalizer_unselected_progress = R.styleable.CustomEqualizerSeekBar_equalizer_unselected_progress;
    }
}
