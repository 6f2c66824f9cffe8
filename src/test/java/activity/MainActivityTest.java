/*
 * Robolectric tests of the MainActivity catalogue, driving it through tiles, keys, flings and tag
 * tabs. They read back the tile texts, the dot drawables, the info text, the started intents and
 * the quit dialog. Without a list.json in the app's files, the bundled list is used. A saved
 * list.json takes its place, so two tests write one before building the screen. Host.device runs
 * AsyncTasks inline, so each screen is filled by the time setup returns.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void device() {
		Host.device();
	}

	/**
	 * setup takes the activity through create, start and resume.
	 */
	static MainActivity catalogue() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The current page's SwitcherItem is read from the tag that its constructor sets on the page
	 * view.
	 */
	static SwitcherItem page(MainActivity main) {
		return (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
	}

	/**
	 * A hidden tile reads as empty, so a page with one module joins to "全身拉伸|||".
	 */
	static String tile(SwitcherItem page, int text) {
		TextView view = (TextView) page.mScreenView.findViewById(text);
		return ((View) view.getParent()).getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	static String tiles(SwitcherItem page) {
		return tile(page, R.id.text1) + "|" + tile(page, R.id.text2) + "|" + tile(page, R.id.text3)
				+ "|" + tile(page, R.id.text4);
	}

	// The remote moves the focus to the view, then presses the key.
	static void press(View view, int keyCode) {
		// Idling first completes any pending page switch, so the focus goes to the page now on
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		view.requestFocus();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/**
	 * Returns the resource the dot was made from; point2 marks the current page.
	 */
	static int dot(MainActivity main, int page) {
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.point);
		return shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsFourModulesAPageWithDotsFocusedInfoAndVersion() {
		MainActivity main = catalogue();
		assertEquals("自定义训练|腹部燃脂|美腿小腿|紧致大腿", tiles(page(main)));
		// The bundled list's five modules make two pages, four on the first and one on the second.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.point)).getChildCount());
		assertEquals(R.drawable.point2, dot(main, 0));
		page(main).l1.requestFocus();
		assertEquals("全身自定义组合训练，适合每天坚持。", main.mInfoText.getText().toString());
		page(main).l3.requestFocus();
		assertEquals("拉伸与塑形小腿线条。", main.mInfoText.getText().toString());
		assertEquals("版本：1.0", main.mVersionText.getText().toString());
	}

	@Test
	public void theRemoteAndAFlingTurnThePages() {
		MainActivity main = catalogue();
		// Right from the last tile goes to page two. A second right on the last page stays there,
		// so pages do not wrap.
		press(page(main).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("全身拉伸|||", tiles(page(main)));
		assertEquals(R.drawable.point2, dot(main, 1));
		assertEquals(R.drawable.point, dot(main, 0));
		press(page(main).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("全身拉伸|||", tiles(page(main)));
		press(page(main).l1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("自定义训练|腹部燃脂|美腿小腿|紧致大腿", tiles(page(main)));
		// 400 to 100 travels 300 px left, more than the 50 px minimum, so it turns forward; 100 to
		// 400 turns back.
		fling(page(main).mScreenView, 400, 100);
		assertEquals("全身拉伸|||", tiles(page(main)));
		fling(page(main).mScreenView, 100, 400);
		assertEquals("自定义训练|腹部燃脂|美腿小腿|紧致大腿", tiles(page(main)));
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The three events span 300 px in 20 ms, fast enough for GestureDetector to report a fling
		// on the up event.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void theTagTabsFilterTheModules() {
		MainActivity main = catalogue();
		// The belly tab leaves two modules, one page, so the dots are hidden.
		main.mPositionBelly.performClick();
		assertEquals("自定义训练|腹部燃脂||", tiles(page(main)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.point).getVisibility());
		main.mPositionCalf.performClick();
		// 全身拉伸 shows under both calf and thigh, since a module may carry several tags.
		assertEquals("美腿小腿|全身拉伸||", tiles(page(main)));
		main.mPositionThigh.performClick();
		assertEquals("紧致大腿|全身拉伸||", tiles(page(main)));
		main.mPositionAll.performClick();
		assertEquals("自定义训练|腹部燃脂|美腿小腿|紧致大腿", tiles(page(main)));
	}

	@Test
	public void aTileOpensItsModule() {
		MainActivity main = catalogue();
		main.mPositionCalf.performClick();
		// On the calf tab, slot 1 is 全身拉伸 with start name "quanshen", so a click plays from the
		// filtered list rather than the full one.
		page(main).l2.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("quanshen", next.getStringExtra(SubActivity.START_NAME));
	}

	@Test
	public void theSavedListComesBeforeTheBundledOne() throws Exception {
		// Any activity's openFileOutput reaches the app's private files, where the catalogue looks
		// for list.json before it is built.
		FileOutputStream out = Robolectric.setupActivity(android.app.Activity.class)
				.openFileOutput("list.json", 0);
		out.write("[{\"name\":\"瑜伽\",\"pic\":\"\",\"info\":\"i\",\"start\":\"yoga\",\"tag\":[\"all\"]}]"
				.getBytes("UTF-8"));
		out.close();
		assertEquals("瑜伽|||", tiles(page(catalogue())));
	}

	@Test
	public void backFromAModuleOnALaterPageShowsThatPageAgain() throws Exception {
		// Nine modules make three pages: m1 to m4, m5 to m8, and m9.
		StringBuilder list = new StringBuilder("[");
		for (int i = 1; i <= 9; i++)
			list.append(i > 1 ? "," : "").append("{\"name\":\"m" + i + "\",\"pic\":\"\",\"info\":\"i\",\"start\":\"s" + i
					+ "\",\"tag\":[\"all\"]}");
		FileOutputStream out = Robolectric.setupActivity(android.app.Activity.class)
				.openFileOutput("list.json", 0);
		out.write(list.append("]").toString().getBytes("UTF-8"));
		out.close();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		press(page(main).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		page(main).l1.performClick();
		// The same instance goes away and comes back, and it must still show page two with its
		// dot.
		screen.pause().stop().restart().start().resume();
		assertEquals(R.drawable.point2, dot(main, 1));
		assertEquals("m5|m6|m7|m8", tiles(page(main)));
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity main = catalogue();
		// Back opens a MengDialog instead of finishing. Close only dismisses it, and a second back
		// with ok finishes.
		main.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof view.MengDialog);
		quit.findViewById(R.id.close).performClick();
		assertFalse(quit.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void thePunchCardButtonOpensTheCheckIn() {
		MainActivity main = catalogue();
		main.findViewById(R.id.punch_card_btn).performClick();
		assertEquals(PunchCardActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
