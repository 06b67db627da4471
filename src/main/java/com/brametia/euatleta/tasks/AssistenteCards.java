/*
 * Runs the suggestions request on a worker thread and applies it on the UI thread. doInBackground
 * parses the "suggestions" array and stars every card. onPostExecute then edits the shared static
 * list, re-adds the system cards when asked and finally calls asyncHandler.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.AssistenteItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Loads one page of assistant suggestions into CategoryLists.assistenteList and has
 * AssistenteFragment mount the cards. pullToRefresh is handed to asyncHandler; limpaLista replaces
 * the cards instead of appending to them; cardsSistema adds the app's own cards again.
 */
public class AssistenteCards extends AsyncTask<String, Integer, Long> implements Strings {

    String url;
    String euAtletaId;
    boolean pullToRefresh;
    boolean limpaLista;
    boolean cardsSistema;
    /**
     * Starts empty, so when the fetch throws, onPostExecute adds no server cards. With limpaLista
     * true the list then holds only the system cards, or nothing if cardsSistema is false.
     */
    List<AssistenteItem> itens = new ArrayList<AssistenteItem>();

    /**
     * A refresh: the list is rebuilt with the app's own cards.
     */
    public AssistenteCards(String url, String euAtletaId, boolean pullToRefresh) {
        this(url, euAtletaId, pullToRefresh, true, true);
    }

    public AssistenteCards(String url, String euAtletaId, boolean pullToRefresh, boolean limpaLista, boolean cardsSistema) {
        this.url = url;
        this.euAtletaId = euAtletaId;
        this.pullToRefresh = pullToRefresh;
        this.limpaLista = limpaLista;
        this.cardsSistema = cardsSistema;
    }

    @Override
    protected Long doInBackground(String... params) {

        try {
            itens = Perfil.readList(url, euAtletaId, "suggestions", AssistenteItem.class);
            for (AssistenteItem item : itens) {
                // The card title is shown only together with an icon.
                item.setIcone(R.drawable.ic_star);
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

        // Cleared here rather than in doInBackground so the static list is only touched on the UI
        // thread.
        if (limpaLista) {
            CategoryLists.assistenteList.clear();
        }
        CategoryLists.assistenteList.addAll(itens);

        if (cardsSistema) {
            AssistenteFragment.createSystemCards();
        }
        // Called last, after the system cards are in, so the handler works on the finished list.
        AssistenteFragment.asyncHandler(pullToRefresh);

        super.onPostExecute(result);
    }

}
