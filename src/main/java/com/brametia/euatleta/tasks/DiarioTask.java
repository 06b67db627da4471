/*
 * Fetches the user's training diary in the background and hands the raw response text to
 * DiarioFragment. When a month is given, the request adds it as a date query parameter and
 * onPostExecute passes the text and the stored view to DiarioFragment.mountMonth. Without a month
 * it fetches the whole diary and calls DiarioFragment.diarioHandler. onPreExecute shows the
 * fragment's progress indicator first, and after a caught network or parse failure the response
 * stays null and is still handed on.
 */
package com.brametia.euatleta.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.brametia.euatleta.fragment.DiarioFragment;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;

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
import org.json.JSONException;

public class DiarioTask extends AsyncTask<String, Integer, Long> implements Strings{


    /**
     * Body text from the run; null until doInBackground succeeds, then read in onPostExecute on
     * the UI thread.
     */
    String response;
    String euAtletaId;
    final String url = "https://api.training-log.example/me/diary";
    String mes;
    View v;

    /**
     * The one-argument form leaves mes and v null, which selects the whole-diary path.
     */
    public DiarioTask(String euAtletaId){
        this.euAtletaId = euAtletaId;
    }

    public DiarioTask(String euAtletaId, String mes, View v){
        this.euAtletaId = euAtletaId;
        this.mes = mes;
        this.v = v;
    }

    @Override
    protected Long doInBackground(String... params) {

        try {

            String diarioUrl = "";

            // nullToEmpty makes a null mes and an empty one both mean no month; mes is appended as
            // given, without encoding.
            if(!Util.nullToEmpty(mes).isEmpty()){
                diarioUrl = url + "?date=" + mes;
            }else{
                diarioUrl = url;
            }

            response = readJsonFromUrl(diarioUrl, euAtletaId);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {

        // Same test as in doInBackground, so the handler chosen matches the URL that was
        // requested.
        if(!Util.nullToEmpty(mes).isEmpty()){
            DiarioFragment.mountMonth(v, response);
        }
        else{
            DiarioFragment.diarioHandler(response);
        }

        super.onPostExecute(result);
    };

    @Override
    protected void onPreExecute() {
        DiarioFragment.showPD();
        super.onPreExecute();
    }

    /**
     * Returns the body as text without parsing it, gzip-encoded or not.
     */
    public String readJsonFromUrl(String url, String euAtletaId) throws IOException, JSONException {

        HttpUriRequest request = new HttpGet(url);
        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("X-EUATLETA-ID", euAtletaId);

        request.addHeader("X-Origin", "android");
        request.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");


        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(request);

        InputStream instream = httpResponse.getEntity().getContent();

        Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
        String jsonText = "";
        // A body that is not gzip-encoded is read as it comes.
        InputStream body = (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) ? new GZIPInputStream(instream) : instream;
        BufferedReader rd = new BufferedReader(new InputStreamReader(body));
        jsonText = readAll(rd);
        rd.close();
        httpClient.getConnectionManager().shutdown();
        // the JSON body follows the first "</div>" when one is present
        if (jsonText.contains("</div>")) {
            String[] partes = jsonText.split("</div>");
            // Only the text between the first and second "</div>" is kept, and nothing is parsed
            // here, so text that is not JSON reaches DiarioFragment unchanged.
            jsonText = partes[1];

        }
        return jsonText;
    }





    /**
     * Lines are concatenated without separators, so line breaks in the body are lost.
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
