/*
 * Draws the current month as a grid of cells, each getWidth()/7 wide and getHeight()/6 tall. Day d
 * sits at index first + d - 1, with column index % 7 and row index / 7. The public index and
 * coordinate helpers use the same geometry, so callers can place things over a given day. The star
 * list is read again from preferences on each draw.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanbezo.collection.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The current month in seven columns, Sunday first, six rows. A star in the corner of its cell
 * marks each day listed in the "config" preferences under the month's number, as
 * PunchCardActivity writes it ("3,4,9").
 */
public class WuKongCalendarView extends View {
	private Paint mPaint;
	private Bitmap mStar;

	public WuKongCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mStar = BitmapFactory.decodeResource(getResources(), R.drawable.littlestar);
	}

	// The cell of the month's first day: 0 for a Sunday.
	private int getFirstIndex() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY gives 0 to 6. A
		// month that starts on a Wednesday gives 3.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * Example: first index 3 and today the 10th give index 12, which is column 5, row 1.
	 */
	public int getTodayIndex() {
		return getFirstIndex() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	}

	public float getCellWidth() {
		return getWidth() / 7f;
	}

	public float getCellHeight() {
		return getHeight() / 6f;
	}

	public float getTodayXByIndex(int index) {
		return index % 7 * getCellWidth();
	}

	public float getTodayYByIndex(int index) {
		return index / 7 * getCellHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March is stored under the key "3".
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		List<String> days = Arrays.asList(getContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString(month, "")
				.split(","));
		float width = getCellWidth();
		float height = getCellHeight();
		// The text is half a cell tall, with its baseline at two-thirds of the cell height,
		// centred across the cell.
		mPaint.setTextSize(height / 2);
		int first = getFirstIndex();
		// Six rows are always enough: the latest start, index 6, plus 31 days ends at index 36,
		// which is row 5.
		for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			float x = getTodayXByIndex(first + day - 1);
			float y = getTodayYByIndex(first + day - 1);
			if (days.contains(String.valueOf(day))) {
				// The star is drawn at the cell's top-left corner at the bitmap's own size.
				canvas.drawBitmap(mStar, x, y, null);
			}
			canvas.drawText(String.valueOf(day), x + width / 2, y + height * 2 / 3, mPaint);
		}
	}
}
