/*
 * Builds one screen of four tappable tiles from an inflated layout and fills them from a slice of
 * a DataItem list. Clicks, horizontal flings and D-pad presses on the edge tiles are passed on to
 * the hosting SubActivity. The constructor inflates the layout, finds the tiles through viewfinder
 * and reads the day counter once. setNext or setprev then reuse those same views for each page,
 * resetting visibility and lock overlays before filling. Each tile shows a name and picture, a
 * SubLockViewHolder overlay while the item is locked, and a marker when its video status is 0.
 * Touches on the root and on every tile go through one GestureDetector.
 */
package view;

import activity.SubActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import javaBean.DataItem;

public class SubItem implements View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Used for inflation and, after a cast to SubActivity, for play, nextPage and prevPage. Those
	 * casts throw ClassCastException if some other Activity is passed in.
	 */
	private Activity mContext;
	public View mScreenView;
	public DisplayImageOptions mOptions;
	public RelativeLayout mL1, mL2, mL3, mL4;
	public ImageView mPic1, mPic2, mPic3, mPic4;
	public TextView mText1, mText2, mText3, mText4;
	/**
	 * Attached only to the first and last tiles, so D-pad paging happens only at the screen's
	 * edges.
	 */
	KeyListener keyListener = new KeyListener();
	private SharedPreferences mSp;
	/**
	 * Read once in the constructor, with a default of 1, so later writes to the preference are not
	 * seen by this instance. It is subtracted from each item's lock day to give the days left.
	 */
	private int mDayCount;

	/**
	 * Minimum horizontal travel in pixels for a fling to turn the page. With FLING_MIN_VELOCITY at
	 * 0, any nonzero horizontal velocity passes.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	public GestureDetector mGestureDetector;
	public ImageView downloaded1, downloaded2, downloaded3, downloaded4;

	public SubItem(Activity context) {
		this.mContext = context;
		mScreenView = LayoutInflater.from(context).inflate(R.layout.subitem,
				null);
		viewfinder();
		// Lets code that holds only the root view get back to this holder.
		mScreenView.setTag(this);
		mGestureDetector = new GestureDetector(this); // 用户手势监听
		mScreenView.setOnTouchListener(this);
		// Making the view long-clickable means it consumes ACTION_DOWN even though onDown returns
		// false. It therefore keeps receiving the move and up events the detector needs to
		// recognise a fling.
		mScreenView.setLongClickable(true);
		// One placeholder drawable is shown while loading, for an empty URI and on failure. Images
		// are cached on disk but not in memory.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.subimage)
				.showImageForEmptyUri(R.drawable.subimage)
				.showImageOnFail(R.drawable.subimage).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// The same private "config" file holds the day counter and the per-item unlock flags read
		// by isHaveUnlock.
		mSp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		mDayCount = mSp.getInt("dayCount", 1);
	}

	/**
	 * Must run after mScreenView is inflated. Each tile gets click and touch listeners, so taps
	 * and swipes work even when the touch starts on a tile rather than the root.
	 */
	public void viewfinder() {
		mL1 = (RelativeLayout) mScreenView.findViewById(R.id.r1);
		mL2 = (RelativeLayout) mScreenView.findViewById(R.id.r2);
		mL3 = (RelativeLayout) mScreenView.findViewById(R.id.r3);
		mL4 = (RelativeLayout) mScreenView.findViewById(R.id.r4);
		mPic1 = (ImageView) mScreenView.findViewById(R.id.pic1);
		mPic2 = (ImageView) mScreenView.findViewById(R.id.pic2);
		mPic3 = (ImageView) mScreenView.findViewById(R.id.pic3);
		mPic4 = (ImageView) mScreenView.findViewById(R.id.pic4);
		mText1 = (TextView) mScreenView.findViewById(R.id.text1);
		mText2 = (TextView) mScreenView.findViewById(R.id.text2);
		mText3 = (TextView) mScreenView.findViewById(R.id.text3);
		mText4 = (TextView) mScreenView.findViewById(R.id.text4);
		mL1.setOnClickListener(this);
		mL2.setOnClickListener(this);
		mL3.setOnClickListener(this);
		mL4.setOnClickListener(this);
		mL1.setOnKeyListener(keyListener);
		mL4.setOnKeyListener(keyListener);
		mL1.setOnTouchListener(this);
		mL1.setLongClickable(true);
		mL2.setOnTouchListener(this);
		mL2.setLongClickable(true);
		mL3.setOnTouchListener(this);
		mL3.setLongClickable(true);
		mL4.setOnTouchListener(this);
		mL4.setLongClickable(true);
		downloaded1 = (ImageView) mScreenView.findViewById(R.id.downloaded1);
		downloaded2 = (ImageView) mScreenView.findViewById(R.id.downloaded2);
		downloaded3 = (ImageView) mScreenView.findViewById(R.id.downloaded3);
		downloaded4 = (ImageView) mScreenView.findViewById(R.id.downloaded4);
	}

	@Override
	public void onClick(View v) {
		// Tile positions 0 to 3 are relative to the current screen; play receives only that
		// position, not a list index.
		switch (v.getId()) {
		case R.id.r1:
			((SubActivity) mContext).play(0);
			break;
		case R.id.r2:
			((SubActivity) mContext).play(1);
			break;
		case R.id.r3:
			((SubActivity) mContext).play(2);
			break;
		case R.id.r4:
			((SubActivity) mContext).play(3);
			break;
		default:
			break;
		}
	}

	private boolean isHaveUnlock(String name) {
		// The key is the item name followed by "isunlock", defaulting to false, so items with the
		// same name share one flag.
		return mSp.getBoolean(name + "isunlock", false);
	}

	private void lockIt(ViewGroup viewGroup, int lockday, String name) {
		if (lockday > 0 && !isHaveUnlock(name)) {
			// Keeps the first two children of the tile and drops everything after them. This
			// removes any overlay added on a previous page before deciding whether a new one is
			// needed.
			while (viewGroup.getChildCount() > 2) {
				viewGroup.removeViewAt(2);
			}
			// Passes the days still left: lockday 7 with mDayCount 3 shows 4. A result of 0 or
			// less makes the overlay show its alternate message.
			SubLockViewHolder lockHolder = new SubLockViewHolder(mContext,
					lockday - mDayCount);
			viewGroup.addView(lockHolder.view);
		} else {
			while (viewGroup.getChildCount() > 2) {
				viewGroup.removeViewAt(2);
			}
		}
	}

	/**
	 * Fills the four tiles from index screenNo*NUMBER_PER_SCREEN through that index plus 3. With
	 * NUMBER_PER_SCREEN of 4, screen 2 reads indices 8 to 11.
	 */
	public void setNext(int screenNo, ArrayList<DataItem> dataList) {
		// Resets every tile first because the views are reused and would otherwise keep the
		// previous page's hidden tiles and markers.
		mL1.setVisibility(View.VISIBLE);
		mL2.setVisibility(View.VISIBLE);
		mL3.setVisibility(View.VISIBLE);
		mL4.setVisibility(View.VISIBLE);
		downloaded1.setVisibility(View.GONE);
		downloaded2.setVisibility(View.GONE);
		downloaded3.setVisibility(View.GONE);
		downloaded4.setVisibility(View.GONE);
		// Each tile has its own bounds check. With 4 per screen, a list of size 9 on screen 2
		// fills only the first tile and hides the rest.
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getName();
			mText1.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getPic(), mPic1, mOptions);
			lockIt(mL1, lockday, name);
			// The marker appears only when the video status is exactly 0.
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getVideoStatus() == 0) {
				downloaded1.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the tile's space, so the remaining tiles stay in
			// place.
			mL1.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 1) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getName();
			mText2.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getPic(), mPic2, mOptions);
			lockIt(mL2, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getVideoStatus() == 0) {
				downloaded2.setVisibility(View.VISIBLE);
			}
		} else {
			mL2.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 2) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getName();
			mText3.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getPic(), mPic3, mOptions);
			lockIt(mL3, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getVideoStatus() == 0) {
				downloaded3.setVisibility(View.VISIBLE);
			}
		} else {
			mL3.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 3) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getName();
			mText4.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getPic(), mPic4, mOptions);
			lockIt(mL4, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getVideoStatus() == 0) {
				downloaded4.setVisibility(View.VISIBLE);
			}
		} else {
			mL4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the tiles the same way as setNext, using the same index range for screenNo.
	 */
	public void setprev(int screenNo, ArrayList<DataItem> dataList) {
		mL1.setVisibility(View.VISIBLE);
		mL2.setVisibility(View.VISIBLE);
		mL3.setVisibility(View.VISIBLE);
		mL4.setVisibility(View.VISIBLE);
		downloaded1.setVisibility(View.GONE);
		downloaded2.setVisibility(View.GONE);
		downloaded3.setVisibility(View.GONE);
		downloaded4.setVisibility(View.GONE);
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getName();
			mText1.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getPic(), mPic1, mOptions);
			lockIt(mL1, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN).getVideoStatus() == 0) {
				downloaded1.setVisibility(View.VISIBLE);
			}
		} else {
			mL1.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 1) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getName();
			mText2.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getPic(), mPic2, mOptions);
			lockIt(mL2, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 1).getVideoStatus() == 0) {
				downloaded2.setVisibility(View.VISIBLE);
			}
		} else {
			mL2.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 2) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getName();
			mText3.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getPic(), mPic3, mOptions);
			lockIt(mL3, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 2).getVideoStatus() == 0) {
				downloaded3.setVisibility(View.VISIBLE);
			}
		} else {
			mL3.setVisibility(View.INVISIBLE);
		}
		if (dataList.size() > screenNo * SubActivity.NUMBER_PER_SCREEN + 3) {
			int lockday = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getLockday();
			String name = dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getName();
			mText4.setText(name);
			ImageLoader.getInstance().displayImage(
					dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getPic(), mPic4, mOptions);
			lockIt(mL4, lockday, name);
			if (dataList.get(screenNo * SubActivity.NUMBER_PER_SCREEN + 3).getVideoStatus() == 0) {
				downloaded4.setVisibility(View.VISIBLE);
			}
		} else {
			mL4.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("touch", "touch");
		// onDown returns false, so the detector reports unhandled for a press. The view's own
		// touch handling then still runs, and clicks on tiles still fire.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe left (start x minus end x above 50) requests the next page and a swipe right the
		// previous one. For example, moving from x 300 to x 220 covers 80 and calls nextPage,
		// while a 30-pixel move does nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			((SubActivity) mContext).nextPage();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			((SubActivity) mContext).prevPage();
		}
		// Returns false even after a page turn, so the fling is not reported as consumed.
		return false;
	}

	/**
	 * Pages only on ACTION_DOWN, so one press turns one page, and returns true in that case so
	 * focus does not also move. Other keys return false and keep the default focus navigation
	 * between tiles.
	 */
	public class KeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
			case R.id.r1:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((SubActivity) mContext).prevPage();
					return true;
				}
				break;
			case R.id.r4:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((SubActivity) mContext).nextPage();
					return true;
				}
				break;
			}
			return false;
		}
	}
}
