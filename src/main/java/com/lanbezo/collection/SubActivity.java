/*
 * Shows a paged list of videos for the collection named by the START_NAME extra, four entries per
 * page. Pages come from a ViewSwitcher with two SubItem screens that are refilled in turn. Entries
 * are parsed from a JSON array, read first from a saved file and otherwise from a bundled asset.
 * After the first parse, JsonTask downloads a fresh list, saves it, re-parses it and resets to
 * page 0. A watch time stored in SharedPreferences under the start name sets the CanvasView
 * progress on every resume. Picking an entry launches PlayerActivity with the entry's stream
 * fields as extras.
 */
package com.lanbezo.collection;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubActivity extends Activity {
	/**
	 * Read from "PlaySharedPreferences" with the start name as key and 0 as default. It is read
	 * again on every resume.
	 */
	public long mTotalWatchTime;
	public static final String START_NAME = "com.lanbezo.collection.start_name";
	public String mStartName;
	public SharedPreferences sharedPreferences;
	public ImageView mShowImage;
	public ImageView mPromptPoint;
	public Button mPromptButton;
	public Button mBuyButton;
	public TextView mVersionText;
	public TextView mPromptText;
	public SharedPreferences.Editor editor;
	/**
	 * Its value "false" is used as a preference key, not as a flag. The prompt methods store
	 * "true" under it, and any non-null value hides mPromptPoint.
	 */
	public String PREFERENCES_prompt = "false";

	/**
	 * Page size, used in setPoint. play() computes indexes with the literal 4, which matches this
	 * value.
	 */
	public static final int NUMBER_PER_SCREEN = 4;
	public DisplayImageOptions mOptions;

	public ViewSwitcher mSwitcher;
	public Context mZdyActivity;
	public CanvasView mCanvasView;
	LinearLayout mPointLinearLayout;
	AddPoint mPageIndicator;
	/**
	 * Zero-based index of the page on screen. The paging methods keep it between 0 and
	 * mScreenCount - 1.
	 */
	private int mScreenNo = 0;
	private int mScreenCount = 0;
	/**
	 * Shared by the first load in onCreate and by JsonTask.onPostExecute, both on the UI thread.
	 * parseJson only appends, so callers clear it before re-parsing.
	 */
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	static final int URL_CONNECTION_TIMEOUT = 8000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subactivity);
		
		
		mStartName = getIntent().getStringExtra(START_NAME);
		// A missing extra becomes "", which makes the list file "list.json" and the preference key
		// "".
		if (mStartName == null)
			mStartName = "";

		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Context.MODE_PRIVATE);
		// Null here means the prompt has never been opened on this device.
		String point = sharedPreferences.getString(PREFERENCES_prompt, null);

		mTotalWatchTime = sharedPreferences.getLong(mStartName, 0);
		mVersionText = (TextView) findViewById(R.id.version);
		String versionname = getVersion(this);
		mVersionText.setText(getResources().getString(R.string.version)
				+ versionname);
		mCanvasView = (CanvasView) findViewById(R.id.canvas);
		mShowImage = (ImageView) findViewById(R.id.show);
		mPromptPoint = (ImageView) findViewById(R.id.promptpoint);

		if (point != null)
			mPromptPoint.setVisibility(View.GONE);

		mPromptButton = (Button) findViewById(R.id.but);
		mBuyButton = (Button) findViewById(R.id.button_more);
		mPromptText = (TextView) findViewById(R.id.pointtext);

		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// The ViewSwitcher holds exactly these two screens. The casts in initViewSwitcher and the
		// paging methods expect each screen view's tag to be its SubItem.
		SubItem item1 = new SubItem(this);
		SubItem item2 = new SubItem(this);
		mSwitcher.addView(item1.mScreenView);
		mSwitcher.addView(item2.mScreenView);
		mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
		String jsonStr = getJsonFromAsset();

		mOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(800))
				.showImageForEmptyUri(R.drawable.showtext).showImageOnFail(R.drawable.showtext)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage("http://static.videoapp.example/json/fitness/showtext.png",mShowImage, mOptions);
		
		
		// The order matters. setPoint needs the parsed item count, and initViewSwitcher uses the
		// page indicator that setPoint creates.
		parseJson(jsonStr);
		setPoint();
		initViewSwitcher();
		// Starts the network refresh. Its result replaces the list in onPostExecute.
		mJsonTask = new JsonTask();
		mJsonTask
		.execute("http://config.videoapp.example/collection/" + mStartName + "list.json");
		// Only the "zdy" collection keeps the prompt point, button and text visible.
		if(!mStartName.equals("zdy"))
			Invisible() ;

	}
	
	public void Invisible() {
		mPromptPoint.setVisibility(View.GONE);
		mPromptButton.setVisibility(View.GONE);
		mPromptText.setVisibility(View.GONE);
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
				Context.MODE_PRIVATE);
		// Re-read on each return to the foreground, so change() draws the latest stored value.
		mTotalWatchTime = sharedPreferences.getLong(mStartName, 0);
		change();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The menu key opens the prompt, and the event is still passed to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			prompt();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this,"subback",mStartName);
		finish();
		// The slide animation is applied after finish() for the closing transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
	}

	public void change() {
		mCanvasView.setWatchProgress(mTotalWatchTime);
	}

	public void onContinue() {
	}


	/**
	 * Runs the default back handling, then asks the system to kill background processes of this
	 * package.
	 */
	public void onQuit() {
		super.onBackPressed();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());
	}

	
	public void setPoint() {
		// Ceiling division of the item count by the page size. For example, 9 items gives 9 % 4 =
		// 1, so 2 + 1 = 3 pages; 8 items gives 2; 0 items gives 0. Each call builds a new
		// AddPoint.
		if (mItems.size() % NUMBER_PER_SCREEN == 0)
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		else
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);
	}

	// Prefers the downloaded copy in internal storage, falls back to the bundled asset
	public String getJsonFromAsset() {
		// Returns "" if both the file and the asset fail. parseJson then catches a JSONException
		// and adds nothing.
		String json = "";
		boolean isFileExist = true;
		try {
			// The file name is the start name plus "list.json", for example "abclist.json" for
			// "abc". Any exception, including a missing file, falls back to the asset.
			FileInputStream ins = openFileInput(mStartName + "list.json");
			String result = JsonHandle.convertStreamToString(ins);
			json = result;
		} catch (Exception e) {
			isFileExist = false;
		}
		if (!isFileExist) {
			json = "";
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						getAssets().open(mStartName + "list.json")));
				String line;
				while ((line = bf.readLine()) != null) {
					// Lines are joined without separators, which leaves JSON structure intact.
					sb.append(line);
				}
				bf.close();
				json = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;

	}

	public void parseJson(String v) {
		// Requires the keys name, pic, url, type and mp4 in every object; aqyurl is optional and
		// becomes null. A missing required key throws, which ends the loop, but entries already
		// added stay in mItems.
		String name, url, pic, type, mp4, aqyurl;
		JSONArray json;
		try {
			json = new JSONArray(v);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				name = j.getString("name");
				pic = j.getString("pic");
				url = j.getString("url");
				type = j.getString("type");
				mp4 = j.getString("mp4");
				if (j.has("aqyurl"))
					aqyurl = j.getString("aqyurl");
				else
					aqyurl = null;
				// The label is the entry's position in the array as a string, for example "0" for
				// the first.
				String label =  i+""; 
				
				DataItem item = new DataItem();
				item.dataName = label;
				item.name = name;
				item.pic = pic;
				item.url = url;
				item.type = type;
				item.mp4 = mp4;
				item.aqyurl = aqyurl;
				mItems.add(item);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Resets to page 0, fills the visible screen from mItems and focuses that screen's l1.
	 * mPageIndicator must already exist, so setPoint runs first.
	 */
	public void initViewSwitcher() {
		mScreenNo = 0;
		mPageIndicator.setCurrentPage(0);
		final SubItem subItem = (SubItem) mSwitcher.getCurrentView().getTag();
		subItem.setNext(0, mItems);
		subItem.l1.requestFocus();
	}

	public void nextPage() {
		// Fills the off-screen view with the next page before showNext. With 3 pages it moves 0 to
		// 1 to 2 and then stops.
		if (mScreenNo < mScreenCount - 1) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			mScreenNo++;
			final SubItem subItem = (SubItem) mSwitcher.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			subItem.setNext(mScreenNo, mItems);
			mSwitcher.showNext();
		}
	}

	public void prevPage() {
		// Refills the hidden view with the previous page via setprev, shows it, then focuses its
		// l4.
		if (mScreenNo > 0) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
			mScreenNo--;
			final SubItem subItem = (SubItem) mSwitcher.getNextView().getTag();
			mPageIndicator.setCurrentPage(mScreenNo);
			subItem.setprev(mScreenNo, mItems);
			mSwitcher.showPrevious();
			subItem.l4.requestFocus();
		}
	}

	void play(int item) {
		int itemline = mScreenNo;
		// item is a position within the current page, 0 to 3, so the global index is page × 4 +
		// item; page 2, item 1 reads entry 9. An index past the list end throws
		// IndexOutOfBoundsException.
		String name = mItems.get(itemline * 4 + item).name;
		String url = mItems.get(itemline * 4 + item).url;
		String mp4 = mItems.get(itemline * 4 + item).mp4;
		String type = mItems.get(itemline * 4 + item).type;
		String aqyurl = mItems.get(itemline * 4 + item).aqyurl;
		MobclickAgent.onEvent(this, "drama",name);
		
		Intent i = new Intent();
		i.setClass(this, PlayerActivity.class);
		i.putExtra("com.wukongtv.player.stream_title", name);
		i.putExtra("com.wukongtv.player.stream_uri", url);
		i.putExtra("com.wukongtv.player.stream_type", type);
		i.putExtra("com.wukongtv.player.stream_mp4", mp4);
		i.putExtra("", aqyurl);
		i.putExtra(START_NAME, mStartName);
		i.putExtra("com.wukongtv.player.stream_mark", true);
		
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	
	}

	/**
	 * Called from a view click. It does the same as prompt() except for the event label: it opens
	 * the help page with the version name as query, stores "true" under the prompt key with the
	 * asynchronous apply(), and hides the red point.
	 */
	public void prompt(View v) {
		MobclickAgent.onEvent(this, "prompt", "button");
		String versionname = getVersion(this);
		String url = "http://static.videoapp.example/prompt/index.html?" + versionname;
		HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
		htmlDialog.show();
		editor = sharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	public void prompt() {
		MobclickAgent.onEvent(this, "prompt", "menu");
		String versionname = getVersion(this);
		String url = "http://static.videoapp.example/prompt/index.html?" + versionname;
		HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
		htmlDialog.show();
		editor = sharedPreferences.edit();
		editor.putString(PREFERENCES_prompt, "true");
		editor.apply();
		mPromptPoint.setVisibility(View.GONE);
	}

	/**
	 * Returns the package's versionName, or the version_unknown string if the package lookup
	 * fails.
	 */
	public String getVersion(Context context) {
		String versionName = "";
		try {
			PackageInfo pi;
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = context.getString(R.string.version_unknown);
		}

		return versionName;
	}

	/**
	 * One parsed list entry. play() reads name, url, type, mp4 and aqyurl from it.
	 */
	public static class DataItem {
		public String dataName;
		public String name;
		public String url;
		public String type;
		public String mp4;
		public String aqyurl;
		public String pic;
	}

	public void other(View v) {
		// "zdy" opens the buy dialog; every other collection opens its poster. Both branches
		// resize the window after show() to wrap its width and fill the height.
		if(mStartName.equals("zdy"))
		{
			MobclickAgent.onEvent(this, "buydialog");
			String url = "http://static.videoapp.example/shop";
			BuyDialog buyDialog = new BuyDialog(this, R.style.htmldialog, url);
			buyDialog.show();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = buyDialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		
		else {
			MobclickAgent.onEvent(this, "posterdialog");
			PosterDialog posterDialog = new PosterDialog(SubActivity.this,
					R.style.dialog,mStartName);
			posterDialog.show();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = posterDialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		}
	private JsonTask mJsonTask;

	// Downloads the list, then reloads the pages from the saved copy
	class JsonTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the list URL. The download is saved under the same file name that
			// getJsonFromAsset tries first. The returned null is not used.
			String jsonUrl = params[0];
			JsonHandle.requestAndSave(jsonUrl, mStartName + "list.json",
					SubActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. It re-reads whichever source getJsonFromAsset finds, rebuilds
			// the items, indicator and screens, and returns to page 0 even if the user had paged
			// ahead.
			String jsonStr = getJsonFromAsset();
			mItems.clear();
			parseJson(jsonStr);
			setPoint();
			initViewSwitcher();
		}
	}


}
