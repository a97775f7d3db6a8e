/*
 * Shows the update log page in a WebView with JavaScript enabled, and links open inside the same
 * view. Devices set to Chinese get the language query from AppUtils.getLocaleTag; all others
 * request the en page. Back first steps through the WebView history and leaves the screen only
 * when no history remains.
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

import java.util.Locale;

public class UpdateLogsActivity extends BaseActivity {

	private WebView webView;
	private Handler handler = new Handler();
	private ImageView backButton = null;
	
	private void initViews() {
		try {
			webView=findViewById(R.id.webkitWebView1);
		    webView.getSettings().setJavaScriptEnabled(true);
		    // Returning true after loadUrl keeps navigation inside this WebView instead of passing
		    // links to another app.
		    webView.setWebViewClient(new WebViewClient(){
		    	@Override
		    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    		view.loadUrl(url);
		    		return true;
		    	}
		    });
		    webView.getSettings().setJavaScriptEnabled(true);
		    webView.addJavascriptInterface(new Object() {
			}, "updateLogs");
		    
		    String localeTag = AppUtils.getLocaleTag();
		    
		    if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
		    	webView.loadUrl("http://updatelog.example/android/updateLog.html?lang=" + localeTag);
		    else
		    	webView.loadUrl("http://updatelog.example/android/updateLog.html?lang=en");
		    	
		    backButton = findViewById(R.id.log_back);
		    backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UpdateLogsActivity.this.finish();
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
			setContentView(R.layout.update_logs);
			
			initViews();
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back is consumed while the page has history. Once it has none, the key goes to the
			// default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()){   
		         webView.goBack();   
		         return true;   
		     }   
        } catch (Exception e) {
    		e.printStackTrace();
        }

		return super.onKeyDown(keyCode, event);
	}
	
}
