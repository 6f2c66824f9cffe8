package view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The player's video surface with its media controller. The pause dialog ends a pause through
 * dissPauseButton() and hides the controller through dissMediaController(). It counts the time
 * played in mPlayedMillis.
 */
public class PlayerVideoView extends VideoView {
	private MediaController mMediaController;
	public long mPlayedMillis;
	private long mStartedAt;

	public PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaController = new MediaController(context);
		setMediaController(mMediaController);
	}

	@Override
	public void start() {
		super.start();
		if (mStartedAt == 0)
			mStartedAt = SystemClock.elapsedRealtime();
	}

	@Override
	public void pause() {
		super.pause();
		if (mStartedAt != 0)
			mPlayedMillis += SystemClock.elapsedRealtime() - mStartedAt;
		mStartedAt = 0;
	}

	// The pause ends: playback resumes.
	public void dissPauseButton() {
		start();
	}

	public void dissMediaController() {
		mMediaController.hide();
	}
}
