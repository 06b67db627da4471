/*
 * Signs the user out by loading the portal's logout page in a JavaScript-enabled WebView. The
 * activity closes itself as soon as a page load starts at the portal home address.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;

@SuppressLint("SetJavaScriptEnabled")
public class LogoutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		setContentView(R.layout.activity_logout);
		WebView web = (WebView) findViewById(R.id.webViewLogout);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl("https://login.portal.example/logout");
		
		// Each page start is checked against the fixed home prefix; a matching URL ends the
		// activity, while any other page keeps loading in place inside the WebView.
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				String finUrl = "http://www.portal.example/";
		
				if (url.startsWith(finUrl)) {
					Log.d("CLOSE","CLOSE");
					LogoutActivity.this.finish();
				}
				super.onPageStarted(view, url, favicon);
			}

		});
		
		super.onCreate(savedInstanceState);

	}
	
	@Override
    protected void onResume() {
      comScore.onEnterForeground();
      super.onResume();
    }

	@Override
	protected void onPause() {
		comScore.onExitForeground();
		super.onPause();
	}
}
