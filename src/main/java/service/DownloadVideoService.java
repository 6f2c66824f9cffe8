/*
 * A bound service that runs each download on its own thread and reports back through a main-looper
 * Handler. The listener hears, in order: start, progress at each whole-percent change, then
 * success or failure, and finally finish. Every callback calls mListener directly, so
 * setOnDownLoadListener must be called before startDownloadVideo. A transfer is complete when the
 * server gave no length or when the byte count equals it.
 */
package service;

import activity.SubActivity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javaBean.DataItem;

import utils.DownloadVideoUtils;
import utils.JsonHandle;
import utils.OmniStorage;

/**
 * Saves a video as <name>.mp4 in the public downloadedVideo folder on a worker thread, records that
 * folder as downloadVideoPath, and reports to the listener on the main thread.
 */
public class DownloadVideoService extends Service {
	/**
	 * Callers in the same process cast the binder to LocalBinder and call getService to reach this
	 * instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Posting to the main looper runs every listener callback on the UI thread, which can then
	 * touch views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadVideoUtils.OnDownLoadListener mListener;

	public class LocalBinder extends Binder {
		public DownloadVideoService getService() {
			return DownloadVideoService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setOnDownLoadListener(DownloadVideoUtils.OnDownLoadListener listener) {
		mListener = listener;
	}

	public void startDownloadVideo(final ArrayList<DataItem> items, final int screenNum,
			final int position) {
		new Thread() {
			@Override
			public void run() {
				download(items, screenNum, position);
			}
		}.start();
	}

	private void download(final ArrayList<DataItem> items, final int screenNum, final int position) {
		// This is the same page-times-NUMBER_PER_SCREEN index that the player uses for its item.
		final DataItem item = items.get(screenNum * SubActivity.NUMBER_PER_SCREEN + position);
		post(new Runnable() {
			public void run() {
				mListener.videoDownloadStart(items, screenNum, position);
			}
		});
		File file = null;
		int count = 0;
		// Starting at -1 makes the first chunk report its percent, even 0.
		int percent = -1;
		boolean complete = false;
		try {
			File dir = OmniStorage.getPublicStorage(DownloadVideoUtils.VIDEO_FOLDER_NAME, this);
			file = new File(dir, item.getName() + ".mp4");
			HttpURLConnection conn = (HttpURLConnection) new URL(item.getDownloadUrl())
					.openConnection();
			conn.setConnectTimeout(JsonHandle.URL_CONNECTION_TIMEOUT);
			conn.setReadTimeout(JsonHandle.URL_CONNECTION_READ_TIMEOUT);
			// When the length is unknown, getContentLength gives -1, so no progress is sent and
			// any byte count counts as complete.
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = OmniStorage.getPublicFileOutputStream(dir, file.getName(), this);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// The 100L makes the product a long; as an int, count*100 would overflow past
					// about 21 MB. Example: with length 300000, the first 8192 bytes give
					// 819200/300000 = 2, which differs from -1, so 2% is reported.
					if (length > 0 && count * 100L / length != percent) {
						percent = (int) (count * 100L / length);
						progress(count, percent, items, screenNum, position, true);
					}
				}
			} finally {
				// Both streams are closed even when a read throws, and the exception still reaches
				// the catch below.
				in.close();
				out.close();
			}
			// A server that declares 300000 bytes but closes after 100000 leaves count short, so
			// the transfer is not complete unless an IOException already ended it.
			complete = length < 0 || count == length;
			if (complete) {
				getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE).edit()
						.putString("downloadVideoPath", dir.getAbsolutePath()).apply();
			}
		} catch (IOException e) {
			// complete stays false: the failure is reported below.
		}
		final File saved = file;
		if (complete) {
			post(new Runnable() {
				public void run() {
					mListener.videoDownloadSuccess(saved, items, screenNum, position);
				}
			});
		} else {
			// A partial file would count as downloaded, so it goes.
			if (file != null)
				file.delete();
			// A last progress call with downloading false reports how far the transfer got. max
			// turns the -1 of an unknown length into 0.
			if (count > 0)
				progress(count, Math.max(percent, 0), items, screenNum, position, false);
			post(new Runnable() {
				public void run() {
					mListener.videoDownloadFailure(items, screenNum, position);
				}
			});
		}
		// The Handler runs posts in order, so finish always arrives after the success or failure
		// message.
		post(new Runnable() {
			public void run() {
				mListener.videoDownloadFinish();
			}
		});
	}

	private void progress(final int count, final int percent, final ArrayList<DataItem> items,
			final int screenNum, final int position, final boolean downloading) {
		post(new Runnable() {
			public void run() {
				mListener.getDownloadProgressInfo(count, percent, items, screenNum, position,
						downloading);
			}
		});
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}
}
