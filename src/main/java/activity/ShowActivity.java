/*
 * Shows a splash screen with a partner logo chosen from the app's pid, then opens MainActivity
 * after two seconds and closes itself.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity {
	public DisplayImageOptions mOptions;
	private static final String TAG = "ShowActivity";
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_activity);
		// Empty or failed image loads show the transparent drawable; images are cached in memory
		// only.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.trans)
				.showImageOnFail(R.drawable.trans).cacheInMemory(true)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		String pid = MainActivity.getAppPid(this);
		Log.v("RILEYKIM-PID", pid);
		ImageView partner = (ImageView) findViewById(R.id.partnerlogo);
		// The pid is compared trimmed and lower-cased, so " FeiKan" also matches; any other value
		// gets the transparent image.
		if (pid.toLowerCase().trim().equals("feikan")) {
			partner.setImageResource(R.drawable.feikan);
		} else {
			partner.setImageResource(R.drawable.trans);
		}
		mTimer = new Timer();
		// The task runs on the Timer's own thread 2000 ms after scheduling.
		mTimer.schedule(new TimerTask() {
			public void run() {

				Intent i = new Intent(ShowActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}, 2 * 1000);
	}

	// Leaving the splash cancels the move to MainActivity and ends the Timer's thread.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

}
