package activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {

	/**
	 * The host as a device: its wall clock shows today, and the app's AsyncTasks run to their end
	 * one after another, so that a screen is rebuilt before a test goes on.
	 */
	public static void device() {
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Lets the main looper run, with real time passing for the app's own threads, until a check
	 * answers something other than null or false.
	 */
	public static <T> T until(Callable<T> check) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(25);
		}
		fail("still waiting after 5 s");
		return null;
	}
}
