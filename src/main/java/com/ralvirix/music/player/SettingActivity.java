/*
 * Settings screen that inflates its layout into the base container and opens SettingDetailActivity
 * with a "_page_type_" extra naming the page. It also shares the app's store listing as plain text
 * and opens the privacy screen. On each start it reads the fade time from the config content
 * provider, storing a default of 2000 milliseconds when none exists, and shows it in seconds.
 * initContent must run after the layout is added, because it looks up the header and fade status
 * views inside it.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.data.provider.ConfigProviderHelper;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity
{
	private ConfigProviderHelper configHelper = null;
	private TextView fadeStatusView;

	public void onSettingRescan(View button)
	{
		// Every detail page uses the same activity; only the "_page_type_" value differs between
		// rescan, fade, headset and about.
		startActivity(new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_rescan_"));
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public void onShare(View button)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The shared text ends with this app's own package name.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Download This Free Online Music App:" + "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(shareIntent);
	}

	public void onPrivate(View button)
	{
		// No "from" extra is passed, so PrivacyActivity shows its policy page.
		startActivity(new Intent(getBaseContext(), PrivacyActivity.class));
	}

	public void onSettingFade(View button)
	{
		startActivity(new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_fade_"));
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public void onSettingHeadset(View button)
	{
		startActivity(new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_headset_"));
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public void onSettingAbout(View button)
	{
		startActivity(new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_about_"));
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	@Override
	protected void initContent()
	{
		((TextView) findViewById(R.id.headerTitle)).setText(R.string.setting);
		fadeStatusView = findViewById(R.id.fade_status);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout container = findViewById(R.id.container_empty);
		View settingView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
		container.removeAllViews();
		container.addView(settingView);
		initContent();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reading on every start means a stored value that changed while the user was away is
		// shown on return.
		if (fadeStatusView != null)
		{
			// loadFadeTime always returns a stored value or the default. Long.valueOf throws if the
			// stored text is not a number.
			long time = Long.valueOf(loadFadeTime());
			// Milliseconds become seconds: 2000 gives 2.0, which is formatted into the fade time
			// string.
			float seconds = time/1000.0f;
			String fadeText = String.format(getString(R.string.setting_sound_fade_time),seconds);
			fadeStatusView.setText(fadeText);
		}
	}

	// Reads the fade time in milliseconds, storing the default of 2000 when none is set
	private String loadFadeTime()
	{
		ConfigProviderHelper configHelper = new ConfigProviderHelper(App.getInstance());
		// Looks up keyStatus in the row whose keyTitle is the fade key.
		String result = configHelper.queryString(
				Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
				new String[]{"keyStatus"},
				"keyTitle=?", new String[]{"_setting_fade_current_time_"},
				null);

		// An empty or missing result stores the default as a title-to-value map and returns "2000"
		// without reading it back.
		if (StringUtils.isEmpty(result))
		{
			Map<String, String> config = new HashMap<>();
			config.put("_setting_fade_current_time_", "2000");
			configHelper.insert(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"), config);
			return config.get("_setting_fade_current_time_");
		}
		return result;
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
