/*
 * Shows a dialog whose single ImageView loads a poster PNG from a remote server through Universal
 * Image Loader, building the image file name from the path argument. Only the three-argument
 * constructor loads the layout and starts the load. The one-argument constructor sets only the
 * context.
 */
package view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanbezo.collection.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class PosterDialog extends Dialog {
    public Thread mThread;

    public Activity activity;

    public ImageView mPoster;
    public DisplayImageOptions mOptions;
    public static final int MSG_DOWNOVER = 2083;
    static final int URL_CONNECTION_TIMEOUT = 8000;
    static final int URL_CONNECTION_READ_TIMEOUT = 30000;
    Context context;

    public PosterDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public PosterDialog(final Activity activity, int theme, String path) {
        super(activity, theme);
        this.activity = activity;
        setContentView(R.layout.posterdialog);
        mPoster = (ImageView) findViewById(R.id.poster);

        // The image fades in over 800 ms, and the goumai drawable is shown when the URI is empty
        // or loading fails. Images are cached on disk but not in memory, and are decoded as
        // ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(800))
                .showImageForEmptyUri(R.drawable.goumai).showImageOnFail(R.drawable.goumai).cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // The load is asynchronous, so the dialog can be shown before the poster arrives.
        ImageLoader.getInstance().displayImage(
                "http://posters.example/collection/" + path + ".png", mPoster, mOptions);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
