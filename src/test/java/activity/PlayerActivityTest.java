/*
 * Drives the video player the way a user reaches it. Each test builds the module screen, clicks a
 * tile and starts the player from the intent that click queued. It then checks what the player did
 * through the Robolectric video shadow (path and START/PAUSE state), the download notice, the
 * dialogs and the key handling. Watch time and download folders live in the
 * "PlaySharedPreferences" file, so a test writes them before any screen is built.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbezo.collection.ErrorDialog;
import com.lanbezo.collection.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import view.PauseDialog;
import view.PosterDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	@Before
	public void device() {
		Host.device();
	}

	// The player as a click on the module's second tile opens it.
	static ActivityController<PlayerActivity> playSecondTile(String start) {
		SubActivity sub = SubActivityTest.module(start);
		SubActivityTest.page(sub).mL2.performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later read on
		// the same module returns nothing from this click.
		Intent play = shadowOf(sub).getNextStartedActivity();
		// setup() takes the player through create, start and resume, so playback has already been
		// requested when the controller is returned.
		return Robolectric.buildActivity(PlayerActivity.class, play).setup();
	}

	static String notice(PlayerActivity player) {
		TextView text = (TextView) player.findViewById(R.id.downloadvideo_tishi);
		// Null means the notice view is no longer in the player's layout. That is how the tests
		// tell a dismissed or never-shown notice from one with empty text.
		return text == null ? null : text.getText().toString();
	}

	static int state(PlayerActivity player) {
		return shadowOf(player.mVideoView).getCurrentVideoState();
	}

	@Test
	public void aModuleTilePlaysItsVideoAndOffersTheDownload() {
		PlayerActivity player = playSecondTile("fubu").get();
		assertEquals("http://video.media.example/fubu/2.mp4",
				shadowOf(player.mVideoView).getVideoPath());
		assertEquals(ShadowVideoView.START, state(player));
		// A video without a local file shows the not-downloaded notice as soon as it starts
		// playing.
		assertEquals(player.getString(R.string.downloadvideo_unload), notice(player));
		player.findViewById(R.id.downloadvideo_quit).performClick();
		assertNull(notice(player));
	}

	@Test
	public void centerPausesBuyShowsThePosterAndCloseOrBackResumes() {
		PlayerActivity player = playSecondTile("fubu").get();
		// The notice is closed first, so the key presses below are made with only the video on
		// screen.
		player.findViewById(R.id.downloadvideo_quit).performClick();
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(ShadowVideoView.PAUSE, state(player));
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause instanceof PauseDialog);
		// The pause dialog's ok button opens the poster dialog on top and leaves the pause dialog
		// open, so its close button can still be clicked below.
		pause.findViewById(R.id.ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PosterDialog);
		pause.findViewById(R.id.close).performClick();
		assertFalse(pause.isShowing());
		assertEquals(ShadowVideoView.START, state(player));
		// ENTER pauses just as the centre key does, and this second pause dialog is then left with
		// back instead of close.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(ShadowVideoView.PAUSE, state(player));
		ShadowDialog.getLatestDialog().onBackPressed();
		assertEquals(ShadowVideoView.START, state(player));
	}

	@Test
	public void aPlaybackErrorClosesThePlayerThroughTheErrorDialog() {
		PlayerActivity player = playSecondTile("fubu").get();
		// The error listener is fired by hand with a null player and what=1, as the video view
		// would report a failed stream.
		shadowOf(player.mVideoView).getOnErrorListener().onError(null, 1, 0);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof ErrorDialog);
		// The player stays open while the error dialog shows; it finishes only once the dialog is
		// closed.
		assertFalse(player.isFinishing());
		error.findViewById(R.id.close).performClick();
		assertTrue(player.isFinishing());
		// A fresh player covers the other way out, the back key on the error dialog.
		player = playSecondTile("fubu").get();
		shadowOf(player.mVideoView).getOnErrorListener().onError(null, 1, 0);
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void theSecondsPlayedAddToTheModulesWatchTime() {
		SubActivityTest.app().getSharedPreferences("PlaySharedPreferences", 0).edit()
				.putLong("fubu", 100).apply();
		ActivityController<PlayerActivity> player = playSecondTile("fubu");
		// Ninety seconds of looper time pass while playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		player.get().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		// The 30 seconds spent paused must not count; the close below resumes play for 10 more
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.pause().stop().destroy();
		// Destroying the player stores the total: 100 seeded + 90 + 10 = 200. The paused 30
		// seconds are left out.
		assertEquals(200, SubActivityTest.module("fubu").mTotalWatchTime);
	}

	@Test
	public void aDownloadedVideoPlaysFromItsFile() throws Exception {
		File folder = SubActivityTest.app().getExternalFilesDir("downloadedVideo");
		// The file is named after the second item's title, so the module marks that tile as
		// downloaded and the player picks the file over the network address.
		new File(folder, "腹部燃脂基础第2节.mp4").createNewFile();
		SubActivityTest.app().getSharedPreferences("PlaySharedPreferences", 0).edit()
				.putString("downloadVideoPath", folder.getPath()).apply();
		assertEquals(View.VISIBLE,
				SubActivityTest.page(SubActivityTest.module("fubu")).downloaded2.getVisibility());
		PlayerActivity player = playSecondTile("fubu").get();
		assertEquals(folder.getPath() + "/腹部燃脂基础第2节.mp4",
				shadowOf(player.mVideoView).getVideoPath());
		assertEquals(player.getString(R.string.playlocalvideo), ShadowToast.getTextOfLatestToast());
		assertNull(notice(player));
	}

	@Test
	public void theOutsideEntryPlaysTheClampedItemAndCloses() {
		// The outside entry takes a module key and a 1-based item number as strings; "fubu" has
		// five items.
		Intent call = new Intent(SubActivityTest.app(), ApiActivity.class)
				.putExtra(ApiActivity.PLAY_ITEM, "fubu").putExtra(ApiActivity.PLAY_NUM, "7");
		ApiActivity api = Robolectric.buildActivity(ApiActivity.class, call).setup().get();
		assertTrue(api.isFinishing());
		Intent play = shadowOf(api).getNextStartedActivity();
		// Number 7 is clamped to the last item, 5, and the api activity finishes as soon as it has
		// forwarded the request.
		assertEquals("腹部燃脂挑战第5节", play.getStringExtra("com.lanbezo.collection.play_title"));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		assertEquals("http://video.media.example/fubu/5.mp4",
				shadowOf(player.mVideoView).getVideoPath());
		// Video started from outside show no download notice.
		assertNull(notice(player));
		// A negative number is clamped up to the first item.
		call.putExtra(ApiActivity.PLAY_NUM, "-2");
		api = Robolectric.buildActivity(ApiActivity.class, call).setup().get();
		assertEquals("http://video.media.example/fubu/1.mp4", shadowOf(api).getNextStartedActivity()
				.getStringExtra("com.lanbezo.collection.play_url"));
		// An unknown module key starts nothing and still finishes the entry activity.
		call.putExtra(ApiActivity.PLAY_ITEM, "none");
		api = Robolectric.buildActivity(ApiActivity.class, call).setup().get();
		assertTrue(api.isFinishing());
		assertNull(shadowOf(api).getNextStartedActivity());
	}
}
