/*
 * Fetches the user's sports preferences on a worker thread, then on the UI thread joins them with
 * the catalogue in CategoryLists.catsSports by matching each catalogue id against preferenceId. An
 * empty catsSports adds nothing to listDataHeader. myPrefs and listDataHeader are only appended to
 * here, and atualizaSports runs once both are filled.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.fragment.EsportesFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.MySportsItem;
import com.brametia.euatleta.model.SportsPrefItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the user's sports preferences, execute(url, euAtletaId). EsportesFragment gets every
 * catalogue sport in listDataHeader, the chosen ones carrying the user's weight, id and range, and
 * the preferences themselves in myPrefs.
 */
public class Esportes extends AsyncTask<String, Integer, Long> implements Strings {

    List<MySportsItem> prefs = new ArrayList<MySportsItem>();

    @Override
    protected Long doInBackground(String... params) {

        try {
            // params[0] is the URL and params[1] the user id header. On failure prefs stays the
            // empty list, so every sport is then listed unchecked.
            prefs = Perfil.readList(params[0], params[1], "prefs", MySportsItem.class);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        EsportesFragment.myPrefs.addAll(prefs);

        // Every catalogue item is listed; those the user chose get the preference's weight and
        // id, the others an empty weight (unchecked).
        for (SportsPrefItem item : CategoryLists.catsSports) {
            item.setWeight("");
            for (MySportsItem pref : prefs) {
                // Every preference is checked, so when two point to the same sport the later one's
                // values are kept.
                if (item.getId().equals(pref.getPreferenceId())) {
                    item.setWeight(pref.getWeight());
                    item.setObjId(pref.getId());
                    item.setRange(pref.getRange());
                }
            }
            EsportesFragment.listDataHeader.add(item);
        }

        EsportesFragment.atualizaSports();

        super.onPostExecute(result);
    }

}
