/*
 * Tests the module screen, which pages through a module's videos four tiles at a time and puts
 * lock labels on tiles the streak has not reached. The static helpers are shared with the player
 * and check-in tests. module builds the screen for a module key, page reads the current page and
 * lock reads a tile's label. A test that relies on stored unlocks or streaks writes them before
 * calling module, because the screen reads them while it is being built.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import view.BuyDialog;
import view.HtmlDialog;
import view.PosterDialog;
import view.SubItem;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

	@Before
	public void device() {
		Host.device();
	}

	static SubActivity module(String start) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(SubActivity.START_NAME, start);
		return Robolectric.buildActivity(SubActivity.class, i).setup().get();
	}

	static SubItem page(SubActivity sub) {
		// The page's SubItem is the tag of the switcher's current view, so after paging this must
		// be called again to reach the new page.
		return (SubItem) sub.mSwitcher.getCurrentView().getTag();
	}

	static String lock(RelativeLayout tile) {
		// An unlocked tile has just two children; a locked one has a third, the lock overlay with
		// the days-left text.
		if (tile.getChildCount() == 2)
			return "open";
		return ((TextView) tile.getChildAt(2).findViewById(R.id.tv_lockview_lockday)).getText()
				.toString();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsTheVideosWithTheDaysLeftOnLockedTilesAndPages() {
		SubActivity sub = module("fubu");
		SubItem page = page(sub);
		assertEquals("腹部燃脂热身第1节", page.mText1.getText().toString());
		assertEquals("腹部燃脂强化第4节", page.mText4.getText().toString());
		// With no streak stored, tiles 1 and 2 are open and tiles 3 and 4 need one and two more
		// days.
		assertEquals("open|open|还需坚持1天解锁|还需坚持2天解锁", lock(page.mL1) + "|" + lock(page.mL2)
				+ "|" + lock(page.mL3) + "|" + lock(page.mL4));
		// Five videos make two pages, so there are two page dots.
		assertEquals(2, ((LinearLayout) sub.findViewById(R.id.point)).getChildCount());
		// Right on the last tile of a page turns to the next one; left on the first tile turns
		// back.
		MainActivityTest.press(page.mL4, KeyEvent.KEYCODE_DPAD_RIGHT);
		page = page(sub);
		assertEquals("腹部燃脂挑战第5节", page.mText1.getText().toString());
		assertEquals("还需坚持4天解锁", lock(page.mL1));
		// The last page holds only the fifth video, so its other tiles are hidden.
		assertEquals(View.INVISIBLE, page.mL2.getVisibility());
		MainActivityTest.press(page.mL1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("腹部燃脂热身第1节", page(sub).mText1.getText().toString());
		// The list download ends after the user has paged on.
		MainActivityTest.press(page(sub).mL4, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The list task's result handler is called directly with null, as a download finishing
		// late with no data would.
		sub.new JsonTask().onPostExecute(null);
		page(sub).mL2.performClick();
		// The click after the late result is still handled, and the play intent carries screenNo
		// 0.
		assertEquals(0, shadowOf(sub).getNextStartedActivity().getIntExtra("screenNo", -1));
	}

	@Test
	public void showsTheWatchTimeAndRecordsTheFreeSpace() {
		File folder = new File(Environment.getExternalStoragePublicDirectory("Download"),
				"downloadedVideo");
		// The stats given are 100 total, 50 free and 40 available blocks; the shadow's blocks are
		// 4096 bytes, so the stored free space is 4096 × 40 bytes.
		ShadowStatFs.registerStats(folder, 100, 50, 40);
		// 5430 seconds is 1 h 30 min 30 s; the label shows hours and minutes only.
		app().getSharedPreferences("PlaySharedPreferences", 0).edit().putLong("fubu", 5430).apply();
		SubActivity sub = module("fubu");
		// The watch-time text is built when the view draws, so it is read only after this draw.
		sub.mCanvasView.draw(new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("1小时30分钟", sub.mCanvasView.mtime);
		assertEquals(4096L * 40, sub.sharedPreferences.getLong(SubActivity.FILESPACE, 0));
	}

	@Test
	public void anOpenTilePlaysAtOnceWithTheWholeList() {
		SubActivity sub = module("fubu");
		page(sub).mL2.performClick();
		Intent play = shadowOf(sub).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("fubu", play.getStringExtra(SubActivity.START_NAME));
		// The player gets the whole five-item list plus the index of the clicked item.
		assertEquals(5, play.getParcelableArrayListExtra("videoLists").size());
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals(0, play.getIntExtra("screenNo", -1));
		// A default of true makes sure the flag is really sent as false.
		assertFalse(play.getBooleanExtra("isDownload", true));
	}

	@Test
	public void aLockedTileOnlyToasts() {
		SubActivity sub = module("fubu");
		page(sub).mL3.performClick();
		assertEquals(app().getString(R.string.unlock), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void aTileWhoseDayHasComeUnlocksOnceWithItsAnimationThenPlays() {
		// A streak of 2 brings the third tile's day to today.
		app().getSharedPreferences("config", 0).edit().putInt("dayCount", 2).apply();
		SubActivity sub = module("fubu");
		assertEquals("今天即可解锁", lock(page(sub).mL3));
		page(sub).mL3.performClick();
		// The unlock is stored under the video's title followed by "isunlock", and nothing plays
		// until its animation delay has passed.
		assertTrue(sub.sp.getBoolean("腹部燃脂进阶第3节isunlock", false));
		assertNull(shadowOf(sub).getNextStartedActivity());
		// Turning the page during the delay must not change which video plays: the intent still
		// names index 2 on screen 0.
		sub.nextPage(); // during the unlock's delay
		// 300 steps of 20 ms run six seconds of looper time, enough for the animation and the
		// delayed start.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(app().getString(R.string.startexercise), ShadowToast.getTextOfLatestToast());
		Intent play = shadowOf(sub).getNextStartedActivity();
		assertEquals(2, play.getIntExtra("index", -1));
		assertEquals(0, play.getIntExtra("screenNo", -1));
		SubActivity again = module("fubu");
		// A new screen reads the stored flag, so the tile stays open, and the next click plays at
		// once.
		assertEquals("open", lock(page(again).mL3));
		page(again).mL3.performClick();
		assertEquals(2, shadowOf(again).getNextStartedActivity().getIntExtra("index", -1));
	}

	@Test
	public void theMenuKeyAndTheHelpButtonOpenThePromptPageAndHideTheDot() {
		SubActivity sub = module("zdy");
		assertEquals(View.VISIBLE, sub.mPromptPoint.getVisibility());
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key loads the prompt page with a "?1.0" query and hides the new-help dot.
		assertEquals("http://static.media.example/prompt/index.html?1.0", loaded(HtmlDialog.class));
		assertEquals(View.GONE, sub.mPromptPoint.getVisibility());
		sub.mPromptButton.performClick();
		// The help button loads the same page without the query.
		assertEquals("http://static.media.example/prompt/index.html", loaded(HtmlDialog.class));
		// The hidden dot is remembered for later screens of "zdy"; "fubu" has no help button at
		// all.
		assertEquals(View.GONE, module("zdy").mPromptPoint.getVisibility());
		assertEquals(View.GONE, module("fubu").mPromptButton.getVisibility());
	}

	static String loaded(Class<? extends HtmlDialog> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The exact class is compared, so a subclass of the expected dialog fails here.
		assertEquals(type, dialog.getClass());
		assertTrue(dialog.isShowing());
		return shadowOf((WebView) dialog.findViewById(R.id.html)).getLastLoadedUrl();
	}

	@Test
	public void buyOpensTheShopForZdyAndThePosterForTheOthers() {
		module("zdy").mBuyButton.performClick();
		// "zdy" opens the shop page in a BuyDialog, while the other modules show the poster
		// instead.
		assertEquals("http://static.media.example/shop", loaded(BuyDialog.class));
		module("fubu").mBuyButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PosterDialog);
	}
}
