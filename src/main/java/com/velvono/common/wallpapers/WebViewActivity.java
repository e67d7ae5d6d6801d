/*
 * Shows a web page inside the app: onCreate builds a WebView that fills the activity and loads the
 * URL from the URL extra. ViewInWebBrowser instead hands a URL to whatever app handles
 * ACTION_VIEW.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
	public static final String URL = "url";

	public static void ViewInWebBrowser(Context ctx, String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// A plain WebViewClient keeps link taps inside this WebView instead of passing them to an
		// outside browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra(URL));
	}
}
