package com.nordaza.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.SdkUtils;
import com.nordaza.VideoViewClickListener;
import com.nordaza.SetJsDataTask;
import com.nordaza.DeepLinkTask;
import com.nordaza.DisplayModeTask;
import com.nordaza.JsBridge;

public class VideoWebView extends WebView {
	/**
	 * Created in setup, which the constructor calls last, so it is non-null once construction
	 * ends.
	 */
	private JsBridge jsBridge = null;
	/**
	 * Gates setVideoDisplayMode: calls made before the first onPageFinished are dropped, not
	 * queued.
	 */
	private boolean pageLoaded = false;
	private String deepLink = "";
	/**
	 * Bound to the main looper, so posted tasks run on the UI thread, where WebView calls belong.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public VideoWebView(Context context, VideoViewClickListener listener) {
		super(context);

		WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		setHorizontalScrollbarOverlay(false);
		setHorizontalScrollBarEnabled(false); // webview水平滚动条
		setVerticalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false); // webview垂直滚动条
		setBackgroundColor(Color.TRANSPARENT); // 透明背景
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Runs after the settings, so the client and bridge are in place before any load.
		setup(listener);
	}

	public static JsBridge getJsBridge(VideoWebView videoWebView) {
		return videoWebView.jsBridge;
	}

	protected void setup(VideoViewClickListener listener) {
		jsBridge = new JsBridge(this);
		jsBridge.listener = listener;
		setWebViewClient(new VideoWebClient());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public void setDeepLink(String dpLink) {
		deepLink = dpLink;
	}

	public static String getDeepLink(VideoWebView videoWebView) {
		return videoWebView.deepLink;
	}

	final class VideoWebClient extends WebViewClient {
		private VideoWebView webView;

		@Override
		public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// True for every URL not starting with javascript:, so the WebView never navigates to
			// it itself, even when no branch matches or the listener is null.
			boolean override = true;
			SdkUtils.log("shouldOverrideUrlLoading " + Uri.decode(url));

			if (url.startsWith("javascript:")) {
				override = false;
			} else {
				JsBridge bridge = getJsBridge(this.webView);
				// Prefixes are tested with plain startsWith, so an https link is caught by the
				// http branch.
				if (url.startsWith("video://close")) {
					if (bridge.listener != null)
						bridge.listener.onWebClose();
				} else if (url.startsWith("video://replay")) {
					if (bridge.listener != null)
						bridge.listener.onWebReplay();
				} else if (url.startsWith("http")) {
					if (bridge.listener != null) {
						bridge.listener.openUrl(url);
						bridge.listener.reportClick(1);
					}
				} else if (url.startsWith("download://")) {
					// replace removes every occurrence of the prefix, and the rest of the URL is
					// passed on without decoding.
					String str = url.replace("download://", "");
					SdkUtils.log("DownloadUrl - " + str);
					if (bridge.listener != null)
						bridge.listener.startDownload(str);
				} else if (url.startsWith("open://")) {
					String str = url.replace("open://", "");
					// The text after the prefix is opened as a deep link; no click is reported for
					// this scheme.
					SdkUtils.openDeepLink(bridge.webView.getContext(), str);
				} else if (url.startsWith("market://")) {
					if (bridge.webView != null)
						SdkUtils.openMarket(bridge.webView.getContext(), url);
					if (bridge.listener != null) {
						// The market and dplink branches report a click with null, while the http
						// branch reports it with 1.
						bridge.listener.reportClick(null);
					}
				} else if (url.startsWith("dplink://")) {
					// The URL is decoded before the prefix is stripped, so escaped characters in
					// the target are restored.
					String str = Uri.decode(url);
					str = str.replace("dplink://", "");
					SdkUtils.openDeepLink(bridge.webView.getContext(), str);
					if (bridge.listener != null) {
						bridge.listener.reportClick(null);
						bridge.listener.reportDeepLink(null);
					}
				} else if (url.startsWith("senddata://")) {
					String str = Uri.decode(url);
					str = str.replace("senddata://", "");
					if (bridge.listener != null)
						bridge.listener.sendData(str);
				}
			}
			return override;
		}

		@Override
		public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
			super.onPageStarted(webview, url, bitmap);
		}

		@Override
		public final void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			JsBridge bridge = getJsBridge(this.webView);
			// This runs for every finished page, including later navigations, so the tasks below
			// are posted again each time.
			if (bridge.listener != null) {
				bridge.listener.onPageLoaded(null);
			}
			pageLoaded = true;
			setVideoDisplayMode();
			// Posting defers these tasks until after this callback; messages posted for the same
			// time run in posting order.
			handler.post(new SetJsDataTask(this.webView));
			handler.post(new DeepLinkTask(this.webView));
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webview, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * Captures the outer view, because the webview argument that callbacks receive is a plain
		 * WebView.
		 */
		private VideoWebClient() {
			webView = VideoWebView.this;
		}
	}

	/**
	 * A missing listener or null data means no script runs. toString output is inserted raw into
	 * the script, so it must already be valid JavaScript: {"a":1} becomes
	 * javascript:Bid_M.setData({"a":1});
	 */
	public static void injectJsData(VideoWebView videoWebView) {
		JsBridge bridge = videoWebView.jsBridge;
		Object json = null;
		if (bridge.listener != null)
			json = bridge.listener.getJsData();
		if (json == null)
			return;
		String str = json.toString();
		SdkUtils.log("setJsData " + str);
		videoWebView.loadUrl("javascript:Bid_M.setData(" + str + ");");
	}

	/**
	 * Does nothing until a page has loaded; onPageFinished calls it again so the mode is applied
	 * then.
	 */
	public void setVideoDisplayMode() {
		if (pageLoaded) {
			handler.post(new DisplayModeTask(this));
		}
	}
}
