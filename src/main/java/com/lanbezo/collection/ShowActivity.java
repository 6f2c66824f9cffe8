/*
 * A splash screen that shows its layout for 2000 ms, then starts MainActivity and finishes itself.
 * The Timer created in onCreate is cancelled in onDestroy.
 */
package com.lanbezo.collection;

import activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity {
	public DisplayImageOptions mOptions;
	private Timer mTimer;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity);

		mTimer = new Timer();
		// TimerTask.run executes on the Timer's own background thread after the delay, not on the
		// UI thread.
		mTimer.schedule(new TimerTask() {
			public void run() {
				Intent i = new Intent(ShowActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops the pending task, so MainActivity is not launched if this screen is
		// destroyed within the 2 seconds.
		mTimer.cancel();
	}
}
