/*
 * Shows a web page whose address arrives in the "url" intent extra, under a custom action bar
 * whose title closes the screen. A progress dialog shared through the pd field opens when a page
 * starts loading and is dismissed once load progress passes 80. If the extra is missing or empty,
 * a non-cancelable alert appears instead, and its button finishes the activity. onResume and
 * onPause report foreground and background changes to comScore.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Util;

@SuppressLint("SetJavaScriptEnabled")
public class MaisInfoActivity extends Activity {

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		actionbar.setIcon(android.R.color.transparent);
		// The parent of the system home icon is hidden so that only the custom view inflated below
		// shows in the action bar.
		final View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		
		final View v = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ab_noticia_interna_custom, null);

		v.findViewById(R.id.ivIcone).setVisibility(View.GONE);
		TextView tvTitulo = (TextView) v.findViewById(R.id.textView1);
		tvTitulo.setText("Mais Informações")	;	
		

		// Tapping the title acts as a back action and closes the screen.
		tvTitulo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		v.findViewById(R.id.relativeLayout1).setBackgroundColor(Color.parseColor("#ff6600"));

		v.findViewById(R.id.ivShareIcon).setVisibility(View.GONE);
		actionbar.setCustomView(v);
		

		setContentView(R.layout.activity_mais_info);
		WebView  webview  =  (WebView)  findViewById(R.id.webView); 
		webview.getSettings().setJavaScriptEnabled(true); 
		// The dialog is a field rather than a local so that onDestroy can dismiss it as well as
		// the two WebView callbacks.
		pd = new ProgressDialog(this);   
		pd.setMessage("carregando..."); 
		
		webview. setWebViewClient(  new  WebViewClient(  ) {
			public  void  onPageStarted(  WebView  view,  String  url,  android.graphics.Bitmap favicon  )  { 
				pd.show();
				super.onPageStarted(view, url, favicon);
			} 
		} 
				); 

		webview. setWebChromeClient(new  WebChromeClient() {
			public void onProgressChanged(  WebView  view,  int  newProgress  ) {
				// Progress runs from 0 to 100, so every update from 81 upward calls dismiss, which
				// can happen several times in one load.
				if (newProgress > 80)		
				pd.dismiss();	
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// The emptiness check uses the normalized value, while the raw extra is what gets loaded
		// once the check has passed.
		String url = Util.nullToEmpty(getIntent().getStringExtra("url"));
		if(!url.isEmpty()){
			webview.loadUrl(getIntent().getStringExtra("url"));
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The alert cannot be cancelled, so its OK button, which finishes the activity, is the
			// only way out of it.
			builder.setMessage("Ocorreu um problema ao carregar as informações do local.")
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		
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

	@Override
	protected void onDestroy() { 
	 // The dialog is dismissed here so its window does not outlive the activity.
	 pd.dismiss(); 
	 super.onDestroy(); 
	}

}
