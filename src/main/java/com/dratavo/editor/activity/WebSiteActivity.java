/*
 * Full-screen web page screen. The intent from createIntent carries the URL, an optional action
 * bar title and an optional icon. onCreate reads these, sets up a custom action bar and a
 * JavaScript-enabled WebView, clears cookies and loads the page. mailto links go to an email app,
 * pop-up windows open in child WebViews layered over the main one, and file inputs launch a picker
 * whose result returns through onActivityResult into the pending callback.
 */
package com.dratavo.editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.bottommenu.DeviceUtils;

import com.dratavo.norvezo.R;

public class WebSiteActivity extends AppCompatActivity {

	/**
	 * -1 means no icon was given, so setupActionBar keeps the layout's default close image.
	 */
	private int iconResId = -1;
	private WebView webView;
	protected String title;

	/**
	 * Pending file-chooser callback from the page; at most one is held, and it is cleared once
	 * answered.
	 */
	private ValueCallback filePathCallback;

	public static Intent createIntent(Context context, String pageUrl, String title, int iconResource) {
		Intent intent = DeviceUtils.createIntent(context, WebSiteActivity.class);
		intent.putExtra("page_url", pageUrl);
		intent.putExtra("ab_title", title);
		intent.putExtra("ab_icon", iconResource);

		return intent;
	}

	private void onCloseClicked(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1111) {
			if (filePathCallback == null) return;

			// parseResult turns the picker result into the Uri array the page expects, or null
			// when the picker was canceled.
			Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
			filePathCallback.onReceiveValue(result);
		} else {
			if(requestCode != 2222) return;
			if(filePathCallback == null) return;

			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			filePathCallback.onReceiveValue(result);
		}
		filePathCallback = null;
	}

	private static boolean onWebViewTouch(View v, MotionEvent e) {
		((WebView) v).getHitTestResult();
		// Returning false leaves the event unconsumed, so the WebView still scrolls and handles
		// taps.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pageUrl;
		Intent intent = getIntent();

		// A missing URL becomes an empty string passed to loadUrl.
		pageUrl = intent.hasExtra("page_url") ? intent.getStringExtra("page_url") : "";

		if (intent.hasExtra("ab_title")) {
			title = intent.getStringExtra("ab_title");
			// Finishes when the activity was started from the launcher on top of an existing task;
			// this check runs only when a title extra is present.
			if (!isTaskRoot()
					&& intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(intent.getAction())) {
				finish();
				return;
			}
		}
		if (intent.hasExtra("ab_icon")) {
			iconResId = intent.getIntExtra("ab_icon", -1);
		}
		// The title and icon are read first because setupActionBar uses them.
		setContentView(R.layout.activity_web);
		setupActionBar();
		webView = findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		// Appends a device tag, e.g. "<default UA>_dratavo_android_tab" on large screens,
		// "_phone" otherwise.
		settings.setUserAgentString(
				settings.getUserAgentString() + "_dratavo_android_" + (getResources().getBoolean(R.bool.large_screen) ? "tab" : "phone"));
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(new ChromeClient());

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only mailto links are handled here; returning false lets the WebView load every
				// other URL itself.
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse(url));
					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(WebSiteActivity.this, R.string.error_havent_mail_app, Toast.LENGTH_SHORT).show();
					}
					return true;
				} else {
					return false;
				}
			}
		};

		webView.setWebViewClient(webViewClient);

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears every stored cookie before the first load, so the page starts without sessions
		// from earlier visits.
		cookieManager.removeAllCookie();
		webView.loadUrl(pageUrl);

		webView.setOnTouchListener((v, e) -> onWebViewTouch(v, e));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces the action bar content with a custom title layout; the close view finishes the
	 * activity and shows iconResId when one was supplied.
	 */
	public void setupActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar == null) return;
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		supportActionBar.setCustomView(R.layout.ab_x_title);
		TextView tvTitle = supportActionBar.getCustomView().findViewById(R.id.title);
		supportActionBar.getCustomView().findViewById(R.id.close).setOnClickListener(v -> onCloseClicked(v));
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if (iconResId != -1) ((ImageView) supportActionBar.getCustomView().findViewById(R.id.close)).setImageResource(iconResId);
	}


	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			// The child WebView is placed over the main one and handed to the page through the
			// WebViewTransport in resultMsg; sendToTarget completes the handoff so the new window
			// loads into the child.
			WebView childWebView = new WebView(WebSiteActivity.this);
			childWebView.getSettings().setJavaScriptEnabled(true);
			childWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			childWebView.getSettings().setSupportMultipleWindows(false);
			childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.addView(childWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(childWebView);
			resultMsg.sendToTarget();
			childWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					view.loadUrl(url);
					return false;
				}
			});
			childWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(final WebView win) {
					super.onCloseWindow(win);
					// Removes the child from the main WebView when the page closes the pop-up
					// window.
					webView.removeView(win);
				}
			});
			return true;
		}

		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// A still-pending callback is answered with null first, since the page waits for one
			// answer per request.
			if (WebSiteActivity.this.filePathCallback != null) {
				WebSiteActivity.this.filePathCallback.onReceiveValue(null);
				WebSiteActivity.this.filePathCallback = null;
			}
			WebSiteActivity.this.filePathCallback = filePathCallback;
			Intent intent = fileChooserParams.createIntent();
			// Restricts the picker to images, whatever types the page asked for.
			intent.setType("image/*");
			try {
				startActivityForResult(intent, 1111);
			} catch (ActivityNotFoundException e) {
				// Cleared on failure and false is returned, so the WebView treats the chooser as
				// not shown.
				WebSiteActivity.this.filePathCallback = null;
				Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}

	}
}
