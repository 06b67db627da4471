/*
 * Makes two GETs on a worker thread, both with "" as the user id, and merges the results into one
 * list, places first and then events. The shared placesList is replaced in full in onPostExecute
 * before atualizaPontos redraws.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.fragment.LocaisFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.Places;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the places and the events of the visible map area, execute(placesUrl, eventsUrl), into
 * CategoryLists.placesList, then has LocaisFragment redraw its pins and list. Events are kept as
 * places flagged isEvent.
 */
public class Locais extends AsyncTask<String, Integer, Long> implements Strings {

    List<Places> locais = new ArrayList<Places>();

    @Override
    protected Long doInBackground(String... params) {

        try {
            // If this fetch throws, the events request is skipped and the list stays empty. If
            // only the events fetch throws, the places already read are still shown.
            locais.addAll(Perfil.readList(params[0], "", "places", Places.class));
            for (Places evento : Perfil.readList(params[1], "", "events", Places.class)) {
                evento.setIsEvent(true);
                locais.add(evento);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        // The list is shared with the places adapter, so it is only changed on the UI thread.
        CategoryLists.placesList.clear();
        CategoryLists.placesList.addAll(locais);

        LocaisFragment.atualizaPontos();

        super.onPostExecute(result);
    }

}
