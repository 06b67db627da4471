/*
 * Shows a splash screen for three seconds, then opens MainActivity when both GLBID and
 * euatleta_hash are stored, or LoginActivity otherwise. Meanwhile, at most once per calendar day,
 * it downloads the server's prefs list and stores the entries typed section or sports through SQL.
 * The routing timer does not wait for that download, so the next screen can open before the
 * entries are stored.
 */
package com.brametia.euatleta.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Data;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Categoria;
import com.brametia.euatleta.util.SQL;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.fabric.sdk.android.Fabric;

import org.apache.http.Header;
import org.joda.time.DateTime;

public class SplashActivity extends Activity implements Strings {

    // Splash screen timer
    private static final long SPLASH_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final SharedPreferences settings = getSharedPreferences("euAtletaSharedPreferences", MODE_PRIVATE);

        setContentView(R.layout.activity_splash);
        // A refresh is needed when the last download never succeeded or did not happen on today's
        // date. A missing prefsTime reads as epoch 0, but a missing prefsSaved already forces the
        // refresh.
        if (!settings.getBoolean("prefsSaved", false)
                || !Data.isSameDay(new DateTime(settings.getLong("prefsTime", 0)), new DateTime())) {
            SQL.createPrefsTable(this);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("X-Origin", "android");
            client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
            client.get("http://api.sportsapp.example/prefs/", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    JsonParser parser = new JsonParser();

                    JsonObject json = (JsonObject) parser.parse(response);

                    JsonArray itens = json.getAsJsonArray("prefs");


                    Log.d("", "prefs = " + itens);

                    Gson gson = new Gson();


                    // Each item is parsed on its own, so a bad entry is logged and skipped without
                    // losing the rest. Types other than section and sports are ignored. Each
                    // stored row keeps the item's id, its type and its full JSON text.
                    for (int i = 0; i < itens.size(); i++) {
                        try {
                            Categoria item = gson.fromJson(itens.get(i), Categoria.class);
                            if (item.getType().equals("section"))
                                SQL.insertPrefs(SplashActivity.this, item.getId(), "section", itens.get(i).toString());
                            else if (item.getType().equals("sports"))
                                SQL.insertPrefs(SplashActivity.this, item.getId(), "sports", itens.get(i).toString());

                        } catch (Exception e) {
                            Log.d("JSON", e.getMessage());
                        }
                    }

                    // Recording success together with the current time means the next refresh
                    // waits until a later day.
                    Util.setSharedPreference(SplashActivity.this, "prefsSaved", true);
                    Util.setSharedPreference(SplashActivity.this, "prefsTime", new DateTime().getMillis());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Clearing the flag makes the next launch retry regardless of the date.
                    Util.setSharedPreference(SplashActivity.this, "prefsSaved", false);
                    super.onFailure(statusCode, headers, responseBody, error);
                }
            });
        }

        // Routing happens SPLASH_TIME_OUT milliseconds after onCreate, whether or not the prefs
        // request has finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the login or main activity
                Class clazz = LoginActivity.class;

                // Both values must be non-empty. Missing keys read as empty strings and send the
                // user to login.
                if (!settings.getString("GLBID", "").equals("") && !settings.getString("euatleta_hash", "").equals(""))
                    clazz = MainActivity.class;
                Intent i = new Intent(SplashActivity.this, clazz);
                startActivity(i);


                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Left empty, so the back key is ignored while the splash is shown.
     */
    @Override
    public void onBackPressed() {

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
