/*
 * Hosts the signed-in app: a four-tab action bar (assistant, diary, places, profile) over
 * fragments, plus startup network work. onCreate may forward to CalendarioEventos for a
 * notification, and it registers for push messages and posts the token on a background task. It
 * then refreshes the profile, either with the stored euatleta_hash or after trading the stored
 * GLBID for a new hash. It inflates two custom action-bar views, and each tab's TabListener swaps
 * between them and attaches its fragment. Public static fields act as state shared with other
 * classes; onResume consumes the toDiary and toAssitent flags.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.fragment.DiarioFragment;
import com.brametia.euatleta.fragment.LocaisFragment;
import com.brametia.euatleta.fragment.PerfilFragment;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.PerfilItens;
import com.brametia.euatleta.tasks.AssistenteCards;
import com.brametia.euatleta.tasks.Perfil;
import com.brametia.euatleta.util.GPSTrackerService;
import com.brametia.euatleta.util.SQL;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MainActivity extends Activity implements Strings
{
    /**
     * Indexed by ActionBar tab position, so entry order must match the addTab order in onCreate:
     * assistant 0, diary 1, places 2, profile 3. onTabUnselected restores these icons, and
     * onTabSelected takes the selected set below. Both arrays need one entry per tab, or
     * getPosition() runs past their end.
     */
    private static int[] TAB_BAR_ICONS =
            {
                    R.drawable.ic_tab_assistente,
                    R.drawable.ic_tab_diario,
                    R.drawable.ic_tab_locais,
                    R.drawable.ic_tab_perfil,
            };

    private static int[] TAB_BAR_ICONS_SELECTED =
            {
                    R.drawable.ic_tab_assistente_selected,
                    R.drawable.ic_tab_diario_selected,
                    R.drawable.ic_tab_locais_selected,
                    R.drawable.ic_tab_perfil_selected,
            };

    /**
     * Static handles to views inside the places action-bar layout vLocais, filled in onCreate;
     * because they are static, they point at the views of the most recently created instance.
     */
    public static ImageView busca, fecharBusca, menuLista;
    public static LinearLayout layoutInicial, layoutBusca;
    public static ActionBar actionbar;
    public static AutoCompleteTextView textView;
    /**
     * Suggestion list for the search box. GetPlaces replaces this field with a fresh adapter on
     * every result, so the clear() in the text watcher always acts on the latest one.
     */
    public ArrayAdapter<String> adapter;

    /**
     * Set first thing in onCreate and read by the background push-registration task and by
     * perfilHandler, so neither can run before an instance has been created.
     */
    public static Context ctx;
    public static ActionBar.Tab tabAssist, tabDiary, tabPlaces, tabProfile;
    private static View vMain, vLocais;
    public static String facebookId = "";
    /**
     * One-shot requests to switch tab. onResume reads and resets them, so a caller must set one
     * before this activity resumes.
     */
    public static boolean toDiary = false;
    public static boolean toAssitent = false;
    static Gson gson = new Gson();



    @Override
    protected void onResume() {
    	// Selecting the assistant tab first makes the diary selection a real change. onTabSelected
    	// then runs and re-attaches the diary fragment even if the diary tab was already current,
    	// whereas reselecting would only reach the empty onTabReselected.
    	if(toDiary) {
    		actionbar.selectTab(tabAssist);
    		actionbar.selectTab(tabDiary);
    		toDiary = false;
    	}

        if(toAssitent) {
            actionbar.selectTab(tabAssist);
            toAssitent = false;
        }

    	// When AssistenteFragment flags an update, the cards are reloaded from page 1 using its
    	// stored laln value and the saved hash. The flag is cleared right after execute, so the
    	// reload happens once per request.
    	if(AssistenteFragment.updadeAssist) {
    		AssistenteFragment.pagina = 1;
    		String urlUpdate = "https://api.athlete-portal.example/me/suggestions/?latlng="+AssistenteFragment.laln+"&page="+AssistenteFragment.pagina;
    		AssistenteCards assist = new AssistenteCards(urlUpdate,Util.getSharedPreference(this, "euatleta_hash"), true,true,true);
    		assist.execute();

    		AssistenteFragment.updadeAssist = false;
    	}

        comScore.onEnterForeground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        super.onPause();
    }
	/**
	 * Created lazily inside the registration task and kept for later runs; regid holds the last
	 * token returned by register.
	 */
	GoogleCloudMessaging gcm;
    String regid;
    String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
    private GPSTrackerService gps;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctx = this;

