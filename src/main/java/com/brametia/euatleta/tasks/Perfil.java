/*
 * Loads the profile on a worker thread and applies it on the UI thread. It also holds the static
 * GET helpers that the other tasks read through. The mode set at construction decides which screen
 * opens its progress dialog and which one is refreshed; any other mode value only stores the
 * profile.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.fragment.MeusDadosFragment;
import com.brametia.euatleta.fragment.PerfilFragment;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.PerfilItens;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's profile, execute(url, euAtletaId). It is stored as "userData" through
 * MainActivity.perfilHandler, then shown by the screen the mode names: "perfil" for
 * PerfilFragment, "meus_dados" for MeusDadosFragment, "" for none.
 */
public class Perfil extends AsyncTask<String, Integer, PerfilItens> implements Strings {

    String modo;

    public Perfil(String modo) {
        this.modo = modo;
    }

    @Override
    protected void onPreExecute() {
        // Both screens' handlers dismiss the dialog opened here.
        if (modo.equals("perfil")) {
            PerfilFragment.showPD();
        } else if (modo.equals("meus_dados")) {
            MeusDadosFragment.showPD();
        }
        super.onPreExecute();
    }

    @Override
    protected PerfilItens doInBackground(String... params) {

        try {
            // The profile comes wrapped as {"user": {...}}.
            JSONObject json = new JSONObject(readJsonFromUrl(params[0], params[1]));
            // A body without a "user" object makes getJSONObject throw JSONException, so the task
            // answers null just as it does on a network error.
            return new Gson().fromJson(json.getJSONObject("user").toString(), PerfilItens.class);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(PerfilItens user) {

        // On failure nothing is stored or shown.
        if (user != null) {
            MainActivity.perfilHandler(user);

            if (modo.equals("perfil")) {
                PerfilFragment.perfilHandler();
            } else if (modo.equals("meus_dados")) {
                try {
                    // mountMeusDados declares ParseException; here it is only logged, and the
                    // profile stored by the call above remains stored.
                    MeusDadosFragment.mountMeusDados();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPostExecute(user);
    }

    /** GETs url with the API headers and euAtletaId, and answers the body. The other tasks read through it. */
    public static String readJsonFromUrl(String url, String euAtletaId) throws IOException {

        // Each call builds a new DefaultHttpClient and reads the whole body into a String, so the
        // call blocks and must run off the Android main thread; the tasks here call it from
        // doInBackground.
        HttpUriRequest request = new HttpGet(url);
        request.addHeader("X-EUATLETA-ID", euAtletaId);
        request.addHeader("X-Origin", "android");
        request.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

        HttpResponse response = new DefaultHttpClient().execute(request);
        // The body is answered whatever the status code. UTF-8 applies only when the response
        // names no charset. A body that is not a JSON object makes the callers' JSONObject parse
        // throw JSONException.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /** GETs url as readJsonFromUrl does and reads each object of its array under key as type; none when key is missing. */
    public static <T> List<T> readList(String url, String euAtletaId, String key, Class<T> type) throws IOException, JSONException {

        List<T> list = new ArrayList<T>();
        // optJSONArray gives null when the key is absent or not an array, and the loop guard turns
        // that into an empty list. For example, {"events":[{...},{...}]} read with key "events"
        // yields two items.
        JSONArray array = new JSONObject(readJsonFromUrl(url, euAtletaId)).optJSONArray(key);
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is turned back into JSON text and parsed by Gson into type, so keys
            // follow that type's SerializedName annotations.
            list.add(gson.fromJson(array.get(i).toString(), type));
        }
        return list;
    }
}
