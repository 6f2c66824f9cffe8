/*
 * A dialog that shows one poster image for a collection. The two-argument constructor inflates the
 * layout and asks the shared ImageLoader to fetch a PNG whose file name is start_name plus ".png".
 * The image is loaded asynchronously into mPoster and fades in. The one-argument constructor only
 * stores the context and loads nothing.
 */
package com.lanbezo.collection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class PosterDialog extends Dialog {
	public Activity activity;

	public ImageView mPoster;
	public DisplayImageOptions mOptions;

	static final int URL_CONNECTION_READ_TIMEOUT = 30000;
	static final int URL_CONNECTION_TIMEOUT = 8000;
	public static final int MSG_DOWNOVER = 2083;
	
	public  Thread mThread; 


	Context context;

	public PosterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public PosterDialog(final Activity activity, int theme,String start_name) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.posterdialog);
		mPoster = (ImageView)findViewById(R.id.poster);
		// Fades the image in over 800 ms and shows the bundled fallback drawable when the URI is
		// empty or the load fails. Images are cached on disk but not in memory and decoded as
		// ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(800))
		.showImageForEmptyUri(R.drawable.goumai)
		.showImageOnFail(R.drawable.goumai)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		// start_name is concatenated as is, so a name "abc" requests "abc.png" under the
		// collection path, and an empty name requests ".png".
		ImageLoader.getInstance().displayImage("http://config.videoapp.example/collection/"+start_name+".png",mPoster,mOptions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
