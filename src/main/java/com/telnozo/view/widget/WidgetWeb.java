/*
 * Sets up a WebView page and keeps its progress strip in step with loading. loadUrl resets and
 * shows the strip, and the chrome client updates it and hides it at 100. onDestroy stops and
 * destroys the WebView and nulls it; after that, loadUrl does nothing.
 */
package com.telnozo.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarefen.news.view.ProgressLine;
import com.telnozo.quanzhou.R;

/**
 * A web page as a NestView: a WebView with a loading strip across its top. Links open inside
 * the same view.
 */
public class WidgetWeb extends NestView {

	private WebView mWebView;
	private ProgressLine mProgressLine;

	/**
	 * @param url a page loaded at once, or null to wait for loadUrl
	 * @param zoomable whether the page can be pinch-zoomed
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WidgetWeb(Activity activity, String url, boolean zoomable) {
		mMainView = LayoutInflater.from(activity).inflate(R.layout.widget_web, null);
		mWebView = (WebView) mMainView.findViewById(R.id.widget_web_view);
		mProgressLine = (ProgressLine) mMainView.findViewById(R.id.widget_web_progress);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(zoomable);
		settings.setBuiltInZoomControls(zoomable);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true tells the WebView the navigation is
				// handled, so it is not passed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressLine.setProgress(newProgress);
				// Any value below 100 keeps the strip showing; 100 means loaded and hides it.
				mProgressLine.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		loadUrl(url);
	}

	public void loadUrl(String url) {
		// A null url, as the constructor may pass, and a destroyed view are both ignored.
		if (mWebView != null && url != null) {
			mProgressLine.setProgress(0);
			mProgressLine.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			// The chrome client is removed first, so no progress callback reaches mProgressLine
			// during teardown.
			mWebView.setWebChromeClient(null);
			mWebView.destroy();
			mWebView = null;
		}
	}
}
