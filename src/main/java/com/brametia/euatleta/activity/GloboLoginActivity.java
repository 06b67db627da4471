/*
 * Logs in through a WebView, then loads preferences before moving on. The page and cookie flow
 * matches the sign-up screen: a site page start that carries GLBID stops loading, stores GLBID and
 * EUATLETAID, and posts GLBID to the login API. A JSON reply saves euatleta_hash and starts a
 * Preferencias task with the prefs URL and that hash. The static asyncHandler uses act to clear
 * show_config_card, open MainActivity and close the screen. A failed post lets the user try again.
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
import com.brametia.euatleta.tasks.Preferencias;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GloboLoginActivity extends Activity implements Strings {

	WebView web;

	String cookies = "";

	/**
	 * Set in onCreate so the static asyncHandler can reach the screen; it always points to the
	 * instance created most recently.
	 */
	static Activity act;
	boolean callPrefs = true;
	private ProgressDialog pd;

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

		web.loadUrl("https://login.portal.example/login/3762");
		pd.show();

		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress >= 90) {
					pd.dismiss();
				}
				super.onProgressChanged(view, progress);
			}

		});

		web.setWebViewClient(new WebViewClient() {

			// Logs every navigation and loads it in this WebView, so the user stays inside the
			// app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("LOGIN", "Nova URL: " + url);
				view.loadUrl(url);
				return false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageStarted(final WebView view, String url, Bitmap favicon) {
				// Only pages under this site prefix are checked; a null cookie string from
				// CookieManager becomes empty.
				if (Uri.parse(url).toString().startsWith("http://site.portal.example/")) {

					cookies = Util.nullToEmpty(CookieManager.getInstance().getCookie(url));
					// callPrefs lets one login request go out at a time; the failure handler lets
					// the next return through.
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
										Util.setSharedPreference(getApplicationContext(), "euatleta_hash", json.getString("euatleta_hash"));

										Log.d("LOGIN", "Chamada Preferencias");
										String url = "https://api.portal.example/me/prefs";
										// The hash is read back through the static act right after
										// being written here, then passed to the task together
										// with the prefs URL.
										Preferencias preferencias = new Preferencias(url, Util.getSharedPreference(GloboLoginActivity.act, "euatleta_hash"));

										// The task runs on its own; this handler does not leave
										// the screen, and moving to MainActivity happens in
										// asyncHandler.
										preferencias.execute();

									} catch (JSONException e) {
										Log.d("RESPONSE LOGIN",e.getMessage());
										e.printStackTrace();
									}

	    						}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Log.d("LOGIN FAILURE",String.valueOf(statusCode));
									// On failure the login page is loaded again, so the user stays
									// on the form and may try again.
									callPrefs = true;
									view.loadUrl("https://login.portal.example/login/3762");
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
	 * Static, so code without an instance can end the login; act must already be set by onCreate,
	 * or the first call throws. It clears show_config_card, opens MainActivity and finishes act.
	 */
	public static void asyncHandler() {

		Util.setSharedPreference(act, "show_config_card", false);

		Intent i =
		new Intent(act, MainActivity.class);
		act.startActivity(i);
		act.finish();
	}

	/**
	 * Returns the value after the first '=' of the first trimmed pair starting with name, e.g.
	 * "GLBID=abc; EUATLETAID=h" gives "abc" for GLBID; with no match it returns an empty string.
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
        Intent i = new Intent (GloboLoginActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
		super.onBackPressed();
	}
}
