package view;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbezo.collection.R;

/**
 * Shows a web page, such as the help page, in a dialog.
 */
public class HtmlDialog extends Dialog {
	public WebView mWebView;

	public HtmlDialog(Context context, int theme, String url) {
		this(context, theme, url, R.layout.htmldialog);
	}

	protected HtmlDialog(Context context, int theme, String url, int layout) {
		super(context, theme);
		setContentView(layout);
		mWebView = (WebView) findViewById(R.id.html);
		// Links open inside the dialog rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
