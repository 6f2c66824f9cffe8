package view;

import android.content.Context;

import com.lanbezo.collection.R;

/**
 * Shows the shop page in a dialog.
 */
public class BuyDialog extends HtmlDialog {

	public BuyDialog(Context context, int theme, String url) {
		super(context, theme, url, R.layout.buydialog);
	}
}
