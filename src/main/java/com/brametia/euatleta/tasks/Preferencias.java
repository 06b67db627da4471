/*
 * Runs after login. The "prefs" array is fetched on a worker thread; then onPostExecute, on the UI
 * thread, sorts each entry by its type key and writes any match onto the catalogue items in
 * CategoryLists before navigation. Unlike Esportes and Materias, nothing is reset to "" first and
 * no fragment list is filled, so items without a preference keep the weight they already had.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.activity.GloboLoginActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.MyPrefItem;
import com.brametia.euatleta.model.MySportsItem;
import com.brametia.euatleta.model.SportsPrefItem;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the preferences of a user who just logged in and marks them on the sport and section
 * catalogue lists, then lets GloboLoginActivity move on to MainActivity.
 */
public class Preferencias extends AsyncTask<String, Integer, Long> implements Strings {

    String url;
    String euAtletaId;
    JSONArray prefsJ;

    public Preferencias(String url, String euAtletaId) {
        this.url = url;
        this.euAtletaId = euAtletaId;
    }

    @Override
    protected Long doInBackground(String... params) {

        try {
            // prefsJ stays null both when the key is missing and when an exception is thrown, and
            // either way the marking below is skipped.
            prefsJ = new JSONObject(Perfil.readJsonFromUrl(url, euAtletaId)).optJSONArray("prefs");

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        if (prefsJ != null) {
            Gson gson = new Gson();
            for (int i = 0; i < prefsJ.length(); i++) {
                JSONObject pref = prefsJ.optJSONObject(i);
                // Entries of any other type are skipped; "sports" entries are parsed as
                // MySportsItem so their range comes along.
                if (pref.optString("type").equals("sports")) {
                    MySportsItem sport = gson.fromJson(pref.toString(), MySportsItem.class);
                    for (SportsPrefItem item : CategoryLists.catsSports) {
                        // An entry matches a catalogue item when its preference_id equals the
                        // item's _id.
                        if (item.getId().equals(sport.getPreferenceId())) {
                            item.setWeight(sport.getWeight());
                            item.setObjId(sport.getId());
                            item.setRange(sport.getRange());
                        }
                    }
                } else if (pref.optString("type").equals("section")) {
                    // Sections are parsed as MyPrefItem, which has no range.
                    MyPrefItem assunto = gson.fromJson(pref.toString(), MyPrefItem.class);
                    for (AssuntoPrefItem item : CategoryLists.catsMaterias) {
                        if (item.getId().equals(assunto.getPreferenceId())) {
                            item.setWeight(assunto.getWeight());
                            item.setObjId(assunto.getId());
                        }
                    }
                }
            }
        }

        // Navigation goes on even when the fetch failed.
        GloboLoginActivity.asyncHandler();

        super.onPostExecute(result);
    }

}
