/*
 * Runs sign-up inside a WebView, with JavaScript and DOM storage on and a progress dialog shown
 * until loading reaches 90%. Each page start is checked against a site prefix. When such a page
 * starts and its cookies hold GLBID, loading stops, GLBID and the EUATLETAID cookie are stored as
 * shared preferences, and GLBID is posted to the login API. A JSON reply with euatleta_hash saves
 * it, sets three card flags to true and opens MainActivity. The back button returns to
 * LoginActivity.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GloboCadastroActivity extends Activity implements Strings {

	WebView web;
	private ProgressDialog pd;

	/**
	 * Raw cookie string for the last matching URL, in the form "a=1; b=2"; getCookieByName parses
	 * it.
	 */
	String cookies = "";

	static Activity act;
	/**
	 * Cleared the first time GLBID is found, so later page starts on the site do not post again;
	 * nothing in this class sets it back to true.
	 */
	boolean callPrefs = true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_globo_login);

		pd = new ProgressDialog(this);
		pd.setMessage("carregando...");

		act = this;
		web = (WebView) findViewById(R.id.webViewLogin);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);

		web.loadUrl("https://login.portal.example/cadastro/3762");
		pd.show();

		web.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				// Dismissed from 90% on, and called again on later progress updates; calls made
				// after the dialog is hidden have no effect.
				if (progress >= 90) {
					pd.dismiss();
				}
				super.onProgressChanged(view, progress);
			}

		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("LOGIN", "Nova URL: " + url);

				// Returning false lets the WebView load each new URL itself; this override only
				// logs it.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only pages under this site prefix are checked; a null cookie string from
				// CookieManager becomes empty.
				if (Uri.parse(url).toString().startsWith("http://site.portal.example/")) {

					cookies = Util.nullToEmpty(CookieManager.getInstance().getCookie(url));
					if (!getCookieByName("GLBID").isEmpty() && callPrefs) {
						Log.d("LOGIN", "Nova URL cookie existe: " + url);
						callPrefs = false;
						// Stops the site page so the login post below takes over.
						web.stopLoading();

						Util.setSharedPreference(view.getContext(), "GLBID", getCookieByName("GLBID"));
						Util.setSharedPreference(view.getContext(), "euatleta_hash", getCookieByName("EUATLETAID"));

						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						SharedPreferences prefs = getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);
						// The posted GLBID is read back from this preferences file right after
						// Util.setSharedPreference stored it, so both must use the same file for
						// the value to be non-empty.
						params.put("GLBID", prefs.getString("GLBID", ""));
						client.addHeader("X-Origin", "android");
						client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
						client.post("https://api.portal.example/login", params,
							new AsyncHttpResponseHandler() {

	    						@Override
	    						public void onSuccess(String response) {
	    							try {
										JSONObject json = new JSONObject(response);
										// The server's hash overwrites the EUATLETAID cookie value
										// stored just before the post.
										Util.setSharedPreference(getApplicationContext(), "euatleta_hash", json.getString("euatleta_hash"));

										Util.setSharedPreference(GloboCadastroActivity.this, "show_swipe_card", true);
										Util.setSharedPreference(GloboCadastroActivity.this, "show_config_card", true);
										Util.setSharedPreference(GloboCadastroActivity.this, "show_wellcome_card", true);

										final Intent i =
												new Intent(GloboCadastroActivity.this, MainActivity.class);
										startActivity(i);
										finish();

									} catch (JSONException e) {
										Log.d("RESPONSE LOGIN",e.getMessage());
										e.printStackTrace();
									}

	    						}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {

									// Only logs; because callPrefs stays false, this screen makes
									// no further login post.
									Log.d("LOGIN FAILURE", String.valueOf(statusCode));
									super.onFailure(statusCode, headers, responseBody, error);
								}
    					});



					}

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

	/**
	 * Splits on ';', trims each pair and returns everything after the first '=' of the first pair
	 * that starts with name. For example, "a=1; GLBID=x=y" gives "x=y" for GLBID. When nothing
	 * matches it returns an empty string.
	 */
	private String getCookieByName(String name) {
		String[] c = cookies.split(";");
		for (int i = 0; i < c.length; i++) {
			if(c[i].trim().startsWith(name)) {
				return c[i].trim().split("=", 2)[1];
			}
		}
		return "";
	}

	@Override
	public void onBackPressed() {
        // Back goes straight to LoginActivity and closes this screen.
        Intent i = new Intent (GloboCadastroActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
		super.onBackPressed();
	}
}
