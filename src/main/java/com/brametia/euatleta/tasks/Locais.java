package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.fragment.LocaisFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.Places;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the places and the events of the visible map area, execute(placesUrl, eventsUrl), into
 * CategoryLists.placesList, then has LocaisFragment redraw its pins and list. Events are kept as
 * places flagged IsEvent.
 */
public class Locais extends AsyncTask<String, Integer, Long> implements Strings {

    List<Places> locais = new ArrayList<Places>();

    @Override
    protected Long doInBackground(String... params) {

        try {
            Gson gson = new Gson();

            JSONArray placesJ = new JSONObject(Perfil.readJsonFromUrl(params[0], "")).optJSONArray("places");
            if (placesJ != null) {
                for (int i = 0; i < placesJ.length(); i++) {
                    locais.add(gson.fromJson(placesJ.get(i).toString(), Places.class));
                }
            }

            JSONArray eventosJ = new JSONObject(Perfil.readJsonFromUrl(params[1], "")).optJSONArray("events");
            if (eventosJ != null) {
                for (int i = 0; i < eventosJ.length(); i++) {
                    Places evento = gson.fromJson(eventosJ.get(i).toString(), Places.class);
                    evento.setIsEvent(true);
                    locais.add(evento);
                }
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
