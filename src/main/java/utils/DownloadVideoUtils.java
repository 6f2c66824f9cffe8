/*
 * Drives video downloads. A caller binds DownloadVideoService through startService, and the
 * connection callback installs a listener that updates each item's video status, shows dialogs or
 * toasts, and sends analytics events. isDownloadOrOpenVideo acts only on an item whose status is
 * 2: it sets the status to 1 and runs FetchStreamTask, which resolves the real download URL in the
 * background and then hands the item to the bound service. Items are addressed by screen and
 * position, flattened as screen * NUMBER_PER_SCREEN + position, so with N items per screen, screen
 * 2 position 3 is index 2N+3. The singleton's context and service are shared by all callers.
 */
package utils;

import activity.PlayerActivity;
import activity.SubActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanbezo.collection.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import javaBean.DataItem;

import org.json.JSONArray;

import service.DownloadVideoService;

import view.VideoDownloadDialog;

/**
 * 视频下载工具类
 */
public class DownloadVideoUtils {
	
	private static DownloadVideoUtils mDownloadVideoUtils;
	public final static String VIDEO_FOLDER_NAME = "downloadedVideo";
	private Context mContext;
	
	private DownloadVideoUtils() {

	}
	
	/**
	 * Creates the shared instance on first use and overwrites its context on every call, so
	 * dialogs and toasts use the context of the most recent caller.
	 */
	public static DownloadVideoUtils getInstance(Context context){
		if(mDownloadVideoUtils == null){
			mDownloadVideoUtils = new DownloadVideoUtils();
		}
		mDownloadVideoUtils.mContext = context;
		return mDownloadVideoUtils;
	}
	  /*service下载视频*/
    /**服务*/
    private boolean mBound;
    private DownloadVideoService mService;
    /**
     * 点击下载后,绑定service
     */
    public void startService(Context context){
    	Intent i = new Intent(context, DownloadVideoService.class);
        // Starting the service before binding keeps it running after unbindService releases the
        // binding; the binding delivers the binder to mConnection.
        context.startService(i);
        context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    //断掉service
    public void unbindService(Context context){
    	// mBound is cleared here, so a repeated call does nothing instead of unbinding twice.
    	if (mBound && null != context) {  
    		context.unbindService(mConnection);  
            mBound = false;  
        }  
    }
	//开始下载接口
	public interface OnDownLoadListener {
		//下载中间的回调
		public void getDownloadProgressInfo(int count, int percent, ArrayList<DataItem> item, int screenNum, int position, boolean isDownload);
		//开始下载的回调
		public void videoDownloadStart(ArrayList<DataItem> item, int screenNum, int position);
		//下载成功的回调
		public void videoDownloadSuccess(File arg0, ArrayList<DataItem> item,
				int screenNum, int position);
		//下载失败的回调
		public void videoDownloadFailure(ArrayList<DataItem> item, int screenNum, int position);
		//下载完成的回调
		public void videoDownloadFinish();
	}
	/**
     * 绑定service后设置下载状态回调,根据下载状态显示相关提示
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            DownloadVideoService.LocalBinder binder = (DownloadVideoService.LocalBinder) service;
            // mService stays null until this point, and FetchStreamTask checks it before starting
            // a download.
            mService = binder.getService();
            mBound = true;
            //下载状态回调接口
            mService.setOnDownLoadListener(new OnDownLoadListener() {
            	// These flags are shared by every callback of this listener. isDownloading turns
            	// false once the stopped-download dialog has been shown, which later silences the
            	// failure toast. isShowing makes that dialog appear at most once per connection.
            	boolean isDownloading = true;  //判断是否正在下载
            	boolean isShowing = false;
            	/**
            	 * 返回下载信息
            	 */
            	@Override
				public void getDownloadProgressInfo(int count, int percent,
						ArrayList<DataItem> item, int screenNum, int position, boolean isDownLoading) {
            		if(!isDownLoading && !isShowing){
            			try {
            				VideoDownloadDialog dialog = new VideoDownloadDialog(mContext, true, false,
            						item, position, screenNum);
            				// If the context is not a PlayerActivity, the cast throws and the
            				// exception is caught, so no dialog is added and the item's status is
            				// not changed.
            				PlayerActivity playerActivity = (PlayerActivity) mContext;
							Window window = playerActivity.getWindow();
							WindowManager.LayoutParams params = new WindowManager.LayoutParams(
									0, 0);
							window.addContentView(dialog, params);
							isDownloading = isDownLoading;
							isShowing = true;
							// Status returns to 2, the only value for which isDownloadOrOpenVideo
							// starts a download again.
							item.get(screenNum * SubActivity.NUMBER_PER_SCREEN + position).setVideoStatus(2);
            			}catch(Exception e){
            				
            			}
            		}
				}

				@Override
            	public void videoDownloadStart(ArrayList<DataItem> item, int screenNum, int position) {
					//下载开始友盟统计
            		 MobclickAgent.onEvent(mContext,"startDownloadVideo"+(screenNum * SubActivity.NUMBER_PER_SCREEN + position));
            		 Log.v("VideoDownload", "videoDownloadStart");
				}

				@Override
				public void videoDownloadSuccess(File arg0, ArrayList<DataItem> item,
						int screenNum, int position) {
					Log.v("VideoDownload", "videoDownloadSuccess");
					// Status is set to 0 before the dialog is built, so it holds even when showing
					// the dialog fails.
					item.get(screenNum * SubActivity.NUMBER_PER_SCREEN + position).setVideoStatus(0);
					try{
						VideoDownloadDialog dialog = new VideoDownloadDialog(mContext, false, true, item, position, screenNum);
						PlayerActivity playerActivity = (PlayerActivity) mContext;
						Window window = playerActivity.getWindow();
						WindowManager.LayoutParams params = new WindowManager.LayoutParams(
								0, 0);
						window.addContentView(dialog, params);
					}catch(Exception e){
						
					}
					//下载成功友盟统计
            		MobclickAgent.onEvent(mContext,"downloadVideoSuccess"+(screenNum * SubActivity.NUMBER_PER_SCREEN + position));
				}

				@Override
				public void videoDownloadFailure(ArrayList<DataItem> item, int screenNum, int position) {
					// isDownloading only turns false after the dialog in getDownloadProgressInfo
					// has been shown. After that the toast is skipped, but the status still
					// returns to 2 and the event is still sent.
					if(isDownloading){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.downloadvideofailure), Toast.LENGTH_LONG).show();
						Log.v("VideoDownload", "videoDownloadFailure");
					}
					item.get(screenNum * SubActivity.NUMBER_PER_SCREEN + position).setVideoStatus(2);
					//下载失败友盟统计
					MobclickAgent.onEvent(mContext,"downloadVideoFailure"+(screenNum * SubActivity.NUMBER_PER_SCREEN + position));
					
				}

				@Override
				public void videoDownloadFinish() {
					Log.v("VideoDownload", "videoDownloadFinish");
				}
            	
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    
    /**
     * Returns null only for a null directory; an unreadable path or a non-directory gives an empty
     * list. Only bare names ending in lowercase .mp4 are kept, without their paths.
     */
    public ArrayList<String> traverse(File file) {
    	if(file == null){
    		return null;
    	}
    	ArrayList<String> files = new ArrayList<String>();
        File[] fileList = file.listFiles();
        if(fileList != null){
        	for(File temp : fileList){
        		if(temp.getName().endsWith(".mp4"))
        		files.add(temp.getName());
        	}
        }
        return files;
    }
    
    
    /**
     * 判断有没有下载过该视频
     */
    public boolean isVideoDownloaded(String name, ArrayList<String> file){
    	// Only the given name is trimmed, so it must equal a listed name exactly, including the
    	// .mp4 that traverse keeps. A null list gives false.
    	boolean flag = false;
    	
    	if(file == null){
    		return flag;
    	}
    	else{
    	  for(String filename : file){
          	if(name.trim().equals(filename)){
          		flag = true;
          	}
          }
    	  return flag;
    	}
    }
    
    //判断手机剩余空间  返回值单位为byte
    public static long getMemorySpace(File file) {
    	// Multiplies block size by free blocks as longs, so 4096-byte blocks with 250000 free give
    	// 1,024,000,000 bytes.
    	StatFs statFs = new StatFs(file.getAbsolutePath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
    	return blockSize * availableBlocks;
    }
    
    /**
     * 点击下载按钮,判断是否下载
     */
    public void isDownloadOrOpenVideo(int position_id, int screen_id, ArrayList<DataItem> items){
    	int status = -1;
    	// An index past the end of the list leaves status at -1, which matches no case, so nothing
    	// happens.
    	if(items.size() > screen_id * SubActivity.NUMBER_PER_SCREEN + position_id){
    		status = items.get(screen_id * SubActivity.NUMBER_PER_SCREEN + position_id).getVideoStatus();
    	}
    	switch(status){
    	/**
    	 * 未下载
    	 */
    	case 2:
    		// Setting 1 before the task runs means a second tap finds status 1 and is ignored,
    		// until the task or a service callback sets the status back to 2.
    		items.get(screen_id * SubActivity.NUMBER_PER_SCREEN + position_id).setVideoStatus(1);
			Log.v("VideoDownload", "开始下载");
			// The empty array only fills execute's varargs; doInBackground reads the fields set in
			// the constructor.
			new FetchStreamTask(items, screen_id, position_id).execute(new ArrayList[0]);
			break;
    	}
    }
    
    class FetchStreamTask extends AsyncTask<ArrayList, Void, ArrayList<DataItem>> {
		// 得到的真实下载地址
		String result = null;
		private ArrayList<DataItem> mItems;
		private int mScreenNum;
		private int mPosition;
		private int mId;
		public FetchStreamTask(ArrayList<DataItem> items, int screenNum, int position){
			this.mItems = items;
			this.mScreenNum = screenNum;
			this.mPosition = position;
			//根据原id,分配实际id
			mId = mScreenNum * SubActivity.NUMBER_PER_SCREEN + mPosition;
		}
		@Override
		protected ArrayList<DataItem> doInBackground(ArrayList... params) {
			String url = null;
			String str = null;
			// When the index is out of range or the item has no URL, str stays null. The JSON
			// parse below then throws and the exception is caught, so the stored URL stays as it
			// was.
			if(mItems.size() > mId){
				url = mItems.get(mId).getDownloadUrl();				
			}
			// 需要判断url是否为null
			if (url != null) {
				 str = SimpleHttpClient.get(url);
			}
			try {
				JSONArray array = new JSONArray(str);
				// The response is read as a JSON array whose first element is the real address. An
				// empty array leaves result null, which is stored and later reported as a failure.
				if(array.length() > 0){
					result = array.get(0).toString();
				}
				mItems.get(mId).setDownloadUrl(result);
			} catch (Exception e) {
			}
			return mItems; 
		}

		@Override
		protected void onPostExecute(ArrayList<DataItem> items) {
			String url = null;
			if(mItems.size() > mId){
				url = mItems.get(mId).getDownloadUrl();
			}
			Log.v("VideoDownload", "downloadUrl" + url);
			// A null URL, or one that still has the service request form (this prefix with the
			// &type=phone suffix), means no real address was resolved. A toast is shown and the
			// status returns to 2, so the download can be tried again.
			if (url == null || (url.endsWith("&type=phone") && url.startsWith("http://config.appservice.example/"))) {
				Toast.makeText(mContext, "下载地址获取失败，请稍后重试~~", Toast.LENGTH_SHORT)
						.show();
				mItems.get(mId).setVideoStatus(2);
			} else {
				// If the service has not connected yet, nothing starts and no message is shown, and
				// the item can be downloaded again.
				if(mService != null){
					Log.v("VideoDownload", mItems.get(mId).getName() + "开始下载啦~~~");
					mService.startDownloadVideo(mItems, mScreenNum, mPosition);
				} else {
					mItems.get(mId).setVideoStatus(2);
				}
			}
		}
	}
}
