/*
 * Shows a fixed web page in a WebView with JavaScript enabled, with a back button that finishes
 * the activity. Every link opens inside the same WebView, and the hardware back key walks back
 * through its history before leaving the screen.
 */
package com.brareno.watch.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pridanor.together.commons.AppUtils;

public class ClauseAty extends BaseActivity {

	private WebView webView;
	private Handler handler = new Handler();
	private ImageView backButton = null;

	private void initWebView() {
		try {
			webView = findViewById(R.id.webkitWebView1);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				// Returning true after loadUrl keeps each clicked link inside this WebView instead
				// of handing it to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			settings.setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new Object() {
			}, "faq");
			AppUtils.getLocaleTag();
			String objUrl="http://w.vendor.example/s";
			webView.loadUrl(objUrl);
			backButton = findViewById(R.id.go_back);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClauseAty.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.clause);
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when there is an earlier page to return to; otherwise it goes
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
