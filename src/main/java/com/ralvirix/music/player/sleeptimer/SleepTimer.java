package com.ralvirix.music.player.sleeptimer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.audio.player.PlayerManager;
import com.ralvirix.music.player.application.App;
import com.android.audio.player.util.PreferenceUtil;

/**
 * 睡眠定时器
 * 
 */
public class SleepTimer {

	private static SleepTimer instance = null;

	public static SleepTimer getInstance() {
		if (instance == null) {
			synchronized (SleepTimer.class) {
				if (instance == null) {
					instance = new SleepTimer();
				}
			}
		}
		return (instance);
	}

	private long duration = 0;
	private long tickInterval = 1000;
	private long endTime;
	private boolean stopped = false;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Cancel the countdown
	 */
	public final synchronized void cancel() {
		stopped = true;
		handler.removeMessages(MSG);
	}

	/**
	 * Start the countdown
	 */
	public final synchronized SleepTimer start() {
		stopped = false;
		// A zero or negative duration finishes at once: playback pauses and nothing is scheduled.
		if (duration <= 0) {
			onFinish();
			return this;
		}
		// endTime is based on elapsedRealtime, so changing the wall clock does not move the
		// deadline, and time spent in deep sleep still counts.
		endTime = SystemClock.elapsedRealtime() + duration;
		// The first tick runs right away. After that, each tick schedules the next one, and a
		// restart drops the tick that an earlier start left queued.
		handler.removeMessages(MSG);
		handler.sendMessage(handler.obtainMessage(MSG));
		return this;
	}

	public void onFinish() {
		PlayerManager.getInstance().pause();
		// Pausing has already happened, so a failed save is only logged.
		try {
			PreferenceUtil.getInstance().put(App.getInstance(), "_tag_timer_", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTick(long millisUntilFinished) {

	}

	private static final int MSG = 1;

	// handles counting down
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			synchronized (SleepTimer.this) {

				// cancel() runs under the same lock, so a tick that was already dequeued does
				// nothing once stopped is set.
				if (stopped) {
					return;
				}
				final long millisLeft = endTime - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// take into account user's onTick taking time to execute
					long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
					long delay;
					// On the last stretch, the wait is aimed at endTime. For example, 400 ms left
					// and a 10 ms onTick gives a 390 ms delay.
					if (millisLeft < tickInterval) {
						delay = millisLeft - tickDuration;
						if (delay < 0) {
							delay = 0;
						}
					} else {
						delay = tickInterval - tickDuration;
						// special case: user's onTick took more than interval to
						// complete, skip to next interval
						while (delay < 0) {
							delay += tickInterval;
						}
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
