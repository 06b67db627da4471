/*
 * Exchanges the stored GLBID for an euatleta_hash: it posts GLBID as a form parameter, saves the
 * euatleta_hash field of the JSON reply into shared preferences, and then finishes itself. It sets
 * no layout and finishes on success, on a reply without that field, and on failure, so it lives
 * only as long as the request.
 */
package com.brametia.euatleta.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XEuatletaIdActivity extends Activity implements Strings {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedPreferences settings = getSharedPreferences("euAtletaSharedPreferences", MODE_PRIVATE);

        // A missing GLBID is sent as an empty string, and the request is still made.
        params.put("GLBID", settings.getString("GLBID", ""));

        client.addHeader("X-Origin", "android");
        client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
        client.post("https://api.sportsapp.example/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // getString throws JSONException when the key is absent, which goes to the
                    // catch and finishes without saving anything.
                    Util.setSharedPreference(XEuatletaIdActivity.this, "euatleta_hash", json.getString("euatleta_hash"));

                    XEuatletaIdActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    XEuatletaIdActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure details are only logged. Nothing is stored, so any earlier euatleta_hash
                // is left as it was.
                Log.d("responseCode -- ", statusCode + "");
                Log.d("header -- ", headers + "");
                Log.d("byte -- ", responseBody + "");
                Log.d("throwable -- ", error + "");

                XEuatletaIdActivity.this.finish();

                super.onFailure(statusCode, headers, responseBody, error);
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Reports entering and leaving the foreground to comScore, as the other activities do.
        comScore.onEnterForeground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        super.onPause();
    }
}
