/*
 * A notice added over the player's video, built by inflating dialog_videoload into itself. The two
 * flags choose its texts: unload takes precedence, and with neither flag the inflated texts stay.
 * Only the main button in unload mode starts anything, through
 * DownloadVideoUtils.isDownloadOrOpenVideo with the stored list, slot and page. Each click then
 * detaches the notice from its parent.
 */
package view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;

import java.util.ArrayList;

import javaBean.DataItem;

import utils.DownloadVideoUtils;

/**
 * A notice laid over the video. unload offers the download of item screenNum*4+position, with a
 * quit button; loaded tells that the download is done. Each button removes the notice.
 */
public class VideoDownloadDialog extends FrameLayout implements View.OnClickListener {
	private boolean mUnload;
	private ArrayList<DataItem> mItems;
	private int mPosition;
	private int mScreenNum;
	private Button mButton;

	public VideoDownloadDialog(Context context, boolean unload, boolean loaded,
			ArrayList<DataItem> items, int position, int screenNum) {
		super(context);
		mUnload = unload;
		mItems = items;
		mPosition = position;
		mScreenNum = screenNum;
		LayoutInflater.from(context).inflate(R.layout.dialog_videoload, this, true);
		TextView tishi = (TextView) findViewById(R.id.downloadvideo_tishi);
		mButton = (Button) findViewById(R.id.downloadvideo_button);
		Button quit = (Button) findViewById(R.id.downloadvideo_quit);
		mButton.setOnClickListener(this);
		quit.setOnClickListener(this);
		if (unload) {
			tishi.setText(R.string.downloadvideo_unload);
			mButton.setText(R.string.downloadvideo_unload_button);
			quit.setText(R.string.downloadvideo_unload_quit);
		} else if (loaded) {
			tishi.setText(R.string.downloadvideo_loaded);
			mButton.setText(R.string.downloadvideo_loaded_button);
			quit.setVisibility(View.GONE);
		}
		// Focusing the main button lets the remote's centre key press it at once.
		mButton.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// In loaded mode the main button only closes the notice.
		if (v == mButton && mUnload) {
			DownloadVideoUtils.getInstance(getContext()).isDownloadOrOpenVideo(mPosition,
					mScreenNum, mItems);
		}
		((ViewGroup) getParent()).removeView(this);
	}
}
