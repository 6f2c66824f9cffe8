/*
 * Builds one catalogue page from screenlayout and tags the page view with this object, so the
 * owner can get it back from the view. Its four tiles report to MainActivity by slot index: a
 * click calls play and gaining focus calls setInfo. The left key on the first tile and the right
 * key on the last call prevPage and nextPage. Touches on any tile or on the page go to one
 * GestureDetector, whose fling turns the page as well. setNext fills the slots for a page number.
 */
package activity;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One catalogue page of four module tiles; slot 0-3 shows item screenNo*4+slot. A click plays the
 * slot, focus shows its info, and the edge tiles and flings turn the page.
 */
public class SwitcherItem extends GestureDetector.SimpleOnGestureListener implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
		View.OnTouchListener {
	/**
	 * The horizontal travel, in pixels, that a fling needs before it turns a page.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private MainActivity mContext;
	public View mScreenView;
	public RelativeLayout l1, l2, l3, l4;
	private RelativeLayout[] mTiles;
	private ImageView[] mPics;
	private TextView[] mTexts;
	public DisplayImageOptions mOptions;
	private GestureDetector mGestureDetector;

	public SwitcherItem(MainActivity context) {
		mContext = context;
		mScreenView = LayoutInflater.from(context).inflate(R.layout.screenlayout, null);
		mScreenView.setTag(this);
		l1 = (RelativeLayout) mScreenView.findViewById(R.id.r1);
		l2 = (RelativeLayout) mScreenView.findViewById(R.id.r2);
		l3 = (RelativeLayout) mScreenView.findViewById(R.id.r3);
		l4 = (RelativeLayout) mScreenView.findViewById(R.id.r4);
		mTiles = new RelativeLayout[] { l1, l2, l3, l4 };
		int[] pics = { R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4 };
		int[] texts = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		mPics = new ImageView[4];
		mTexts = new TextView[4];
		mGestureDetector = new GestureDetector(context, this);
		for (int i = 0; i < 4; i++) {
			mPics[i] = (ImageView) mScreenView.findViewById(pics[i]);
			mTexts[i] = (TextView) mScreenView.findViewById(texts[i]);
			mTiles[i].setOnClickListener(this);
			mTiles[i].setOnFocusChangeListener(this);
			mTiles[i].setOnTouchListener(this);
		}
		// Only the edge tiles turn pages by key, and every other key returns false and is left to
		// the default focus movement.
		l1.setOnKeyListener(this);
		l4.setOnKeyListener(this);
		mScreenView.setOnTouchListener(this);
		// The listener's onDown returns false, so the page has to be long-clickable to take the
		// down event itself; without it the move and up of a fling would not reach the detector.
		mScreenView.setLongClickable(true);
		// The placeholder shows while loading, for an empty address and on failure. Pictures are
		// cached on disc only.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.subimage)
				.showImageForEmptyUri(R.drawable.subimage)
				.showImageOnFail(R.drawable.subimage).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/**
	 * Returns -1 for a view that is not one of the four tiles.
	 */
	private int slotOf(View v) {
		for (int i = 0; i < 4; i++) {
			if (mTiles[i] == v)
				return i;
		}
		return -1;
	}

	/**
	 * Example: on screenNo 1 with five items, slot 0 shows item 4 and slots 1 to 3 are made
	 * INVISIBLE. INVISIBLE rather than GONE keeps the remaining tile in its place.
	 */
	public void setNext(int screenNo, ArrayList<MainActivity.DataItem> items) {
		for (int i = 0; i < 4; i++) {
			int position = screenNo * MainActivity.NUMBER_PER_SCREEN + i;
			if (position < items.size()) {
				mTiles[i].setVisibility(View.VISIBLE);
				mTexts[i].setText(items.get(position).name);
				ImageLoader.getInstance().displayImage(items.get(position).pic,
						mPics[i], mOptions);
			} else {
				mTiles[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Filling does not depend on the direction of travel, so both directions share one path.
	 */
	public void setprev(int screenNo, ArrayList<MainActivity.DataItem> items) {
		setNext(screenNo, items);
	}

	@Override
	public void onClick(View v) {
		mContext.play(slotOf(v));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			mContext.setInfo(slotOf(v));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down turns a page; the matching key-up falls through as unhandled.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		if (v == l1 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			mContext.prevPage();
			return true;
		}
		if (v == l4 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mContext.nextPage();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 is where the gesture began. Going from x 400 to x 100 moves 300 px left, more than
		// 50, so it is nextPage; the reverse is prevPage. The fling is never reported as consumed.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			mContext.nextPage();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			mContext.prevPage();
		}
		return false;
	}
}
