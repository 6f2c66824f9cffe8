/*
 * Plays one video chosen from the launching intent, either a single address or one item of a
 * module list, and banks the time watched. onCreate picks the address and, for a list, starts the
 * download service and lays a download offer over the video. onResume starts playback; onPause
 * pauses it and adds the whole seconds played to the preference keyed by the module's start name.
 * The service started in onCreate is unbound in onDestroy, and the centre or enter key opens the
 * pause dialog.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanbezo.collection.ErrorDialog;
import com.lanbezo.collection.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import javaBean.DataItem;

import utils.DownloadVideoUtils;

import view.PauseDialog;
import view.PlayerVideoView;
import view.PosterDialog;
import view.VideoDownloadDialog;

/**
 * Plays one video: an item of a module list (from SubActivity.enter) or a single address (from
 * ApiActivity). The seconds played are added to the module's watch time on leaving.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnErrorListener {
	public PlayerVideoView mVideoView;
	public String mStartName;
	public SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_videoview);
		mVideoView = (PlayerVideoView) findViewById(R.id.surface_view);
		mVideoView.setOnErrorListener(this);
		// One preference file holds two things: the watch seconds keyed by start name, and the
		// downloadVideoPath folder that DownloadVideoService records after a completed download.
		sharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
		Intent i = getIntent();
		mStartName = i.getStringExtra(SubActivity.START_NAME);
		ArrayList<DataItem> items = i.getParcelableArrayListExtra("videoLists");
		String url;
		if (items == null) {
			url = i.getStringExtra("com.lanbezo.collection.play_url");
		} else {
			int index = i.getIntExtra("index", 0);
			int screenNo = i.getIntExtra("screenNo", 0);
			// Pages hold NUMBER_PER_SCREEN items each, so page 1, slot 2 is item NUMBER_PER_SCREEN
			// + 2 of the full list.
			DataItem item = items.get(screenNo * SubActivity.NUMBER_PER_SCREEN + index);
			DownloadVideoUtils.getInstance(this).startService(this);
			if (i.getBooleanExtra("isDownload", false)) {
				// The file name follows the same pattern the download service uses, the item name
				// plus ".mp4" inside the recorded folder.
				url = sharedPreferences.getString("downloadVideoPath", null) + "/"
						+ item.getName() + ".mp4";
				Toast.makeText(this, getString(R.string.playlocalvideo), Toast.LENGTH_SHORT).show();
			} else {
				url = item.getUrl();
				// The offer (unload set) gets the whole list with index and screenNo, so its
				// button can download this same item.
				getWindow().addContentView(new VideoDownloadDialog(this, true, false, items, index,
						screenNo), new WindowManager.LayoutParams(0, 0));
			}
		}
		mVideoView.setVideoPath(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mVideoView.pause();
		// Only whole seconds are stored, and the remainder stays in the view. For example, 2500 ms
		// played adds 2 s and keeps 500 ms toward the next pause, so no time is lost across
		// pauses.
		long seconds = mVideoView.mPlayedMillis / 1000;
		mVideoView.mPlayedMillis %= 1000;
		sharedPreferences.edit()
				.putLong(mStartName, sharedPreferences.getLong(mStartName, 0) + seconds).apply();
	}

	@Override
	protected void onDestroy() {
		DownloadVideoUtils.getInstance(this).unbindService(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			mVideoView.pause();
			// The pause dialog resumes playback through PlayerVideoView.dissPauseButton.
			new PauseDialog(this, R.style.pause).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void more() {
		new PosterDialog(this, R.style.dialog, mStartName).show();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new ErrorDialog(this, R.style.error).show();
		// Returning true marks the error as handled, so VideoView does not also show its own error
		// dialog.
		return true;
	}
}
