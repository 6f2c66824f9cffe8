/*
 * Opens an entry from a stored list and hands it straight to PlayerActivity, so this screen never
 * stays on view. onCreate reads two intent extras: the list name mItem and the position mPlaynum.
 * It then loads "<mItem>list.json" as text and parses it into DataItem entries. Finally play picks
 * the entry and starts the player. That order matters: the file name needs mItem, and play needs
 * the list already filled.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbezo.collection.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonHandle;

public class ApiActivity extends Activity{

	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	public String mItem;
	public int mPlaynum;
	public static final String PLAY_NUM = "com.collection.num";
	public static final String PLAY_ITEM = "com.collection.item";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_api);
	    
	    Intent i= getIntent();
	    // The position arrives as a string extra and is parsed here, so a missing or non-numeric
	    // value makes parseInt throw inside onCreate.
	    mPlaynum = Integer.parseInt(i.getStringExtra(PLAY_NUM));
	    mItem = i.getStringExtra(PLAY_ITEM);
	    String jsonStr = getJsonFromAsset();
		parseJson(jsonStr);
		play(mPlaynum);
	}
	
	public String getJsonFromAsset() {
		String jsonStr = "";
		boolean jsonExist = true;
		try {
			// The private files directory is read first; with mItem "abc" the name is
			// "abclist.json". Any exception, such as a missing file, sends control to the asset
			// fallback below.
			FileInputStream ins = openFileInput(mItem + "list.json");
			jsonStr = JsonHandle.convertStreamToString(ins);
		} catch (Exception e) {

			jsonExist = false;

		}
		// Fall back to the bundled asset when no downloaded list exists
		if (!jsonExist) {
			jsonStr="";
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bf = null;
			try {
				bf = new BufferedReader(new InputStreamReader(getAssets()
						.open(mItem + "list.json")));
				String line;
				while ((line = bf.readLine()) != null) {
					// Lines are joined with no separator, which JSON parsing does not need.
					stringBuilder.append(line);
				}
				bf.close();
				jsonStr=stringBuilder.toString();
			}  catch (IOException e) {
				
				// If the asset can't be read either, jsonStr stays empty. parseJson then fails,
				// mItems stays empty and play closes the screen.
				e.printStackTrace();
			}
			
		}
		
		
		return jsonStr;
	}
	
	
	public void parseJson(String jsonText)
	{

		try {
			// A missing required key throws JSONException and stops the loop. Entries added before
			// that point stay in mItems.
			JSONArray json = new JSONArray(jsonText);
			
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String pic = j.getString("pic");
				String url = j.getString("url");
				String type = j.getString("type");
				String mp4 = j.getString("mp4");
				String aqyurl = null;
				
				// "aqyurl" is optional, so it stays null for entries without it.
				if(j.has("aqyurl")){
					   aqyurl = j.getString("aqyurl");
				}
				DataItem item = new DataItem();
				// dataName is the entry's position as text, e.g. "0" for the first.
				item.dataName=i+"";
				item.name=name;
				item.pic=pic;
				item.url=url;
				item.type=type;
				item.mp4=mp4;
				item.aqyurl=aqyurl;
			
				mItems.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	void play(int item ) {
		int itemToPlay = item;
		// With no list there is nothing to play, so the screen just closes.
		if (mItems.isEmpty()) {
			finish();
			return;
		}
		// The position is clamped into the list. With 3 entries, 7 becomes 2 and -1 becomes 0.
		if (itemToPlay < 0)
			itemToPlay = 0;
		else if (item >= mItems.size())
			itemToPlay = mItems.size() - 1;
		String name = mItems.get(itemToPlay).name;
		String url = mItems.get(itemToPlay).url;
		String type = mItems.get(itemToPlay).type;
		String aqyurl = mItems.get(itemToPlay).aqyurl;
		
		// An analytics event "drama" is sent with the chosen entry's name.
		MobclickAgent.onEvent(this, "drama", name);
		Intent i = new Intent();

		i.setClass(this, PlayerActivity.class);
		i.putExtra("com.lanbezo.collection.play_title", name);
		i.putExtra("com.lanbezo.collection.play_url", url);
		i.putExtra("com.lanbezo.collection.play_type", type);
		i.putExtra("com.lanbezo.collection.play_uri_api", aqyurl);
		i.putExtra("com.lanbezo.collection.start_name",mItem);
	
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		// Finishing here means Back from the player skips this screen.
		finish();

	}
	  /**
	   * Holds one parsed list entry. pic, mp4 and dataName are filled, but play reads only name,
	   * url, type and aqyurl.
	   */
	  public static class DataItem
	  {
	   public String dataName;
	   public String name;
	   public String pic;
	   public String url;
	   public String type;
	   public String mp4;
	   public String aqyurl;
		
	  }
}
