/*
 * Follows the same flow as Esportes, for news sections. The "prefs" array is fetched on a worker
 * thread; then, on the UI thread, each section in CategoryLists.catsMaterias is unchecked and
 * marked again when a preference's preferenceId equals its id. Sections carry no range, so only
 * weight and objId are copied, and both fragment lists are only appended to here.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.fragment.MateriasFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.MyPrefItem;
import com.brametia.euatleta.model.AssuntoPrefItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the user's news-section preferences, execute(url, euAtletaId). MateriasFragment gets every
 * catalogue section in listDataHeader, the chosen ones carrying the user's weight and id, and the
 * preferences themselves in myPrefs.
 */
public class Materias extends AsyncTask<String, Integer, Long> implements Strings {

    List<MyPrefItem> prefs = new ArrayList<MyPrefItem>();

    @Override
    protected Long doInBackground(String... params) {

        try {
            // params[0] is the URL and params[1] the user id. A failed fetch leaves prefs empty,
            // so every section is listed unchecked.
            prefs = Perfil.readList(params[0], params[1], "prefs", MyPrefItem.class);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        MateriasFragment.myPrefs.addAll(prefs);

        // Every catalogue item is listed; those the user chose get the preference's weight and
        // id, the others an empty weight (unchecked).
        for (AssuntoPrefItem item : CategoryLists.catsMaterias) {
            item.setWeight("");
            for (MyPrefItem pref : prefs) {
                // When several preferences point to one section, the last one in the array wins.
                if (item.getId().equals(pref.getPreferenceId())) {
                    item.setWeight(pref.getWeight());
                    item.setObjId(pref.getId());
                }
            }
            MateriasFragment.listDataHeader.add(item);
        }

        MateriasFragment.atualizaPrefs();

        super.onPostExecute(result);
    }

}
