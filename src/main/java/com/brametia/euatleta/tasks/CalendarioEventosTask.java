/*
 * Loads a page of the event calendar in the background and sorts it into shared static lists.
 * doInBackground fetches a JSON object with readJsonFromUrl and turns each item of its "entries"
 * array into a month model with Gson. Every month goes into CategoryLists.calendarioEventos, and
 * its events go into meusEventos or eventos. The code reads the static page, mesSelecao and ano
 * fields of CalendarioEventos, so those must be set before execute. Afterwards onPostExecute calls
 * CalendarioEventos.montaEventos on the UI thread to redraw from the lists, also after a caught
 * read or parse failure.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;

import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.model.CalendarioEventosModel;
import com.brametia.euatleta.model.Eventos;
import com.google.gson.Gson;
import com.litesuits.android.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarioEventosTask extends AsyncTask<String, Integer, Long> implements Strings{

    /**
     * Sent as the X-EUATLETA-ID header, while url is the address fetched; the two-argument
     * constructor sets both.
     */
    String euAtletaId;
    String url;

    public CalendarioEventosTask() {

    }

    public CalendarioEventosTask(String url, String euAtletaId) {
        this.url = url;
        this.euAtletaId = euAtletaId;
    }

    /**
     * The execute arguments in params are ignored, and the request uses the url and euAtletaId
     * fields. Returns null in every path, so onPostExecute always gets a null result.
     */
    @Override
    protected Long doInBackground(String... params) {

        try {
            // A failed read or parse throws, and then the lists are left as they were.
            JSONObject json = readJsonFromUrl(url, euAtletaId);

            if(json != null) {
                JSONArray eventosJ = json.optJSONArray("entries");

                Gson gson = new Gson();


                if (eventosJ != null ) {

                    // Page 0 starts a fresh load, so all three lists are emptied first; any later
                    // page appends to what earlier pages added.
                    if(CalendarioEventos.page == 0){
                        CategoryLists.calendarioEventos.clear();
                        CategoryLists.meusEventos.clear();
                        CategoryLists.eventos.clear();
                    }


                    for(int i = 0; i < eventosJ.length(); i++){
                        // Every month is added here whatever month is selected; only the two event
                        // lists below are filtered.
                        CalendarioEventosModel mes = gson.fromJson(eventosJ.get(i).toString(), CalendarioEventosModel.class);
                        Log.d("", "item = " + mes);
                        CategoryLists.calendarioEventos.add(mes);

                        for(int j = 0 ; j<mes.getEventos().size(); j++) {

                            // A mesSelecao of 0 means no month filter, so each event is split by
                            // isParticipante alone.
                            if (CalendarioEventos.mesSelecao == 0) {
                                if (mes.getEventos().get(j).isParticipante()) {
                                    CategoryLists.meusEventos.add(mes.getEventos().get(j));
                                } else {
                                    CategoryLists.eventos.add(mes.getEventos().get(j));
                                }
                            }else{
                                // The key is ano, a dash and mesSelecao as a plain number, so
                                // month 3 gives "-3" and only a getData of exactly that form
                                // matches, with no zero padding.
                                if(mes.getData().equals(CalendarioEventos.ano + "-" + CalendarioEventos.mesSelecao)){
                                    if (mes.getEventos().get(j).isParticipante()) {
                                        CategoryLists.meusEventos.add(mes.getEventos().get(j));
                                    } else {
                                        CategoryLists.eventos.add(mes.getEventos().get(j));
                                    }
                                }
                            }
                        }
                    }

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


        CalendarioEventos.montaEventos();

        super.onPostExecute(result);
    };

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * Sends the user id, origin and API version headers and asks for gzip; a body the server sends
     * uncompressed is read as well. A body that is not a JSON object throws JSONException.
     */
    public JSONObject readJsonFromUrl(String url, String euAtletaId) throws IOException, JSONException {

        HttpUriRequest request = new HttpGet(url);
        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("X-EUATLETA-ID", euAtletaId);

        request.addHeader("X-Origin", "android");
        request.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");


        // A new client is made per call, and its connection manager is shut down once the body is
        // read.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(request);

        InputStream instream = response.getEntity().getContent();

        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        JSONObject json = null;
        // A body that is not gzip-encoded is read as it comes.
        InputStream body = (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) ? new GZIPInputStream(instream) : instream;
        BufferedReader rd = new BufferedReader(new InputStreamReader(body));
        String jsonText = readAll(rd);
        rd.close();
        httpClient.getConnectionManager().shutdown();
        // the JSON body follows the first "</div>" when one is present
        if(jsonText.contains("</div>")){
            // With several "</div>" markers only the text between the first and second is parsed;
            // for "<div>x</div>{...}", partes[1] is "{...}".
            String[] partes = jsonText.split("</div>");
            json = new JSONObject(partes[1]);
        }else{
            json = new JSONObject(jsonText);
        }

        return json;
    }
    /**
     * Joins the lines with no separator; in JSON, line breaks only sit between tokens, so the
     * parse is unaffected.
     */
    private String readAll(BufferedReader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }




}
