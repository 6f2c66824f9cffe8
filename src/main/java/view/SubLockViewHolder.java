/*
 * Inflates a lock overlay whose text shows how many days remain, built from HTML-formatted
 * resource strings, and exposes the root view for a parent to add.
 */
package view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.collection.R;

public class SubLockViewHolder {
	public View view;
	private ImageView ivLock;
	private TextView tvLockday;

	public SubLockViewHolder(Context context, int day) {
		view = View.inflate(context, R.layout.sublockview, null);
		ivLock = (ImageView) view.findViewById(R.id.iv_lockview_lock);
		tvLockday = (TextView) view.findViewById(R.id.tv_lockview_lockday);
		tvLockday.setText(Html.fromHtml(context.getResources().getString(
				R.string.msg10)
				+ day
				+ context.getResources().getString(R.string.msg11)));
		// A count of 0 or less replaces the countdown with a separate message.
		if (day <= 0) {
			tvLockday.setText(Html.fromHtml(context.getResources().getString(
					R.string.msg12)));
		}
	}

	/**
	 * Sets plain text without HTML parsing, replacing either message.
	 */
	public void setText(String text) {
		tvLockday.setText(text);
	}

}
