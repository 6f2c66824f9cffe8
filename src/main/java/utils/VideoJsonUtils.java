/*
 * Turns a JSON array of video entries into DataItem objects and marks each one as downloaded or
 * not. The download folder path comes from the "PlaySharedPreferences" store, its file names are
 * listed once through DownloadVideoUtils, and that list is checked for each entry's name plus
 * ".mp4". Text that doesn't parse yields an empty list, and an entry that lacks a required field
 * is dropped while the rest still load.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import javaBean.DataItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonUtils {
    public static ArrayList<DataItem> parseJson(String jsonText, Context context) {
        ArrayList<DataItem> items = new ArrayList<DataItem>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE);
        String downloadVideoPath = sharedPreferences.getString("downloadVideoPath", null);
        Log.v("debug", "fileName" + downloadVideoPath);
        ArrayList<String> downloadVideo = null;
        // With no saved path the list stays null, and it is still passed to isVideoDownloaded for
        // every entry.
        if (downloadVideoPath != null) {
            downloadVideo = DownloadVideoUtils.getInstance(context).traverse(new File(downloadVideoPath));
        }

        JSONArray json = null;
        try {
            // Any parse failure leaves json null, so the method returns an empty list instead of
            // throwing.
            json = new JSONArray(jsonText);
        } catch (Exception e) {
        }

        if (json != null) {

            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject j = json.getJSONObject(i);
                    // name, pic, url, type, note and key are required: getString throws
                    // JSONException when one is missing, and the catch below skips just that
                    // entry.
                    String name = j.getString("name");
                    String pic = j.getString("pic");
                    String url = j.getString("url");
                    String type = j.getString("type");
                    int lockday = 0;
                    String target = "";

                    if (j.has("target")) {
                        target = j.getString("target");
                    }

                    if (j.has("lockday")) {
                        // lockday is read as a string and then parsed, so a JSON value of "7" or 7
                        // both give 7; when target or lockday is absent, the item gets an empty
                        // string or 0.
                        lockday = Integer.valueOf(j.getString("lockday"));
                    }
                    String note = j.getString("note");
                    String key = j.getString("key");

                    String api = null;
                    String txurl = null;
                    String downloadUrl;
                    if (j.has("api")) {
                        api = j.getString("api");
                    }
                    if (j.has("txurl")) {
                        txurl = j.getString("txurl");
                    }
                    if (j.has("downloadUrl")) {
                        downloadUrl = j.getString("downloadUrl");
                    } else {
                        // Without an explicit downloadUrl it is derived from api, e.g.
                        // "...&id=3&type=mp4" becomes "...&id=3&type=phone"; an api lacking that
                        // substring is used unchanged, and no api means no downloadUrl.
                        downloadUrl = api != null ? api.replace("&type=mp4", "&type=phone") : null;
                    }

                    DataItem item = new DataItem();
                    item.setName(name);
                    item.setPic(pic);
                    item.setUrl(url);
                    item.setType(type);
                    item.setApi(api);
                    item.setTxurl(txurl);
                    item.setNote(note);
                    item.setKey(key);
                    item.setLockday(lockday);
                    item.setTarget(target);
                    item.setDownloadUrl(downloadUrl);
                    // Matches on the entry name with ".mp4" appended, so a file saved under any
                    // other name or extension counts as not downloaded; status 0 marks a
                    // downloaded video and 2 one that is not.
                    boolean isVideoDownloaded = DownloadVideoUtils.getInstance(context).isVideoDownloaded(name + ".mp4", downloadVideo);
                    if (isVideoDownloaded) {
                        item.setVideoStatus(0);
                    } else {
                        item.setVideoStatus(2);
                    }

                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return items;
    }
}
