/*
 * Builds a vertical page viewer made of a title bar, a 2dp progress strip and a WebView that fills
 * the rest. The WebView client drives the other two views: it starts and completes the strip and
 * switches the title bar's loading state. The chrome client passes on page titles and progress.
 * The title bar receives the WebView so its button can reload or stop it.
 */
package com.midaza.abc.ui.view.weblayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.FileUtils;
import com.midaza.abc.utils.ToastUtils;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebLayout extends LinearLayout {
	private WebView mWebView;

	public WebLayout(Context context){
		super(context);

		setOrientation(VERTICAL);
		mWebTitleLayout = new WebTitleLayout(context);
		addView(mWebTitleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mProgressBar = new WebProgressBar(context);
		addView(mProgressBar, LayoutParams.MATCH_PARENT, DimensionUtils.getPixelFromDp(2));

		addView(initWebView(context), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	WebView initWebView(Context context){
		mWebView = new WebView(context);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		// The cache directory is created if it is missing, before its path is passed to the
		// settings.
		File appCacheDir = new File(FileUtils.getExternalCachePath() + "/web/");
		if(!appCacheDir.exists()){
			appCacheDir.mkdirs();
		}

		mWebView.getSettings().setAppCachePath(appCacheDir.getAbsolutePath());

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebTitleLayout.setWebView(mWebView);
		return mWebView;
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			mProgressBar.onStart();
			mWebTitleLayout.setLoading(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.onComplete();
			mWebTitleLayout.setLoading(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the toast is shown, loading stops and a blank page loads. Each try
			// block swallows its exception so the later steps still run.
			ToastUtils.showToast("网页加载异常！");
			try {
				mWebView.stopLoading();
			} catch (Exception e) {}

			try {
				mWebView.loadUrl("about:blank");
			} catch (Exception e) {}

			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			mWebTitleLayout.setTitle(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values below 100 move the strip, so 40 becomes 0.4. 100 is skipped, and the bar is
			// finished by onComplete, which is called from onPageFinished.
			if (newProgress < 100) {
				mProgressBar.setProgress((float) newProgress / 100);
			}
		}
	};

	public WebTitleLayout getWebTitleLayout() {
		return mWebTitleLayout;
	}

	public WebView getWebView() {
		return mWebView;
	}

	private WebTitleLayout mWebTitleLayout;
	private WebProgressBar mProgressBar;

	public void destory(){
		mWebView.destroy();
	}
}
