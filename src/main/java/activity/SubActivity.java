/*
 * Shows one collection's videos as pages of four tiles, using a two-view ViewSwitcher, a page-dot
 * indicator and a canvas that draws watch progress. The list JSON is read from the app's private
 * file, or from a bundled asset if that fails, and parsed into mItems. A JsonTask then downloads a
 * fresh copy and rebuilds the pages when it finishes. mScreenNo, mScreenCount and mItems are
 * shared by paging, onResume and play. play checks a day-count lock kept in the "config"
 * preferences and may run an unlock animation before opening PlayerActivity.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javaBean.DataItem;

import utils.AddPoint;
import utils.DownloadVideoUtils;
import utils.JsonHandle;
import utils.OmniStorage;
import utils.UnlockAnimation;
import utils.VideoJsonUtils;

import view.BuyDialog;
import view.CanvasView;
import view.HtmlDialog;
import view.PosterDialog;
import view.SubItem;

public class SubActivity extends Activity {

	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	/**
	 * Tiles per page, so a tile's list position is screenNo * 4 + index; for example, page 2 with
	 * index 1 gives position 9.
	 */
	public final static int NUMBER_PER_SCREEN = 4;
	
	/**
	 * Zero-based number of the page now shown; mScreenCount is the total number of pages and is
	 * set by setPoint.
	 */
	private int mScreenNo = 0;
	private int mScreenCount = 0;
	
	/**
	 * Read from PlaySharedPreferences under the key mStartName and passed to the canvas by
	 * change().
	 */
	public long mTotalWatchTime;
	public final static String START_NAME = "com.lanbezo.collection.start_name";
	public DisplayImageOptions mOptions;
	public ViewSwitcher mSwitcher;
	AddPoint mPageIndicator;
	private JsonTask mJsonTask;
	LinearLayout mPointLinearLayout;
	public SharedPreferences sp;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	public TextView mVersionText;
	public Context mZdyActivity;
	public Button mPromptButton;
	public Button mBuyButton;
	public String mStartName;
	public ImageView mPromptPoint;
	public CanvasView mCanvasView;
	public TextView mPromptText;
	public ImageView mShowImage;
	/**
	 * The value of this field is used as a preference key, not as a flag; once a prompt dialog has
	 * been opened, "true" is stored under it, and later starts hide the prompt dot.
	 */
	public String PREFERENCES_prompt = "false";
	public static final String VIDEO_FOLDER_NAME = "downloadedVideo";
	/**
	 * The key under which onCreate stores what DownloadVideoUtils.getMemorySpace returns for the
	 * parent folder of the download directory.
	 */
	public static final String FILESPACE = "fileSpace";
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity);
		// A missing extra becomes "", so file names fall back to "list.json" and the later equals
		// checks cannot throw on null.
		mStartName = getIntent().getStringExtra(START_NAME);
		if (mStartName == null)
			mStartName = "";
		sp = getSharedPreferences("config", MODE_PRIVATE); // 获取dayCount
		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				MODE_PRIVATE);
		// Any non-null value means a prompt dialog was opened before, so the dot is hidden below.
		String point = sharedPreferences.getString(PREFERENCES_prompt, null);
		mTotalWatchTime = sharedPreferences.getLong(mStartName, 0);
		
		File downloadFile = OmniStorage.getPublicStorageFile(VIDEO_FOLDER_NAME, "collection", this);
		sharedPreferences.edit().putLong(FILESPACE, DownloadVideoUtils.getMemorySpace(downloadFile.getParentFile())).apply();
		
		mVersionText = (TextView) findViewById(R.id.version);
		String versionname = getVersion(this);
		mVersionText.setText(getResources().getString(R.string.version)
				+ versionname);
		
		mCanvasView = (CanvasView) findViewById(R.id.canvas);
		mShowImage = (ImageView) findViewById(R.id.show);
		
		mPromptPoint = (ImageView) findViewById(R.id.promptpoint);
		if (point != null) {
			mPromptPoint.setVisibility(View.GONE);
		}
		
		mPromptButton = (Button) findViewById(R.id.but);
		mBuyButton = (Button) findViewById(R.id.button_more);
		mPromptText = (TextView) findViewById(R.id.pointtext);
		
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// Two pages are enough for the switcher: one is shown while the other is filled and slides
		// in; each view's tag is later read back as a SubItem.
		SubItem item1 = new SubItem(this);
		SubItem item2 = new SubItem(this);
		mSwitcher.addView(item1.mScreenView);
		mSwitcher.addView(item2.mScreenView);
		
		mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
		String jsonStr = getJson();
		
		mOptions = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(800))
		.showImageForEmptyUri(R.drawable.showtext)
		.showImageOnFail(R.drawable.showtext)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		ImageLoader.getInstance().displayImage(
				"http://static.media.example/json/showcase/showtext.png",
				mShowImage, mOptions);
		// The local copy is parsed first, so the pages show something before the network request
		// finishes.
		mItems = VideoJsonUtils.parseJson(jsonStr, this);
		// Must run before initViewSwitcher, because it creates the mPageIndicator that
		// initViewSwitcher uses.
		setPoint();
		initViewSwitcher();
		mJsonTask = new JsonTask();
		mJsonTask.execute(getString(R.string.subUrl) + mStartName
				+ "list.json");
		// Only the "zdy" collection keeps the prompt dot, button and text.
		if (!mStartName.equals("zdy")) {
			Invisible();
		}
	}
	
	public void Invisible() {
		mPromptPoint.setVisibility(View.GONE);
		mPromptButton.setVisibility(View.GONE);
		mPromptText.setVisibility(View.GONE);
	}

	public void onContinue() {
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				MODE_PRIVATE);
		mTotalWatchTime = sharedPreferences.getLong(mStartName, 0);
		// onResume also runs right after onCreate; here it reloads the watch time and the list and
		// redraws the current page without going back to page 0.
		change();
		mItems.clear();
		String jsonStr = getJson();
		mPageIndicator.setCurrentPage(mScreenNo);
		mItems = VideoJsonUtils.parseJson(jsonStr, this);
		SubItem subItem = (SubItem) mSwitcher.getCurrentView().getTag();
		subItem.setNext(mScreenNo, mItems);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			prompt();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "subback", mStartName);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void change() {
		mCanvasView.setWatchProgress(mTotalWatchTime);
	}

	public void setPoint() {
		// Ceiling division: 9 items give 9 / 4 = 2, remainder 1, so 3 pages; 8 items give 2 pages;
		// an empty list gives 0 pages.
		if (mItems.size() % NUMBER_PER_SCREEN == 0) {// 判断分页下点的数量
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		} else
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);
	}

	/**
	 * Prefers the downloaded copy in private storage and then the bundled asset of the same name;
	 * if both fail it returns "", and each failure is reported as its own analytics event.
	 */
	public String getJson() {
		boolean found = true;
		String json = "";
		try {
			FileInputStream ins = openFileInput(mStartName + "list.json");
			json = JsonHandle.convertStreamToString(ins);
		} catch (Exception e) {
			found = false;
			MobclickAgent.onEvent(this, "subdirfailure");
		}
		if (!found) {
			json = "";
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						getAssets().open(mStartName + "list.json")));
				String line;
				// Lines are joined without separators, which still leaves valid JSON text.
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
				json = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
				MobclickAgent.onEvent(this, "subassetfailure");
			}
		}
		return json;
	}

	public void initViewSwitcher() {
		// Used at start and after each download, so a refreshed list is always shown from its
		// first page.
		mScreenNo = 0;
		mPageIndicator.setCurrentPage(0);
		SubItem subItem = (SubItem) mSwitcher.getCurrentView().getTag();
		subItem.setNext(0, mItems);
		subItem.mL1.requestFocus();
	}

	public void nextPage() {
		// With 0 or 1 pages nothing happens. The incoming view is filled before showNext, so it
		// slides in already showing its content.
		if (mScreenNo < mScreenCount - 1) {
			mSwitcher
					.setInAnimation(SubActivity.this, R.anim.slide_in_right);
			mSwitcher
					.setOutAnimation(SubActivity.this, R.anim.slide_out_left);
			mScreenNo++;
			SubItem subItem = (SubItem) mSwitcher.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			subItem.setNext(mScreenNo, mItems);
			mSwitcher.showNext();
		}
	}

	public void prevPage() {
		if (mScreenNo > 0) {
			mSwitcher
					.setInAnimation(SubActivity.this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(SubActivity.this,
					R.anim.slide_out_right);
			mScreenNo--;
			// A switcher with two children has only one other view, so getNextView also returns
			// the view that showPrevious brings in; afterwards focus goes to its fourth tile.
			SubItem subItem = (SubItem) mSwitcher.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			subItem.setprev(mScreenNo, mItems);
			mSwitcher.showPrevious();
			subItem.mL4.requestFocus();
		}
	}

	void enter(ArrayList<DataItem> items, int index, int screenNo) {
		Intent i = new Intent();
		i.setClass(SubActivity.this, PlayerActivity.class);
		i.putExtra(START_NAME, mStartName);
		i.putParcelableArrayListExtra("videoLists", items);
		i.putExtra("index", index);
		i.putExtra("screenNo", screenNo);
		// Uses the same position formula as play; a video status of 0 is sent as isDownload true
		// and any other status as false.
		if (items.get(screenNo * NUMBER_PER_SCREEN + index).getVideoStatus() == 0) {
			i.putExtra("isDownload", true);
		} else {
			i.putExtra("isDownload", false);
		}
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private boolean compareLockDay(int lockday) {
		// A missing dayCount counts as 1, so an item with lockday 3 opens only once the stored
		// count is at least 3.
		int dayCount = sp.getInt("dayCount", 1);// 获取dayCount
		if (dayCount >= lockday) {
			return true;
		} else
			return false;
	}

	public void play(final int index) {

		// Captures the page at tap time so the animation listener opens the page that was tapped.
		final int itemline = mScreenNo;
		int position = itemline * NUMBER_PER_SCREEN + index;

		// Taps on empty tiles of a partial last page are ignored; with 9 items, page 2 index 1
		// gives position 9, which is not less than 9.
		if (position < mItems.size()) {
			String name = mItems.get(position).getName();
			int lockday = mItems.get(position).getLockday();
			MobclickAgent.onEvent(SubActivity.this, "drama", name);
			String unlockKey = name + "isunlock";
			// lockday 0 or less opens at once. Otherwise, if enough days have passed, an item
			// already unlocked opens at once and a new one plays the unlock animation first. If
			// too few days have passed, only a toast is shown.
			if (lockday <= 0) {
				enter(mItems, index, mScreenNo);
			} else if (compareLockDay(lockday)) {
				if (sp.getBoolean(unlockKey, false)) {
					enter(mItems, index, mScreenNo);// 跳过
				} else {
					SubItem subItem = (SubItem) mSwitcher.getCurrentView().getTag();
					RelativeLayout ll = null;
					// Indexes 0 to 3 map to the four tile layouts mL1 to mL4.
					switch (index) {
					case 0:
						ll = subItem.mL1;
						break;
					case 1:
						ll = subItem.mL2;
						break;
					case 2:
						ll = subItem.mL3;
						break;
					case 3:
						ll = subItem.mL4;
						break;
					default:
						break;
					}

					// The tile's third child is the view that gets the unlock animation.
					View view = ll.getChildAt(2);// 获取RelativeLayout里的子控件
					AnimationSet as = (AnimationSet) UnlockAnimation
							.getAnimation(view);
					// The player opens only from onAnimationEnd, so it starts after this 2000 ms
					// delay plus the animation's own length, not at the tap, on the page tapped.
					as.setStartOffset(2000);
					as.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Toast.makeText(SubActivity.this,
									getResources().getString(R.string.startexercise),
									Toast.LENGTH_SHORT).show();
							enter(mItems, index, itemline);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					view.setAnimation(as);
					UnlockAnimation.startLockAnimation((ViewGroup) view);
					as.start();

					// The unlock flag is saved with a synchronous commit when the animation
					// starts, not when it ends, so any later tap on this item opens the player
					// directly.
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean(unlockKey, true);
					edit.commit();
				}
			} else {
				Toast.makeText(SubActivity.this,
						getResources().getString(R.string.unlock),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the help dialog from the button and records that the prompt was seen, the same as the
	 * menu version below but without the version query.
	 */
	public void prompt(View v) {

		MobclickAgent.onEvent(SubActivity.this, "prompt", "button");
		getVersion(this);
		String url = "http://static.media.example/prompt/index.html";
		HtmlDialog htmlDialog = new HtmlDialog(this,
				R.style.htmldialog, url);
		htmlDialog.show();
		editor = sharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	public void prompt() {
		MobclickAgent.onEvent(SubActivity.this, "prompt", "menu");
		String versionname = getVersion(this);
		// The menu version adds the app's version name to the URL as its query string.
		String url = "http://static.media.example/prompt/index.html"
				+ "?" + versionname;
		HtmlDialog htmlDialog = new HtmlDialog(this,
				R.style.htmldialog, url);
		htmlDialog.show();
		editor = sharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	/**
	 * Reads the installed package's versionName and falls back to the version_unknown string if
	 * the package lookup throws.
	 */
	public String getVersion(Context context) {
		String versionName;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = context.getString(R.string.version_unknown);
		}
		return versionName;
	}

	public void other(View v) {
		// "zdy" opens the shop dialog and every other collection opens its poster dialog; in both
		// cases the window is resized after show() to wrap its content in width and fill the
		// height.
		if (mStartName.equals("zdy")) {
			MobclickAgent.onEvent(SubActivity.this, "buydialog");
			String url = "http://static.media.example/shop";
			final BuyDialog buyDialog = new BuyDialog(this,
					R.style.htmldialog, url);
			buyDialog.show();

			// 调整dialog背景大小
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = buyDialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		} else {
			MobclickAgent.onEvent(SubActivity.this, "posterdialog");
			final PosterDialog posterDialog = new PosterDialog(this, R.style.dialog,mStartName);
			posterDialog.show();

			// 调整dialog背景大小
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = posterDialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
	}

	/**
	 * The background step saves the download under the same file name that getJson reads first,
	 * and its result is ignored. onPostExecute then re-reads the data, which falls back to the
	 * asset if saving failed, counts the pages again and resets to page 0.
	 */
	class JsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String jsonUrl = params[0];
			JsonHandle.requestAndSave(jsonUrl, mStartName + "list.json",
					SubActivity.this);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String jsonStr = getJson();
			mItems.clear();
			mItems = VideoJsonUtils.parseJson(jsonStr, SubActivity.this);
			setPoint();
			initViewSwitcher();
		}
	}

}
