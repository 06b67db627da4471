/*
 * Fetches the joined events on a worker thread. On the UI thread, onPostExecute rebuilds the two
 * shared static lists from scratch and then calls montaListaProvas. Both lists are cleared first,
 * so after a failed fetch they are empty rather than stale.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.fragment.ProvaFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.Eventos;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the events the user joined and splits them into today's (eventoHoje) and past ones
 * (eventosProva) for ProvaFragment. Future events are left out.
 */
public class Prova extends AsyncTask<String, Integer, Long> implements Strings {

    String url;
    String euAtletaId;
    List<Eventos> eventos = new ArrayList<Eventos>();

    public Prova(String url, String euAtletaId) {
        this.url = url;
        this.euAtletaId = euAtletaId;
    }

    @Override
    protected Long doInBackground(String... params) {

        try {
            eventos = Perfil.readList(url, euAtletaId, "events", Eventos.class);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        CategoryLists.eventoHoje.clear();
        CategoryLists.eventosProva.clear();

        // Event dates are "yyyy-MM-ddTHH:mm"; the day part compares as text.
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // hoje is formatted in the device's default time zone, so the split follows the local day.
        for (Eventos evento : eventos) {
            // The text before the first "T" is the day; a value without "T" is taken whole.
            String dia = evento.getDataEvento().split("T")[0];
            if (dia.equals(hoje)) {
                CategoryLists.eventoHoje.add(evento);
            } else if (dia.compareTo(hoje) < 0) {
                CategoryLists.eventosProva.add(evento);
            }
        }

        // Also runs after a failed fetch, so the progress dialog is always closed.
        ProvaFragment.montaListaProvas();

        super.onPostExecute(result);
    }

}
