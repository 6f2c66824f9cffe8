/*
 * Exercises the daily check-in screen against the "config" preference file. That file holds, per
 * 1-based month key, a comma list of checked-in days, plus an int "dayCount" streak. The activity
 * reads and updates that file during setup, so each test writes the state it needs before calling
 * visit. The checks cover the stored days, the streak text, the stars drawn on the calendar, the
 * flying star animation and how the streak changes a lock label on the module screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.collection.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import view.WuKongCalendarView;

@RunWith(RobolectricTestRunner.class)
public class PunchCardActivityTest {
	private SharedPreferences mConfig;

	@Before
	public void config() {
		Host.device();
		// Opened under the same file name the activity uses, so seeded values are what the visit
		// reads.
		mConfig = SubActivityTest.app().getSharedPreferences("config", 0);
	}

	static PunchCardActivity visit() {
		return Robolectric.buildActivity(PunchCardActivity.class).setup().get();
	}

	static String text(PunchCardActivity punch) {
		return ((TextView) punch.findViewById(R.id.tv_punchCardText)).getText().toString();
	}

	static Calendar daysAgo(int days) {
		// Days are counted back from the real current date, so a date a few days back can fall in
		// the previous month.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return day;
	}

	// Records a check-in on that day, as the month's list of days.
	void checkedIn(Calendar day) {
		// Calendar.MONTH is 0-based, so 1 is added to match the month keys; the value replaces any
		// list already stored for that month with this single day.
		mConfig.edit().putString(String.valueOf(day.get(Calendar.MONTH) + 1),
				String.valueOf(day.get(Calendar.DAY_OF_MONTH))).apply();
	}

	@Test
	public void theFirstVisitOfADayRecordsItStarsItAndFliesTheStarThere() {
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		mConfig.edit().putString(month, "1,2").apply();
		PunchCardActivity punch = visit();
		// The visit appends today to the seeded list: "1,2" becomes "1,2,<today>".
		assertEquals("1,2," + today, mConfig.getString(month, null));
		assertEquals(month + "月", ((TextView) punch.findViewById(R.id.tv_month)).getText().toString());
		WuKongCalendarView calendar = (WuKongCalendarView) punch.findViewById(R.id.calendar);
		final Set<String> stars = new HashSet<String>();
		// The recording canvas turns each drawn star bitmap into the "column,row" of its cell by
		// dividing its position by the cell size.
		calendar.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				stars.add((int) (left / calendar.getCellWidth()) + "," + (int) (top / calendar.getCellHeight()));
			}
		});
		Set<String> expected = new HashSet<String>();
		// first is the grid index of day 1. For example, with today the 10th at index 12, first is
		// 3, and day 10 maps to index 12, which is column 5, row 1.
		int first = calendar.getTodayIndex() - today + 1;
		for (int day : new int[] { 1, 2, today })
			expected.add((first + day - 1) % 7 + "," + (first + day - 1) / 7);
		assertEquals(expected, stars);
		ImageView star = (ImageView) punch.findViewById(R.id.star);
		assertEquals(View.VISIBLE, star.getVisibility());
		// Fourteen seconds of looper time let the star animation reach its end before its position
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		int[] at = new int[2];
		calendar.getLocationInWindow(at);
		// The target is the centre of today's cell in window coordinates; the star must end
		// centred on it within one pixel, shrunk to 0.3.
		float x = at[0] + calendar.getTodayXByIndex(calendar.getTodayIndex()) + calendar.getCellWidth() / 2;
		assertEquals(x - star.getWidth() / 2, star.getX(), 1);
		assertEquals(0.3f, star.getScaleX(), 0.01);
	}

	@Test
	public void aVisitTheDayAfterRaisesTheStreakAndTheModuleLockOpensAtItsDay() {
		// A check-in yesterday with no streak stored makes today the second day in a row.
		checkedIn(daysAgo(1));
		PunchCardActivity punch = visit();
		assertTrue(text(punch), text(punch).contains("2天了"));
		assertEquals(2, mConfig.getInt("dayCount", 0));
		// With a streak of 2, the module's third tile, which otherwise needs one more day, shows
		// the opens-today label.
		assertEquals("今天即可解锁", SubActivityTest.lock(SubActivityTest.page(SubActivityTest.module("fubu")).mL3));
	}

	@Test
	public void aSecondVisitTheSameDayKeepsTheStreakAndShowsNoStar() {
		checkedIn(daysAgo(1));
		visit();
		PunchCardActivity again = visit();
		// A repeat visit on the same day neither raises the streak nor shows the star again.
		assertTrue(text(again).contains("2天了"));
		assertEquals(View.GONE, again.findViewById(R.id.star).getVisibility());
	}

	@Test
	public void aGapOfUnderFiveDaysRestartsTheStreak() {
		// The stored streak of 4 is dropped back to 1, because the last check-in was three days
		// ago, not yesterday.
		mConfig.edit().putInt("dayCount", 4).apply();
		checkedIn(daysAgo(3));
		PunchCardActivity punch = visit();
		assertEquals(punch.getString(R.string.text_in_five_days), text(punch));
		assertEquals(1, mConfig.getInt("dayCount", 0));
	}

	@Test
	public void aGapOfFiveDaysOrMoreWelcomesBackAndRestartsTheStreak() {
		mConfig.edit().putInt("dayCount", 4).apply();
		// A six-day gap gets the other message, but the streak still restarts at 1.
		checkedIn(daysAgo(6));
		PunchCardActivity punch = visit();
		assertEquals(punch.getString(R.string.text_out_five_days), text(punch));
		assertEquals(1, mConfig.getInt("dayCount", 0));
	}

	@Test
	public void anyKeyReturnsToTheCatalogue() {
		PunchCardActivity punch = visit();
		// Any key-down, here up, opens the catalogue and finishes the check-in screen.
		punch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(MainActivity.class.getName(),
				shadowOf(punch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(punch.isFinishing());
	}
}
