/*
 * Shows a catalogue of entries read from a JSON list, filtered by a body-position tag and paged
 * four at a time through a two-view switcher, with a dot indicator for the page. At start the list
 * is parsed from a saved copy in private storage or, failing that, from the bundled asset. A
 * background task then requests a fresh copy and rebuilds the view when it finishes. Tapping a
 * position tab refilters mClassItems. Playing an entry records its page and slot so that onResume
 * can restore focus there when the launched screen returns, and back opens a dialog that calls
 * onQuit or onContinue.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AddPoint;
import utils.JsonHandle;

import view.MengDialog;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Index of the page now shown within mClassItems; reset to 0 whenever the list is refiltered.
	 */
	private int mScreenNo = 0;
	/**
	 * Number of pages for mClassItems, set by setPoint; nextPage stops at mScreenCount - 1.
	 */
	private int mScreenCount = 0;
	/**
	 * Slots per page: an entry's index is mScreenNo * NUMBER_PER_SCREEN + slot, so slots run from
	 * 0 to 3.
	 */
	public static final int NUMBER_PER_SCREEN = 4;
	public long mTotalWatchTime;
	/**
	 * Last tab clicked, used by onResume to give that tab focus again; null until a tab is
	 * clicked.
	 */
	public String mTag;
	/**
	 * Slot of the last played entry, written by play and focused again by onResume; starts at 0.
	 */
	public int mTagNumber;
	/**
	 * Page of the last played entry; onResume advances the switcher until it reaches this page.
	 */
	public int mTagPage;
	public String PREFERENCES_prompt = "false";	
	public SharedPreferences.Editor editor;
	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	/**
	 * One entry of the JSON list: tag holds the positions it is listed under, info is shown by
	 * setInfo and start is passed on by play.
	 */
	public static class DataItem
	{
		public String name;
		public String pic;
		public ArrayList<String> tag = new ArrayList<String>();
		public String info;
		public String start;
	}
	private JsonTask mJsonTask;
	/**
	 * Every parsed entry, in file order.
	 */
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	/**
	 * The entries matching the current tab; page and slot indexes always refer to this list, not
	 * to mItems.
	 */
	private ArrayList<DataItem> mClassItems = new ArrayList<DataItem>();
	public ViewSwitcher mSwitcher;
	AddPoint mPageIndicator;
	LinearLayout mPointLinearLayout;
	
	public TextView mInfoText;
	
	public TextView mPositionAll;
	public TextView mPositionBelly;
	public TextView mPositionCalf;
	public TextView mPositionThigh;
	public TextView mVersionText;
	
	
	public DisplayImageOptions mOptions;
	
	   @Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
	       setContentView(R.layout.main_activity);
	      
			  // Lets the update check run on any network, not only Wi-Fi.
			  UmengUpdateAgent.setUpdateOnlyWifi(false);
		      UmengUpdateAgent.update(this);
	      // 获取当前版本号并显示
		      mVersionText  = (TextView) findViewById(R.id.version);
				
		      String versionname = getVersion(this);
		      mVersionText.setText(getResources().getString(R.string.version)+versionname);
		      
	       mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
	       SwitcherItem item1 = new SwitcherItem(this);
	       SwitcherItem item2 = new SwitcherItem(this);

   		   // The switcher gets exactly two children that take turns as the shown page; later code
   		   // casts each child's tag to SwitcherItem, so each screen view must carry its
   		   // SwitcherItem as its tag.
   		   mSwitcher.addView(item1.mScreenView);
   		   mSwitcher.addView(item2.mScreenView);
	       
	       mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
	       
	       mInfoText = (TextView) findViewById(R.id.infotext);
	       
	       mPositionAll = (TextView) findViewById(R.id.position_all);
	       mPositionBelly = (TextView) findViewById(R.id.position_belly);
	       mPositionCalf = (TextView) findViewById(R.id.position_calf);
	       mPositionThigh = (TextView) findViewById(R.id.position_thigh);
	       
	       mPositionAll.setOnClickListener(this);
	       mPositionBelly.setOnClickListener(this);
	       mPositionCalf.setOnClickListener(this);
	       mPositionThigh.setOnClickListener(this);
	       findViewById(R.id.punch_card_btn).setOnClickListener(this);

		   // The list must be parsed and the views looked up before initViewSwitcher, which reads
		   // mItems and fills the indicator layout and the current child; this shows the stored
		   // list at once while the network copy loads.
		   String jsonStr = getJsonFromAsset();
		   parseJson(jsonStr);
		   
		   initViewSwitcher("all");
		   
		   // When the task completes, the list is rebuilt and the "all" tab is shown again, even
		   // if another tab was picked in the meantime.
		   mJsonTask = new JsonTask();
		   mJsonTask.execute("http://config.example/collection/list.json");
		   
		   MobclickAgent.updateOnlineConfig(this);
        
	   }
	
	   @Override
	   public void onResume() 
	   {
	      super.onResume();
	      MobclickAgent.onResume(this);
	      
	      // No tab focus is set while mTag is null; a tag not among the four falls back to the
	      // "all" tab.
	      if(mTag != null)
		      {
		      if( mTag.equals("all"))
		    	  mPositionAll.requestFocus();
		      else if( mTag.equals("belly"))
		    	  mPositionBelly.requestFocus();
		      else if( mTag.equals("calf"))
		    	  mPositionCalf.requestFocus();
		      else if( mTag.equals("thigh"))
		    	  mPositionThigh.requestFocus();
		      else
			      mPositionAll.requestFocus();
		      }
	      
	      // Pages advance from the one shown up to the page that was left.
	      for(int i = mScreenNo; i < mTagPage;i++){
	    	  nextPage();
	      }
	      
	       // Focus returns to the last played slot; a value outside 0 to 3 matches no case and
	       // leaves focus where initViewSwitcher or nextPage put it.
	       SwitcherItem si = (SwitcherItem) mSwitcher.getCurrentView().getTag();
	       switch(mTagNumber)
	       {
	       case 0:
	    	   si.l1.requestFocus();
	    	   break;
	       case 1:
	    	   si.l2.requestFocus();
	    	   break;
	       case 2:
	    	   si.l3.requestFocus();
	    	   break;
	       case 3:
	    	   si.l4.requestFocus();
	    	   break;
	       }
	   }
	
	   @Override
	   public void onPause() 
	   {
	      super.onPause();
	      MobclickAgent.onPause(this);
	   }
	   
	   @Override
	   public void onClick(View v) 
	   {
	       // Each position tab refilters the list, which also resets to the first page, before
	       // mTag changes; it also logs a "class" event naming the tab.
	       switch(v.getId())
	       {
	    
	       case R.id.position_all:
	    	   initViewSwitcher("all");
	    	   mTag = "all";
	    	   MobclickAgent.onEvent(this, "class", "all");
	    	   break;
	       case R.id.position_belly:
	    	   initViewSwitcher("belly");
	    	   mTag = "belly";
	    	   MobclickAgent.onEvent(this, "class", "belly");
	    	   break;
	       case R.id.position_thigh:
	    	   initViewSwitcher("thigh");
	    	   mTag = "thigh";
	    	   MobclickAgent.onEvent(this, "class", "thigh");
	    	   break;
	       case R.id.position_calf:
	    	   initViewSwitcher("calf");
	    	   mTag = "calf";
	    	   MobclickAgent.onEvent(this, "class", "calf");
	    	   break;
	       case R.id.punch_card_btn:
	    	   startActivity(new Intent(this, PunchCardActivity.class));
	    	   break;
	       }
	   }
	   
	    /**
	     * Runs the request off the main thread and rebuilds the list on the main thread in
	     * onPostExecute; doInBackground always returns null, so the result is unused.
	     */
	    class JsonTask extends AsyncTask<String,Void,String>{

			@Override
			protected String doInBackground(String... params) {
				String jsonUrl = params[0];
				// getJsonFromAsset later reads the same "list.json" name from private storage.
				JsonHandle.requestAndSave(jsonUrl, "list.json", MainActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				String jsonStr = getJsonFromAsset();
				// parseJson only appends, so the old entries are cleared first to avoid
				// duplicates.
				mItems.clear();
				parseJson(jsonStr);
			    setPoint();
				initViewSwitcher("all");
			}		    	
	    }
	    
	 
	   /**
	    * Returns the text of the private "list.json" file, or of the bundled asset of the same
	    * name when that file cannot be opened or read. When both fail it returns an empty string,
	    * which parseJson rejects as invalid JSON, so no entries are added.
	    */
	   public String getJsonFromAsset()
	   {
		   String jsonStr = "";
		   boolean bSuccess = true;
		   try
		   {
		       FileInputStream ins = openFileInput("list.json");
		       jsonStr = JsonHandle.convertStreamToString(ins);
		   }
		   catch(Exception e)
		   {
			   bSuccess = false;
		   }
		   
		   if(!bSuccess)
		   {
			   jsonStr = "";
			   StringBuilder buf=new StringBuilder();
		       try {
		      BufferedReader bf = new BufferedReader(new InputStreamReader(getAssets().open("list.json")));

		      String line;
		      while((line=bf.readLine())!=null) {
		        // readLine drops line breaks, which JSON does not need between tokens.
		        buf.append(line);
		      }
		      bf.close();

		        jsonStr = buf.toString();
		    
		      
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
	   
		   }
		   return jsonStr;
	   }
	   
	   
	   /**
	    * Appends one DataItem per array element to mItems and never clears it. name, pic, info and
	    * start are required: a missing key throws, and the catch ends the loop, keeping only the
	    * entries added before it.
	    */
	   public void parseJson(String jsonText)
	   {

			try {
				
				JSONArray json = new JSONArray(jsonText);
				for(int i = 0; i < json.length(); i++)
				{
					JSONObject j = json.getJSONObject(i);
					String name = j.getString("name");
					String pic = j.getString("pic");
					String info = j.getString("info");
					String start = j.getString("start");
					JSONArray tagarray = null;
					if(j.has("tag"))
						tagarray = new JSONArray(j.getString("tag"));
					
					ArrayList<String> tag = new ArrayList<String>();
					if(tagarray != null)
						for(int n = 0; n < tagarray.length(); n++)
						{
							tag.add(tagarray.getString(n));
						}
					
					DataItem item = new DataItem();
					item.name = name;
					item.pic = pic;
					item.info = info;
					item.tag = tag;
					item.start = start;
					
					mItems.add(item);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	   }
	   
	   /**
	    * Page count is the ceiling of size / NUMBER_PER_SCREEN: 9 entries give 2 full pages plus 1
	    * for the remainder, so 3; 8 give 2; none give 0. A new indicator with that count is built
	    * on each call.
	    */
	   public void setPoint()
	   {
		   
		   if(mClassItems.size() % NUMBER_PER_SCREEN == 0)
		   {
			   mScreenCount = (mClassItems.size()  / NUMBER_PER_SCREEN);
		   }
		   else
			   mScreenCount = (mClassItems.size()  / NUMBER_PER_SCREEN)+ 1;
		   mPageIndicator = new AddPoint(this,mPointLinearLayout, mScreenCount);	  		   
	   }
	   /**
	    * Resets to page 0 and keeps the entries whose tag list contains position. It then rebuilds
	    * the indicator and fills the currently shown child with page 0 in place, so no slide
	    * plays. An entry listing the same tag twice is added twice.
	    */
	   public void initViewSwitcher(String position)
	   {
		   mScreenNo = 0;
		   mClassItems.clear();
		   for(int i = 0; i < mItems.size(); i++)
		   {
			   for(int j = 0; j < mItems.get(i).tag.size(); j++)
			   {
				   if(mItems.get(i).tag.get(j).equals(position))
				   {
					   mClassItems.add(mItems.get(i));
				   }
			   }
		   }		   
		   setPoint();
		   mPageIndicator.setCurrentPage(0);
		   
		   SwitcherItem si = (SwitcherItem) mSwitcher.getCurrentView().getTag();
		   si.setNext(0,mClassItems);
		   si.l1.requestFocus();
	   }
	   
	   /**
	    * Moves only while a later page exists. The hidden child is filled before showNext, so it
	    * slides in from the right already populated.
	    */
	   public void nextPage()
	   {
		   if(mScreenNo < mScreenCount -1)
		   {
		   mSwitcher.setInAnimation(this, R.anim.slide_in_right);
		   mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
		   
		   mScreenNo++;
	       SwitcherItem si = (SwitcherItem) mSwitcher.getNextView().getTag();
	       mPageIndicator.setCurrentPage(mScreenNo);
	       si.setNext(mScreenNo,mClassItems);
	       mSwitcher.showNext();
		   }

	   }
	   
	  /**
	   * Mirrors nextPage: the other child is filled through setprev and slides in from the left,
	   * and focus goes to its fourth slot.
	   */
	  public void prevPage()
	   {
		   if(mScreenNo > 0)
		   {
		   mSwitcher.setInAnimation(this, R.anim.slide_in_left);
		   mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		   mScreenNo--;
	       SwitcherItem si = (SwitcherItem) mSwitcher.getNextView().getTag();
	       mPageIndicator.setCurrentPage(mScreenNo);
	       si.setprev(mScreenNo,mClassItems);
	       mSwitcher.showPrevious();
	       si.l4.requestFocus();	   
	       }
	   }
	  
	   /**
	    * item is a slot from 0 to 3 on the current page; on page 2, slot 1 is mClassItems index
	    * 2*4+1 = 9. Page and slot are saved for onResume before SubActivity starts with the
	    * entry's start value as an extra.
	    */
	   void play(int item)
	   {
		   String start = mClassItems.get(mScreenNo*NUMBER_PER_SCREEN+item).start;	   
		   mTagNumber = item;
		   mTagPage = mScreenNo;
		   
		   MobclickAgent.onEvent(this, "module", start);
		   Intent i = new Intent();
		   i.setClass(this, SubActivity.class);
		   i.putExtra("com.lanbezo.collection.start_name", start);
		   startActivity(i);
		   overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	   }
	   
	   /**
	    * Uses the same page-and-slot index as play.
	    */
	   void setInfo(int item)
	   {
		   String info = mClassItems.get(mScreenNo*NUMBER_PER_SCREEN+item).info;
		   
		   mInfoText.setText(info);
	   }
	   
	   
	   // 获取当前版本号
	   public String getVersion(Context context) {
		      String versionName;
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
	   
	   // The partner id: the application's UMENG_CHANNEL meta-data, "" when there is none.
	   public static String getAppPid(Context context) {
		      try {
		       ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
		    		   context.getPackageName(), PackageManager.GET_META_DATA);
		       if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null)
		    	   return ai.metaData.get("UMENG_CHANNEL").toString();
		      } catch (PackageManager.NameNotFoundException e) {
		       e.printStackTrace();
		      }
		      return "";
	   }
	   
	   /**
	    * Called from the quit dialog's confirm button; super.onBackPressed skips this class's
	    * override, which would open the dialog again, and performs the default back action.
	    */
	   public void onQuit(){
		   MobclickAgent.onEvent(this, "quit");
           super.onBackPressed();	
	   }
	   
	   /**
	    * Only logs; the dialog has already dismissed itself, so the activity stays open.
	    */
	   public void onContinue(){
		   MobclickAgent.onEvent(this, "continue");

	   }

	
	 /**
	  * Back opens the quit dialog instead of leaving; the activity leaves only through onQuit.
	  */
	 @Override
	   public void onBackPressed() {

		   MengDialog quit = new MengDialog(this, R.style.quit);
		   quit.show();

	       
	   }
}
