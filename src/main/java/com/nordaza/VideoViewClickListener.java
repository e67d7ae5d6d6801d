package com.nordaza;

/**
 * Every callback the video window and its web page use to reach the controller. VideoStateListener
 * implements all of them.
 */
public interface VideoViewClickListener {
	void onVideoTouch();

	void onVideoPrepared();

	void onPlayClick();

	void onScaleClick();

	void onTextClick();

	void onDownloadClick();

	void onCloseClick();

	void onWebClose();

	void onWebReplay();

	void openUrl(String url);

	void reportClick(Integer type);

	void reportDeepLink(Object data);

	void startDownload(Object url);

	void sendData(String data);

	void onPageLoaded(Object data);

	Object getJsData();
}
