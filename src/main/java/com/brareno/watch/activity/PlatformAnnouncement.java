/*
 * Shows a web page whose URL and title come from intent extras, with a progress bar that follows
 * page loading. The "type" extra (1 or 2, per the comments) controls the back icon, the share
 * button and the share text. onCreate reads the extras and then calls initViews, which loads the
 * page. The back key walks the web history before closing the screen.
 */
package com.brareno.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.watch.R;

import java.util.Locale;

public class PlatformAnnouncement extends BaseActivity {
	private WebView webView;
	private ImageView backView = null;
	/**
	 * onCreate overwrites this with the "url" extra before initViews loads it.
	 */
	private String url = "http://www.announcement.example";
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView shareView;
	private String shareContent;
	private String shareTitle;
	//1公告2 功能说明
	private int type;

	private void initViews(){
		titleView = findViewById(R.id.platform_announcement_webview_title);
		Intent intent = this.getIntent();
		String title = intent.getExtras().getString("platformName");
		titleView.setText(title);
		
		webView = findViewById(R.id.platfrom_announcement_webview);
		// Returning true after loadUrl keeps every followed link inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		backView = findViewById(R.id.back);

		// Type 2 hides the back icon, so the device back key or share are the remaining ways to
		// leave.
		backView.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		shareView = findViewById(R.id.share);

		// Share is shown only when the default locale language is "zh" and type is 1. Every other
		// case hides it.
		if("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			if(type == 1){
				shareView.setVisibility(View.VISIBLE);
				String shareStr = getString(R.string.share);
				shareView.setText(shareStr);
			} else{
				shareView.setVisibility(View.GONE);
			}
		} else {
			shareView.setVisibility(View.GONE);
		}
		
		shareView.setOnClickListener(new View.OnClickListener() {
			
			// The share tap closes the screen only when type is 2. Otherwise it does nothing.
			@Override
			public void onClick(View view) {
				if(type == 2){
					finish();
				}
			}
		});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platfrom_announcement);
		progressBar = findViewById(R.id.load_progress);
		Intent intent = this.getIntent();
		url = intent.getExtras().getString("url");
		//公告和功能说明使用这个页面
		type = intent.getExtras().getInt("type",0);
		shareContent = getString(R.string.share_content_from_toro);
		shareTitle = getString(R.string.share_title_from_toro);
		
		// Type 1 replaces the default share strings with the "content" and "title" extras.
		if(type == 1){
			shareContent = intent.getExtras().getString("content");
			shareTitle = intent.getExtras().getString("title");
		}
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. Only when none is left does the default
		// handling close the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK &&  webView.canGoBack()) {       
			webView.goBack(); 
			return true;    
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class ProgressChromeClient extends WebChromeClient {
		   @Override
		   public void onProgressChanged(WebView view, int progress) {
			   progressBar.setProgress(progress);
		        // At 100 the bar is hidden, and any lower value shows it again, so a new
		        // navigation brings it back.
		        if(progress == 100) {
		         progressBar.setVisibility(View.GONE);
		        }else{
		         progressBar.setVisibility(View.VISIBLE);
		        }
		        super.onProgressChanged(view, progress);
		   }
	}
}