//        Verifica se o app foi chamado a partir da notificacao
        String notificacao	= getIntent().getStringExtra("notificacao");
        // These extras are set when the app is opened from a notification. The event calendar is
        // opened on top only when EventID is present and notificacao is exactly "true", and this
        // activity still completes its own setup underneath.
        String idNot		= getIntent().getStringExtra("EventID");

        Log.d("", "idNot = "+idNot);

        if(idNot != null && notificacao != null && notificacao.equals("true")) {
        	Intent i = new Intent(this, CalendarioEventos.class);
        	i.putExtra("EventID", idNot);
        	i.putExtra("notificacao", "true");
        	startActivity(i);
        }

//        Salva o push notificacao Id
        new AsyncTask<Void, Void, String>() {
            // GoogleCloudMessaging.register blocks on the network, so it runs off the main thread.
            // The returned token is then posted along with the device type. An IOException ends
            // the task with an error string, which onPostExecute does not use.
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("GCM", msg);

                    // The token upload uses its own client, with headers carrying the origin, the
                    // stored euatleta_hash and the v2.0 API media type.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams param = new RequestParams();
                    param.put("token", regid);
                    param.put("device", "android");

                    client.addHeader("X-Origin", "android");
                    client.addHeader("X-EUATLETA-ID", Util.getSharedPreference(ctx, "euatleta_hash"));

                    client.addHeader("Accept",  "application/vnd.globo.euatleta.api-v2.0+json");
                    client.post("https://api.athlete-portal.example/me/apns", param, new AsyncHttpResponseHandler(){

                        @Override
                        public void onSuccess(String response) {
                            Log.d("", "response save token = "+response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

                            Log.d("", ""+statusCode);
                            super.onFailure(statusCode, headers, responseBody, error);
                        }
                    });

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);

//        Atualiza o perfil
    	if(!Util.getSharedPreference(this, "euatleta_hash").equals("")) {
        	// A non-empty stored euatleta_hash counts as an existing session, so it is passed
        	// straight to Perfil together with the profile URL.
        	Log.d("LOGIN", "X-EUATLETA-ID found");

        	Perfil pf = new Perfil("");
        	pf.execute("https://api.athlete-portal.example/me",Util.getSharedPreference(this, "euatleta_hash"));

        } else {
        	// With no stored hash, the GLBID from euAtletaSharedPreferences (or an empty string if
        	// it is absent) is posted to the login endpoint to obtain one.
        	Log.d("LOGIN", "X-EUATLETA-ID == NOT FOUND");

        	AsyncHttpClient client = new AsyncHttpClient();
	    	RequestParams params = new RequestParams();
	    	SharedPreferences userPrefs = getSharedPreferences("euAtletaSharedPreferences", MODE_PRIVATE);
	    	params.put("GLBID", userPrefs.getString("GLBID", ""));
	        client.addHeader("X-Origin", "android");
	        client.addHeader("Accept",  "application/vnd.globo.euatleta.api-v2.0+json");

	        client.post("https://api.athlete-portal.example/login", params, new AsyncHttpResponseHandler() {

	        	@Override
	        	public void onSuccess(String response) {
	        		try {
						JSONObject json = new JSONObject(response);
						// The hash is stored before Perfil starts, so later onCreate calls take
						// the first branch. If the response lacks euatleta_hash, the JSONException
						// is only logged and nothing is stored, so the next launch tries the GLBID
						// login again.
						Util.setSharedPreference(MainActivity.this, "euatleta_hash", json.getString("euatleta_hash"));

						Perfil pf = new Perfil("");
			        	pf.execute("https://api.athlete-portal.example/me",Util.getSharedPreference(MainActivity.this, "euatleta_hash"));

					} catch (JSONException e) {
						Log.d("RESPONSE LOGIN", e.getMessage());
						e.printStackTrace();
					}
	            }

	        	@Override
	            public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

	        		Log.d("LOGIN FAILURE", ""+statusCode);
	        		super.onFailure(statusCode, headers, responseBody, error);
	        	}
	        });
        }

        // The action bar goes into the static field before any tab is added, because TabListener
        // reads actionbar directly when the first tab is selected during addTab.
        actionbar 	= getActionBar();

        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionbar.setIcon(android.R.color.transparent); // Used to hide the appicon on action bar
        // Hiding the parent of the home view removes the whole home area rather than just its
        // icon, leaving only the custom view and the tabs.
        View homeIcon = findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE); // hide home button

        // get the layout inflater
        LayoutInflater inflator = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both custom bars live as long as the activity and are swapped by TabListener: vMain,
        // with a title and plus button, serves most tabs, and vLocais, with the search widgets,
        // serves the places tab. Inflating with a null root leaves the layout params to
        // setCustomView.
        vMain 		= inflator.inflate(R.layout.ab_main_custom, null);
        vLocais 	= inflator.inflate(R.layout.ab_locais_custom, null);

        busca		= (ImageView) vLocais.findViewById(R.id.busca);
        fecharBusca	= (ImageView) vLocais.findViewById(R.id.fecharBusca);
        menuLista	= (ImageView) vLocais.findViewById(R.id.menuLista);

        layoutInicial	= (LinearLayout) 	vLocais.findViewById(R.id.layoutInicial);
        layoutBusca		= (LinearLayout) 	vLocais.findViewById(R.id.layoutBusca);

        adapter 	= new ArrayAdapter<String>(this, R.layout.list_item);
        textView 	= (AutoCompleteTextView) vLocais.findViewById(R.id.etBusca);
        adapter.setNotifyOnChange(true);
        textView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

                // count is the number of characters the edit just inserted. Typing one letter
                // gives 1, and 1 % 3 == 1 starts a GetPlaces lookup. A deletion gives 0 and a
                // two-character paste gives 2, and both only clear the suggestions. A
                // four-character paste gives 1 again and queries.
                if (count%3==1){
                    GetPlaces task = new GetPlaces();
                    task.execute(new String[]{textView.getText().toString() });
                }else {
                    adapter.clear();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The plus button opens AtividadeActivity without finishing this one, so back returns to
        // the current tab.
        View ivPlus = vMain.findViewById(R.id.ivAbPlus);
        ivPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this,AtividadeActivity.class);
                startActivity(i);
            }
        });

        // Tab mode starts with vMain as the custom view. Because the first tab added becomes the
        // selected one, adding tabAssist already runs its onTabSelected and adds
        // AssistenteFragment.
        actionbar.setCustomView(vMain);
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        tabAssist 	= actionbar.newTab()
                .setIcon(R.drawable.ic_tab_assistente)
                .setTabListener(new TabListener<AssistenteFragment>(this, "assistente", AssistenteFragment.class));
        actionbar.addTab(tabAssist);

        tabDiary 	= actionbar.newTab()
                .setIcon(R.drawable.ic_tab_diario)
                .setTabListener(new TabListener<DiarioFragment>(this, "diario", DiarioFragment.class));
        actionbar.addTab(tabDiary);

        tabPlaces 	= actionbar.newTab()
                .setIcon(R.drawable.ic_tab_locais)
                .setTabListener(new TabListener<LocaisFragment>(this, "locais", LocaisFragment.class));
        actionbar.addTab(tabPlaces);

        tabProfile 	= actionbar.newTab()
                .setIcon(R.drawable.ic_tab_perfil)
                .setTabListener(new TabListener<PerfilFragment>(this, "perfil", PerfilFragment.class));
        actionbar.addTab(tabProfile);

        // The GPS tracker receives both the application context and this activity. It is built
        // only here and is released in onStop and onDestroy. SQL.initCategoryLists runs once per
        // creation.
        gps = new GPSTrackerService(getApplicationContext(),this);
        SQL.initCategoryLists(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(gps!=null)
        {
            gps.stopUsingGPS();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Location tracking stops each time the activity leaves the screen, not only when it is
        // destroyed.
        if(gps!=null)
        {
            gps.stopUsingGPS();
        }
    }

    /**
     * Fetches address predictions from the Google Places autocomplete service for the search box's
     * current text, URL-encoded as UTF-8, on a background thread. The whole body is read line by
     * line into one string, the predictions array is parsed, and each entry's description is added
     * to the result. Network or JSON errors are logged, and whatever was collected so far is
     * returned, so onPostExecute still runs.
     */
    class GetPlaces extends AsyncTask<String, Void,ArrayList<String>>
    {

        @Override
        protected  ArrayList<String> doInBackground(String... args) {

            ArrayList<String> predictionsArr = new ArrayList<String>();

            try
            {
                URL googlePlaces = new URL(
                        "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="+
                                URLEncoder.encode(textView.getText().toString(), "UTF-8")+
                                "&types=geocode&language=en&sensor=true"+
                                "&key=" + "YOUR_GOOGLE_PLACES_API_KEY");

                URLConnection connection = googlePlaces.openConnection();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                connection.getInputStream()));

                StringBuffer sb = new StringBuffer();
                String line = "";

                while ((line = in.readLine()) != null)
                {
                    sb.append(line);

                }
                in.close();

                JSONObject json = new JSONObject(sb.toString());
                // predictions is read as text and re-parsed into a JSONArray; a missing key throws
                // JSONException and leaves the list empty.
                JSONArray predictions = new JSONArray(json.getString("predictions"));

                for (int i = 0; i < predictions.length(); i++)
                {
                    predictionsArr.add(((JSONObject) (predictions.get(i))).getString("description"));
                }

            }
            catch (IOException e)
            {
                Log.e("EUATLETA", "GetPlaces : doInBackground", e);
            }
            catch (JSONException e)
            {
                Log.e("EUATLETA", "GetPlaces : doInBackground", e);
            }

            return predictionsArr;
        }

        @Override
        protected void onPostExecute( ArrayList<String> result)
        {
            // A new adapter is built and attached for each result, so earlier suggestions
            // disappear even when the new list is empty.
            adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.list_item);
            adapter.setNotifyOnChange(true);
            textView.setAdapter(adapter);
            for(String description : result)
            {
                adapter.add(description);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Each tab has one listener, which owns at most one fragment of class T. The first selection
     * instantiates it and adds it to the activity content under mTag, later selections attach it,
     * and unselection detaches it. The fragment instance and its fields therefore survive tab
     * switches while its view is rebuilt. Besides the fragment, the listener swaps the action-bar
     * custom view and the tab icon.
     */
    class TabListener<T extends Fragment> implements ActionBar.TabListener
    {
        private Fragment mFragment;
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;

        public TabListener(Activity activity, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
        {
            // The selected icon is looked up by tab position, which depends on the array order
            // matching the addTab order.
            tab.setIcon(TAB_BAR_ICONS_SELECTED[tab.getPosition()]);
            // Positions follow addTab order: 1 is diary, 2 is places, 3 is profile, and 0 falls
            // through to default for the assistant. Every tab except places shows vMain with its
            // own title and removes any fragment found in R.id.mapLocais, using a separate
            // transaction committed on its own rather than the ft passed in. Places only swaps in
            // the vLocais search bar.
            switch (tab.getPosition()) {

                case 1:
                {
                    actionbar.setCustomView(vMain);
                    View customActionBar = mActivity.getActionBar()
                            .getCustomView();
                    TextView tvActionBarTitle = (TextView) customActionBar
                            .findViewById(R.id.tvActionBarTitle);
                    tvActionBarTitle.setText(R.string.lb_tab_diario);
                    android.app.Fragment fragmentDiario = getFragmentManager().findFragmentById(R.id.mapLocais);
                    FragmentTransaction ftDiario = getFragmentManager().beginTransaction();
                    if (fragmentDiario != null) {ftDiario.remove(fragmentDiario);ftDiario.commit();}
                }
                break;

                case 2: {
                    actionbar.setCustomView(vLocais);
                }
                break;

                case 3: {
                    actionbar.setCustomView(vMain);
                    View customActionBar = mActivity.getActionBar()
                            .getCustomView();
                    TextView tvActionBarTitle = (TextView) customActionBar
                            .findViewById(R.id.tvActionBarTitle);
                    tvActionBarTitle.setText(R.string.lb_tab_perfil);
                    android.app.Fragment fragmentPerfil = getFragmentManager().findFragmentById(R.id.mapLocais);
                    FragmentTransaction ftPerfil = getFragmentManager().beginTransaction();
                    if (fragmentPerfil != null) {ftPerfil.remove(fragmentPerfil);ftPerfil.commit();}
                }
                break;

                default: {
                    actionbar.setCustomView(vMain);
                    View customActionBar = mActivity.getActionBar()
                            .getCustomView();
                    TextView tvActionBarTitle = (TextView) customActionBar
                            .findViewById(R.id.tvActionBarTitle);
                    tvActionBarTitle.setText(R.string.app_name);
                    android.app.Fragment fragmentAssistente = getFragmentManager().findFragmentById(R.id.mapLocais);
                    FragmentTransaction ftAssistente = getFragmentManager().beginTransaction();
                    if (fragmentAssistente != null) {ftAssistente.remove(fragmentAssistente);ftAssistente.commit();}
                    break;
                }

            }

            // mFragment is null only on the first selection; after that the same instance is
            // re-attached, so its state carries over.
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mActivity, mClass.getName());
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                ft.attach(mFragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
        {
            // Restores the plain icon and detaches without removing, so the next selection can
            // attach the same fragment.
            tab.setIcon(TAB_BAR_ICONS[tab.getPosition()]);
            if (mFragment != null) {
                ft.detach(mFragment);
            }
        }

        /**
         * Reselecting does nothing; onResume selects another tab first when it needs the diary
         * listener to run again.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the places list menu when LocaisFragment.menulista exists and is
        // visible. Returning without calling super keeps the activity open and only hides the
        // list. Every other case, and every other key, gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LocaisFragment.menulista != null) {
                if(LocaisFragment.menulista.getVisibility() == View.VISIBLE){
                    LocaisFragment.menulista.setVisibility(View.GONE);
                    return false;
                }
                else{
                    return super.onKeyDown(keyCode, event);
                }
            }
            else{
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the profile as JSON under userData through the static ctx, so this works only after
     * an instance has run onCreate. A null user is written by Gson as the text null.
     */
    public static void perfilHandler(PerfilItens user) {
        Util.setSharedPreference(ctx, "userData", gson.toJson(user));
    }

}
