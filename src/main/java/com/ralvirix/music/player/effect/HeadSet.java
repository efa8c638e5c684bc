/*
 * Turns headset media-button broadcasts into play/pause, next and previous calls on one static
 * ButtonListener. onReceive counts hook-key releases and, on the first one, schedules a
 * KeyPressTask on the shared Timer one second later. That task maps the count to a message code
 * and resets it. Next and previous keys send their codes at once. The handler routes codes 1, 2
 * and 3 to onPlayPause, onNext and onPrevious, and skips them while no listener is set.
 * registerButtonReceiver must run before the system delivers these broadcasts, and setListener
 * must run before any of them has an effect.
 */
package com.ralvirix.music.player.effect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HeadSet extends BroadcastReceiver {

	private static HeadSet instance;

	/**
	 * Lazily creates one shared instance with double-checked locking. Instances the system builds
	 * for broadcasts are separate objects, which is why listener, pressCount and timer are static.
	 */
	public static HeadSet getInstance() {
		if (instance == null) {
			synchronized (HeadSet.class) {
				if (instance == null) {
					instance = new HeadSet();
				}
			}
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the release of the hook key counts, so each press-and-release adds one. For
			// example, three releases inside the second give pressCount 3, and the single task
			// scheduled by the first release sends code 3.
			if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// presses within one second are counted and handled together
				pressCount += 1;
				if (pressCount == 1) {
					KeyPressTask task = new KeyPressTask();
					timer.schedule(task, 1000);
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
				// Next and previous keys bypass the counting window and post their codes straight
				// away.
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}
		}
	}

	private static ButtonListener listener;

	public void setListener(ButtonListener listener) {
		HeadSet.listener = listener;
	}

	public void clearListener() {
		HeadSet.listener = null;
	}

	public interface ButtonListener {
		void onPlayPause();

		void onNext();

		void onPrevious();
	}

	private static int pressCount;
	// One Timer thread for every instance, since the system makes an instance per broadcast.
	private static Timer timer = new Timer();
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that created the
	 * instance. An exception thrown by the listener is printed and dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					if (HeadSet.listener != null) {
						HeadSet.listener.onPlayPause();
					}
				} else if (msg.what == 2) {
					if (HeadSet.listener != null) {
						HeadSet.listener.onNext();
					}
				} else if (msg.what == 3) {
					if (HeadSet.listener != null) {
						HeadSet.listener.onPrevious();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// one press: play/pause, two: next, three or more: previous
	class KeyPressTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread and only hands the work to handler. It then resets
			// pressCount to 0, so the next release opens a new one-second window.
			try {
				if (pressCount == 1) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else if (pressCount == 2) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
				} else if (pressCount >= 3) {
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
				}
				pressCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The component named is this class in the app's own package, so the system sends media-button
	 * intents to HeadSet.onReceive. unregisterButtonReceiver names the same component.
	 */
	public void registerButtonReceiver(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName cn = new ComponentName(context.getPackageName(), HeadSet.class.getName());
			am.registerMediaButtonEventReceiver(cn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterButtonReceiver(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName cn = new ComponentName(context.getPackageName(), HeadSet.class.getName());
			am.unregisterMediaButtonEventReceiver(cn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
