/*
 * Shows a frequently-asked-questions web page in a WebView with JavaScript enabled and keeps link
 * clicks inside that view. The back key steps back through the page history before it leaves the
 * screen.
 */
package com.brareno.watch.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pridanor.together.commons.AppUtils;

/**
 * 常见问题页面
 *
 */
public class FAQ extends BaseActivity  {

	private WebView webView;
	private Handler handler = new Handler();
	private ImageView backImage = null;
	
	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		try {
			webView = findViewById(R.id.webkitWebView1);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in the same view and returning true keeps navigation inside
					// the app.
					view.loadUrl(url);
					return true;
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes an object with no methods to page scripts under the name faq.
			webView.addJavascriptInterface(new Object()
	               {
	               }, "faq");
			
			AppUtils.getLocaleTag();
			String url = "http://appstore.watchvendor.example/search/faq.jsp";
			webView.loadUrl(url);
			
			backImage = findViewById(R.id.faq_back);
			backImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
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
			setContentView(R.layout.faq);
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{   
		boolean ret = false;
	    // Back first walks the WebView history; the default handling closes the screen only when
	    // there is no earlier page.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) 
	    {
	            webView.goBack();          //goBack()表示返回WebView的上一页面
	            ret = true;
	    }
	    else
	    {
	        ret = super.onKeyDown(keyCode, event); 
	    }
	    return ret;  
	}   
	
}
