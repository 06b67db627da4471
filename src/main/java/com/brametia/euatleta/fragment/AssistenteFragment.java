/*
 * Builds and maintains the assistant screen's stack of suggestion cards. onCreateView reads a GPS
 * position into laln, shows a progress dialog and starts an AssistenteCards task for the first
 * page; pull-to-refresh and the load-more button start further tasks. The cards live in the static
 * CategoryLists.assistenteList, and asyncHandler sorts that list by type and inflates one card per
 * item into lnCardsHolder through mountCard. The views, inflater, context and dialog are static
 * fields set in onCreateView, so the static methods here rely on it having run first. Unlocked
 * cards can be swiped away and are removed after a five-second countdown unless undone.
 */
package com.brametia.euatleta.fragment;

import android.animation.Animator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.LocaisInterna;
import com.brametia.euatleta.activity.NoticiaInternaActivity;
import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.helper.SwipeDismissTouchListener;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.AssistenteItem;
import com.brametia.euatleta.model.Modalidade;
import com.brametia.euatleta.model.News;
import com.brametia.euatleta.model.Places;
import com.brametia.euatleta.tasks.AssistenteCards;
import com.brametia.euatleta.util.ControladorInternet;
import com.brametia.euatleta.util.GPSTrackerService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * TYPES is used unqualified but is declared neither here nor in Fragment, so it comes in through
 * the Strings interface; card layouts and click rules are picked by a tipo's position in that
 * list.
 */
public class AssistenteFragment extends Fragment implements Strings {

	/**
	 * Listens for local GPS location broadcasts to hide or show the alert strip; registered in
	 * onCreateView and unregistered in onDestroyView.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Countdown length in milliseconds before a swiped card is removed; together with INTERVAL
	 * this gives five one-second ticks in tvCountDown.
	 */
	final static int TIMER = 5000;
    final static int INTERVAL = 1000;

	private static Tracker easyTracker;
	private static LayoutInflater mInflater;
	static Context mContext;
	static View mainview;
    /**
     * Request coordinates as "latitude,longitude"; this default is kept until GPS supplies both
     * values, and a later view keeps the last fix because the field is static.
     */
    public static String laln = "-22.912480,-43.179927";
	private GPSTrackerService gps;
    /**
     * Page number shared by pull-to-refresh and the load-more button; being static, it is not
     * reset when the view is recreated.
     */
    public static int pagina = 1;
    public static boolean updadeAssist = false;
	/**
	 * Last request URL; pull-to-refresh reuses it as is while pagina is still 1.
	 */
	private String urlUpdate;
	private static Map<String,String> swipe = new HashMap<String, String>();
	private static TextView btCarregarMais;
	static PullToRefreshScrollView mPullRefreshScrollView;
	static LinearLayout lnCardsHolder;

	/**
	 * Shown before the first load and before each load-more request; asyncHandler and
	 * createSystemCards dismiss it.
	 */
	public static ProgressDialog pd;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a static field because mountCard and showCardNoSuggestions are static and
		// inflate through it.
		mInflater = inflater;

		mainview = inflater.inflate(R.layout.fragment_assistente, null);
		// Used as the context for every card, resource lookup and startActivity call in the static
		// methods.
		mContext = mainview.getContext();


		pd = new ProgressDialog(mContext);
		
		// Records a screen view under the name set in "&cd" each time the view is created.
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Assistente");
		easyTracker.send(MapBuilder.createAppView().build());

		lnCardsHolder = (LinearLayout) mainview.findViewById(R.id.lnCardsHolder);

		ControladorInternet internet = new ControladorInternet();
		// With no connection the strip is used for the internet alert; a GPS fix found below can
		// hide it again.
		boolean conectividade = internet.verificaConexao(mainview.getContext());
		final TextView faixaConexao = (TextView) mainview.findViewById(R.id.faixa_conectividade);
		if (!conectividade) {
			internet.alertaInternet(faixaConexao);

		}
        gps = new GPSTrackerService(mainview.getContext(), null);

        // A broadcast carrying both coordinates hides the strip; a broadcast without extras shows
        // the GPS alert in it.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Double routeLat = Double.parseDouble(extras.getString("LATITUDE"));
                    Double routeLong = Double.parseDouble(extras.getString("LONGITUDE"));
                    if(routeLat != null && routeLong != null){
                        faixaConexao.setVisibility(View.GONE);
                    }else{
                        GPSTrackerService.alertaGPS(faixaConexao);
                    }

                } else {
                    GPSTrackerService.alertaGPS(faixaConexao);
                }
            }
        };
        // Registra para chamada do GPS
        LocalBroadcastManager.getInstance(mainview.getContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("com.brametia.euatleta.services.gps.REQUEST_LOCATION"));

        // Starts a fresh list for this view so asyncHandler and createSystemCards do not see cards
        // from an earlier view.
        CategoryLists.assistenteList = new ArrayList<AssistenteItem>();

        // laln changes only when both coordinates are present; otherwise the previous value stays
        // and the GPS alert is shown.
        if(gps != null ){
            if(gps.getLatitude() != null && gps.getLongitude() != null) {
                laln = gps.getLatitude() + "," + gps.getLongitude();
                faixaConexao.setVisibility(View.GONE);
            }else {
                GPSTrackerService.alertaGPS(faixaConexao);
            }
		}


        // Chamada para api para obter os dados do assistente
        urlUpdate = "https://api.athlete.example/me/suggestions/?latlng=" + laln + "&page=" + pagina;
        pd.setMessage("carregando...");
        pd.show();
        // The user hash comes from shared preferences under "euatleta_hash"; the same key is sent
        // with every request here.
        AssistenteCards assist = new AssistenteCards(urlUpdate, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"), true, true, true);
        assist.execute();


        // Inicia o Pull to refresh para atualizar
        mPullRefreshScrollView = (PullToRefreshScrollView) mainview.findViewById(R.id.pull_refresh_scrollview);
        // Refresh is triggered only by pulling down from the top of the scroll view.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// While pagina is 1 the URL from onCreateView or the last load-more is reused;
				// after that the general suggestions URL is rebuilt for the current page. For
				// example, after two load-more taps pagina is 3, so a refresh asks for page 3
				// without the news filter.
				if (pagina > 1) {
                    urlUpdate = "https://api.athlete.example/me/suggestions/?latlng=" + laln + "&page=" + pagina;
				}
				// The three-argument task shows no dialog here; the pull-to-refresh spinner is the
				// only progress indicator.
				AssistenteCards assist = new AssistenteCards(urlUpdate, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"), true);
				assist.execute();
			}
		});

        // Chama a url para carregar mis dados quando clicar no botão Carregar mais
		btCarregarMais = (TextView) mainview.findViewById(R.id.btCarregarMais);
		btCarregarMais.setOnClickListener(btCarregarMaisOnClickListener);
		
		return mainview;
	}

	@Override
	public void onDestroyView() {
		// The receiver registered in onCreateView goes with its view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		// Unregistering before the view goes keeps the receiver from touching the old strip
		// afterwards.
		super.onDestroyView();
	}

	private View.OnClickListener btCarregarMaisOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // pagina starts at 1, so the first tap only moves it to 2 without a request (and shows
            // no dialog, which only the request's end dismisses). Later taps fetch news for the
            // current page, then advance it. For example, the second tap loads page 2 and sets
            // pagina to 3.
            if (pagina > 1) {
                pd.setMessage("carregando...");
                pd.show();
                urlUpdate = "https://api.athlete.example/me/suggestions/?type=news&latlng=" + laln + "&page=" + pagina;
                AssistenteCards assist = new AssistenteCards(urlUpdate, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"), true, false, false);
                assist.execute();
            }
            pagina++;
		}
	};
    /**
     * Rebuilds every card from CategoryLists.assistenteList, then dismisses the dialog and, for a
     * pull-to-refresh, ends the spinner.
     */
    public static void asyncHandler(boolean pullToRefresh){
        // Clearing first means each call replaces the shown cards instead of appending to them.
        lnCardsHolder.removeAllViews();
        Log.d("", "CategoryLists.assistenteList 1 = " + CategoryLists.assistenteList);
        if (CategoryLists.assistenteList.size() != 0) {
            // Sort key is a tipo's position in this list; a tipo not listed gets indexOf -1 and
            // sorts before "wellcome". For example, items of tipo "news" (5) and "places" (4) come
            // out places first. Collections.sort is stable, so items of the same tipo keep their
            // order.
            final List<String> order = Arrays.asList("wellcome","config","facebook","swipe","places","news","competition");
            Comparator<AssistenteItem> comparator = new Comparator<AssistenteItem>() {
                @Override
                public int compare(AssistenteItem lhs, AssistenteItem rhs) {
                    return Integer.valueOf(order.indexOf(lhs.getTipo()))
                            .compareTo(Integer.valueOf(order.indexOf(rhs.getTipo())));
                }
            };
            Collections.sort(CategoryLists.assistenteList, comparator);
            Log.d("", "CategoryLists.assistenteList = " + CategoryLists.assistenteList);
            // Mounting a card may remove the Facebook card from the list, so the loop runs over a copy.
            List<AssistenteItem> cards = new ArrayList<AssistenteItem>(CategoryLists.assistenteList);
            // Each mountCard call adds exactly one view, so index i always equals the current
            // child count and each card lands at the end.
            for (int i = 0; i < cards.size(); i++) {
                AssistenteItem item = cards.get(i);

                mountCard(item.getTipo(), item, i);
            }
        }else{
            // An empty list shows only the card that links to the preferences screen.
            showCardNoSuggestions();
        }
        pd.dismiss();
        if(pullToRefresh){
            mPullRefreshScrollView.onRefreshComplete();
        }
    }
    /**
     * Appends a card whose button opens the preferences screen; used when there are no items and
     * when the last card is swiped away.
     */
    static void showCardNoSuggestions(){
        View card = mInflater.inflate(R.layout.assist_card_no_suggests,null);
        card.findViewById(R.id.lnPreferencias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PreferenciasActivity.class);
                mContext.startActivity(i);
            }
        });

        lnCardsHolder.addView(card);
    }

	/**
	 * Inflates the layout chosen by the item's tipo, fills it, applies title, icon and fonts, and
	 * for unlocked items adds the swipe, undo and countdown logic before inserting the card at
	 * position.
	 */
	private static void mountCard(String type, final AssistenteItem item,int position) {
        View card = null;

		// Case labels are positions in TYPES, not in the order list above. Index 2 is the tipo
		// that clears "show_swipe_card", index 3 opens a news item, index 4 opens a place, and
		// index 6 is the Facebook card. A tipo missing from TYPES gets the plain card of index 5.
		final int t = TYPES.indexOf(item.getTipo());

		switch (t) {
		// Welcome card: message only, with no click handler.
		case 0:
		     card = mInflater.inflate(R.layout.swipe_front_wellcome, null);
		     ((TextView) card.findViewById(R.id.assistente_conteudo)).setText(item.getMensagem());
        break;

		case 1:
			 // Configuration card; tapping it opens the preferences screen through
			 // setClicableFront.
			 card = mInflater.inflate(R.layout.swipe_front_config, null);
	         Picasso.with(mContext).load(R.drawable.ic_assist_config)
	         .into((ImageView)card.findViewById(R.id.assistente_image));
	         ((TextView) card.findViewById(R.id.assistente_conteudo)).setText(item.getMensagem());
	         setClicableFront(item, card);
        break;

		case 2:
			 // Swipe tutorial card; it has no click handler, and dismissing it clears
			 // "show_swipe_card".
			 card = mInflater.inflate(R.layout.swipe_front_swipe, null);
	         Picasso.with(mContext).load(R.drawable.ic_assist_swipe)
	         .into((ImageView)card.findViewById(R.id.assistente_image));
	         ((TextView) card.findViewById(R.id.assistente_conteudo)).setText(item.getMensagem());
        break;

		case 3:
		     // News card; its thumbnail is loaded from the item's URL, and taps open the news
		     // item.
		     card = mInflater.inflate(R.layout.swipe_front_news, null);
	          Picasso.with(mContext).load(item.getThumb())
	          .into((ImageView)card.findViewById(R.id.assistente_image));
	          
	          setClicableFrontPreferences(item, item.getNoticia(), item.getTitulo(), card, item.getThumb());
        break;

		case 4:
			 card = mInflater.inflate(R.layout.swipe_front_places, null);
			 // Final copy of card so the Picasso callback can reach it.
			 final View v = card;
	          Picasso.with(mContext).load(item.getThumb())
	          .into((ImageView)card.findViewById(R.id.assistente_image), new Callback() {
				
				 @Override
				 public void onSuccess() {
					 // Category icon and colour are applied only after the thumbnail loads; on
					 // error the card keeps its layout defaults.
					 setCategory(item.getModalidade().getTipo(),v);
					 
				 }
				
				 @Override
				 public void onError() {
					
				 }
			  });
	          // Built empty; only type and uuid are filled, and those are all that reach
	          // LocaisInterna through the Gson JSON.
	          Places p = new Places(false, null, null, null, null, null, null, null, false, null, null, null, false, null, null, null, null);
	          p.setType(item.getModalidade().getTipo());
	          p.setUuid(item.getIdObjeto());

	          setClicableFrontPlaces(item, p, card);
        break;
        // Types 5 and unknown ones get the welcome layout with no message set, so only the title
        // and icon from setBasicValues are added.
        case 5:
        default:
            card = mInflater.inflate(R.layout.swipe_front_wellcome, null);
            break;
		case 6:
			 card = mInflater.inflate(R.layout.swipe_front_facebook, null);
	          Picasso.with(mContext).load(R.drawable.ic_facebook)
	          .into((ImageView)card.findViewById(R.id.assistente_icone));

	          ((TextView) card.findViewById(R.id.assistente_conteudo)).setText(item.getMensagem());

              // The tag lets removeFacebookCard find this view with findViewWithTag.
              card.setTag(item.getTipo()); // Adiciona o Tipo no Content
              setClicableFrontFacebook(card);
         break;
    case 7:
        // Event warning card built from getDataEvento, read as date and time separated by "T".
        card = mInflater.inflate(R.layout.warning_evento, null);
        ((TextView) card.findViewById(R.id.lb_nomeEventoW)).setText(item.getNomeEvento());
        String dataEvento = "";
        // Date parts are reordered to day/month and the whole time part is appended;
        // YYYY-MM-DDTHH:MM:SS gives "DD/MM HH:MM:SS".
        dataEvento = item.getDataEvento().split("T")[0].split("-")[2] +"/"+ item.getDataEvento().split("T")[0].split("-")[1] + " " +  item.getDataEvento().split("T")[1];
        ((TextView) card.findViewById(R.id.lb_dataEventoW)).setText(dataEvento);

        // Joda months are 1-based, so the month text is used as is; seconds are ignored.
        DateTime inicioEvento = new DateTime(Integer.parseInt(item.getDataEvento().split("T")[0].split("-")[0]), Integer.parseInt(item.getDataEvento().split("T")[0].split("-")[1]), Integer.parseInt(item.getDataEvento().split("T")[0].split("-")[2]), Integer.parseInt(item.getDataEvento().split("T")[1].split(":")[0]), Integer.parseInt(item.getDataEvento().split("T")[1].split(":")[1]));
        DateTime agora = new DateTime(System.currentTimeMillis());
        // Days.daysBetween(inicioEvento, agora) counts from the event to now, so a future event yields a
        // negative count: under two days away shows "01", and the other branches strip its "-".
        int dias = Days.daysBetween(inicioEvento, agora).getDays();
        // The background colour resource is named "cat_" plus the sport value.
        if(item.getSport() != null){
            int catColor = mContext.getResources().getIdentifier("cat_" + item.getSport(), "color", mContext.getPackageName());
            LinearLayout llFundoData = (LinearLayout) card.findViewById(R.id.fundoData);
            llFundoData.setBackgroundColor(mContext.getResources().getColor(catColor));
        }
        // Past events also land here, since their count is zero or more. Counts are shown two
        // digits wide: an event five days away gives -5 and shows "05", while one twelve days away
        // gives -12 and sets only lb_dia to "12", leaving the other labels as in the layout.
        if(dias >= -1){
            ((TextView) card.findViewById(R.id.tvLbDiaFaltam)).setText(R.string.lb_falta);
            ((TextView) card.findViewById(R.id.tvLbDia)).setText(R.string.lb_dia);
            ((TextView) card.findViewById(R.id.lb_dia)).setText("01");
        }else if(Integer.toString(dias).split("-")[1].length() == 1){
            ((TextView) card.findViewById(R.id.tvLbDiaFaltam)).setText(R.string.lb_falta);
            ((TextView) card.findViewById(R.id.tvLbDia)).setText(R.string.lb_dia);
            ((TextView) card.findViewById(R.id.lb_dia)).setText("0" + Integer.toString(dias).split("-")[1]);
        }else {
            ((TextView) card.findViewById(R.id.lb_dia)).setText(Integer.toString(dias).split("-")[1]);
        }
          setClicableFrontEvent(card, item.getIdEvento());
        break;
        case 8:

            // Suggested event card: title, distance ranges, start hour, day and month.
            card = mInflater.inflate(R.layout.warning_sugeridos, null);
            ((TextView) card.findViewById(R.id.nomeEventoSugerido)).setText(item.getTitulo());

            // Joins the ranges with " - "; for example {5, 10, 21} gives "5 - 10 - 21".
            String range = "";
            for(int i = 0; i < item.getRanges().length; i++){
                if(range.equals("")){
                    range += item.getRanges()[i];
                }else{
                    range += " - " + item.getRanges()[i];
                }
            }
            ((TextView) card.findViewById(R.id.kmEventoSugerido)).setText(range);
            ((TextView) card.findViewById(R.id.horaEventoSugerido)).setText("A partir de " + item.getEventDate().split("T")[1].split(":")[0]);
            ((TextView) card.findViewById(R.id.lb_diaEvento)).setText(item.getEventDate().split("T")[0].split("-")[2]);
            // Calendar months are 0-based, hence the -1; the calendar is used only to format the
            // abbreviated month name in the default locale.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(item.getEventDate().split("T")[0].split("-")[0]));
            cal.set(Calendar.MONTH, Integer.parseInt(item.getEventDate().split("T")[0].split("-")[1])-1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(item.getEventDate().split("T")[0].split("-")[2]));
            ((TextView) card.findViewById(R.id.lb_mesEvento)).setText(new SimpleDateFormat("MMM").format(cal.getTime()).toUpperCase()); //Jan para JAN

            // getIdentifier returns 0 when no "cat_" colour exists for the modality, so the day
            // and month keep their layout colours then.
            if(item.getModalidade() != null && item.getModalidade().getTipo() != null){
                Integer catColor = mContext.getResources().getIdentifier("cat_" + item.getModalidade().getTipo(), "color", mContext.getPackageName());
                if(catColor != 0 && catColor != null){

                    ((TextView) card.findViewById(R.id.lb_diaEvento)).setTextColor(mContext.getResources().getColor(catColor));
                    ((TextView) card.findViewById(R.id.lb_mesEvento)).setTextColor(mContext.getResources().getColor(catColor));

                }
            }


            // Unlike the event warning, which passes getIdEvento, this card passes getIdObjeto as
            // the event id.
            setClicableFrontEvent(card, item.getIdObjeto());
        break;
		}
		// Every case inflates a layout, so card is set here for every tipo.
		setBasicValues(item.getIcone(), item.getTitulo(), card);
		Util.overrideFonts(card.getContext(), card);
		Util.overrideFontsBold(card.getContext(), (TextView) card.findViewById(R.id.assistente_titulo));

		// Locked items, such as the welcome, config and Facebook system cards, get no swipe, undo
		// or countdown.
		if(!item.isLocked()){
            final TextView tvCountDown = (TextView) card.findViewById(R.id.tvCountDown);
            // Set by hand because the first tick already shows 4: onTick receives just under 5000
            // ms, and integer division rounds down.
            tvCountDown.setText("5");
            final View back = card;
            final CountDownTimer timer = new CountDownTimer(TIMER, INTERVAL) {

                public void onTick(long millisUntilFinished) {
                    tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
                }
                public void onFinish() {

                    tvCountDown.setText(String.valueOf(0));
                    // The view is removed after 1000 ms, the same length as the collapse
                    // animation, so it disappears only once it has shrunk.
                    Util.collapse(back, 1000);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            lnCardsHolder.removeView(back);
                            CategoryLists.assistenteList.remove(item);
                            // Dismissing the swipe tutorial stores false so createSystemCards no
                            // longer adds it; any other item whose modality has a type is posted
                            // to the blacklist endpoint for its object id.
                            if(item.getTipo().equals(TYPES.get(2))){
                                Util.setSharedPreference(mContext, "show_swipe_card", false);
                            }else if(item.getModalidade().getTipo() != null){
                                String url_blacklist = "https://api.athlete.example/me/blacklist/"+item.getIdObjeto()+"?modality="+ item.getModalidade().getTipo();
                                AsyncHttpClient client = new AsyncHttpClient();
                                // Same user hash, origin and versioned Accept header as the rest
                                // of the API calls.
                                client.addHeader("X-EUATLETA-ID", Util.getSharedPreference(mContext, "euatleta_hash"));
                                client.addHeader("X-Origin", "android");
                                client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
                                client.post(url_blacklist, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The result is only logged; the card has already been
                                        // removed either way.
                                        Log.d("SUCCESS", "statuscode = " + statusCode);
                                        super.onSuccess(statusCode, headers, responseBody);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        Log.d("FAILURE", "statuscode = " + statusCode);
                                        super.onFailure(statusCode, headers, responseBody, error);
                                    }
                                });
                            }
                            // Once the last item is gone, the no-suggestions card takes its place.
                            if(CategoryLists.assistenteList.size() == 0){
                                showCardNoSuggestions();
                            }
                        }
                    }, 1000);

                }
            };

            // Runs as each unlocked card is mounted; setClicableFrontFacebook stores "true" when
            // the Facebook screen is opened, so the Facebook card goes after that.
            if(Util.getSharedPreference(mContext, "FACEBOOK_CONNECT").equals("true")){
                removeFacebookCard();
            }
            // front is the layer that is swiped off; the undo button beneath it slides it back.
            final RelativeLayout front = (RelativeLayout)card.findViewById(R.id.front);
            card.findViewById(R.id.lnUndo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo cancels the timer when the animation starts, so onFinish never runs and
                    // the card stays; it also restores alpha, expands the layer and resets the
                    // count to 5.
                    front.animate().translationX(lnCardsHolder.getX()).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            front.setAlpha(1);
                            Util.expand(front, 1);
                            timer.cancel();
                            tvCountDown.setText("5");
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            });


            // Every swipe is allowed; a dismissal collapses the front in 300 ms and starts the
            // countdown, leaving five seconds to undo.
            SwipeDismissTouchListener sd = new SwipeDismissTouchListener(front, null, new SwipeDismissTouchListener.DismissCallbacks() {

                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object token) {
                    Util.collapse(front, 300);
                    timer.start();
                }
            });

            // Set on frontClicable, the same view that carries the tap listeners for the clickable
            // types.
            card.findViewById(R.id.frontClicable).setOnTouchListener(sd);

        }
		
		// With the holder just cleared in asyncHandler, position matches the child count, so the
		// card is appended.
		lnCardsHolder.addView(card,position);
			
	}

	/**
	 * Icon and title are both skipped when the icon id is null or 0; the system cards pass
	 * drawable ids, so their titles show.
	 */
	private static void setBasicValues(Integer iconId, String titulo, View card) {
		if (iconId != null && iconId != 0) {
			Picasso.with(mContext).load(iconId.intValue())
					.into((ImageView) card.findViewById(R.id.assistente_icone));
			((TextView) card.findViewById(R.id.assistente_titulo)).setText(titulo);
		}

	}

	/**
	 * Only TYPES.get(3) items open the news screen, with the current news URL, its thumbnail and
	 * the next item's URL, id and title; an empty next title is sent as "sem titulo".
	 */
	private static void setClicableFrontPreferences(final AssistenteItem item, final News noticia, final String titulo, final View card, final String thumb){

		card.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getTipo().equals(TYPES.get(3))){
						Bundle params = new Bundle();
						params.putSerializable("URL", noticia.getUrl());
						params.putSerializable("THUMB", thumb);
						params.putSerializable("URL_NEXT", noticia.getUrlNext());
						params.putSerializable("ID_NEXT", noticia.getIdNext());
						params.putSerializable("TITULO", "".equals(noticia.getTituloProximaNoticia()) ? "sem titulo" : noticia.getTituloProximaNoticia() );
						params.putSerializable("ID_NEWS", noticia.getId());
						params.putSerializable("TITULO_ATUAL", titulo);
						Intent i = new Intent(mContext, NoticiaInternaActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtras(params);

				        mContext.startActivity(i);
				}
			}
		});

        //Listener botão Preferências
        card.findViewById(R.id.lnPreferencias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PreferenciasActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(i);

            }
        });

	}

	/**
	 * Place taps pass the Places object to LocaisInterna as a JSON string under "place", only for
	 * TYPES.get(4) items.
	 */
	private static void setClicableFrontPlaces(final AssistenteItem item, final Places place, final View card){

		card.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getTipo().equals(TYPES.get(4))){

					Gson gson = new Gson();
					Bundle params = new Bundle();
					params.putSerializable("place", gson.toJson(place));
					Intent i = new Intent(mContext, LocaisInterna.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(params);

				        mContext.startActivity(i);


				}
			}
		});

        //Listener do botão Preferências
        card.findViewById(R.id.lnPreferencias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PreferenciasActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(i);

            }
        });

	}

	/**
	 * Only the configuration tipo opens the preferences screen on tap.
	 */
	private static void setClicableFront(final AssistenteItem item, View card){

		card.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getTipo().equals(TYPES.get(1))){

					Intent i = new Intent(mContext, PreferenciasActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			        mContext.startActivity(i);
				}
			}
		});
	}

	/**
	 * Logs an analytics event, opens the Facebook screen and at once stores FACEBOOK_CONNECT as
	 * "true", before any result from that screen.
	 */
	private static void setClicableFrontFacebook(View card){
		card.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("Conect_Face", "button_press", "Conect_Face", null).build()
				);
					Intent i = new Intent(mContext, ActivityFacebook.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(i);
                Util.setSharedPreference(mContext, "FACEBOOK_CONNECT", "true");
			}
		});
	}

    /**
     * Opens the calendar for the given event id, with the "notificacao" extra set to "true".
     */
    private static void setClicableFrontEvent(View card, final String id){
        card.findViewById(R.id.frontClicable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String evId = id;
                Log.d("", "evID = " + evId);
                // Uses mainview's context instead of mContext, so this needs the view created in
                // onCreateView.
                Intent i = new Intent(mainview.getContext(), CalendarioEventos.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("EventID", evId);
                i.putExtra("notificacao", "true");
                mainview.getContext().startActivity(i);
            }
        });
    }


    /**
     * Resource names are built from the category; "x" looks up drawable ic_cat_x and color cat_x.
     */
    private static void setCategory(String categoria, View card){

		int icCat = mContext.getResources().getIdentifier("ic_cat_" + categoria, "drawable", mContext.getPackageName());
		int catColor = mContext.getResources().getIdentifier("cat_" + categoria, "color", mContext.getPackageName());

		Picasso.with(mContext).load(icCat).into((ImageView)card.findViewById(R.id.ic_cat));
		((ImageView)card.findViewById(R.id.assistente_image)).setBackgroundColor(mContext.getResources().getColor(catColor));
		
	}

	/**
	 * Collapses the view tagged with the Facebook tipo, leaving it in the holder, then drops
	 * Facebook items from the shared list.
	 */
	public static void removeFacebookCard(){
        View fbCard = mainview.findViewWithTag(TYPES.get(6));
        if(fbCard != null){
            Util.collapse(fbCard, 300);
        }
        // Checked before the removal loop; a list holding exactly one item gets the no-suggestions
        // card added.
        if(CategoryLists.assistenteList.size() == 1){
            showCardNoSuggestions();
        }
        for(int i = 0; i < CategoryLists.assistenteList.size(); i++){
            if(CategoryLists.assistenteList.get(i).getTipo().equals(TYPES.get(6))){
                CategoryLists.assistenteList.remove(i);
            }
        }
    }
	
	/**
	 * Appends the local cards to the shared list: welcome once, since its flag is then stored as
	 * false; config while "show_config_card" is true; Facebook while
	 * ActivityFacebook.verificaConexao() is false; and the swipe tutorial until it is dismissed.
	 */
	public static void createSystemCards(){

		// One modality is shared by all system cards.
		Modalidade modalidade = new Modalidade("", "");
		SharedPreferences settings = mContext.getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);

		if(settings.getBoolean("show_wellcome_card", true)){

                AssistenteItem cardWellcome = new AssistenteItem(TYPES.get(0), mContext.getResources().getString(R.string.assist_wellcome_message_top), mContext.getResources().getString(R.string.assist_wellcome_message_bottom), modalidade, "" ,R.drawable.ic_star);
                // Welcome, config and Facebook cards are locked, so they cannot be swiped; only
                // the swipe tutorial is unlocked.
                cardWellcome.setLocked(true);
                CategoryLists.assistenteList.add(cardWellcome);
                Util.setSharedPreference(mainview.getContext(), "show_wellcome_card", false);

		}

        if(settings.getBoolean("show_config_card", true)){
            AssistenteItem cardConfig = new AssistenteItem(TYPES.get(1), mContext.getResources().getString(R.string.assist_configure_message_top), mContext.getResources().getString(R.string.assist_configure_message_bottom), modalidade, "" ,R.drawable.ic_star);
            cardConfig.setLocked(true);
            CategoryLists.assistenteList.add(cardConfig);

        }

        if(!ActivityFacebook.verificaConexao()){
            AssistenteItem cardFacebook = new AssistenteItem(TYPES.get(6), mContext.getResources().getString(R.string.assist_facebook_message_top), mContext.getResources().getString(R.string.assist_facebook_message_bottom), modalidade, "" ,R.drawable.ic_facebook_assistente);
            cardFacebook.setLocked(true);
            CategoryLists.assistenteList.add(cardFacebook);
        }

        if(settings.getBoolean("show_swipe_card", true)){
            AssistenteItem cardTrySwipe = new AssistenteItem(TYPES.get(2), mContext.getResources().getString(R.string.assist_swipe_message_top), mContext.getResources().getString(R.string.assist_swipe_message_bottom), modalidade, "" ,R.drawable.ic_star);
            cardTrySwipe.setLocked(false);
            // Gives the tutorial an object id; its dismissal goes through the preference branch,
            // not the blacklist request.
            cardTrySwipe.setIdObjeto("swipe");
            CategoryLists.assistenteList.add(cardTrySwipe);

        }
        pd.dismiss();
	}

	/**
	 * Shows the offline message in the strip; the null checks let this run before or after the
	 * view exists.
	 */
	public static void semConexaoInternet(){

		if(mainview != null){

			TextView faixa = (TextView) mainview.findViewById(R.id.faixa_conectividade);
			if(faixa != null){
				faixa.setText("SEM CONEXÃO COM A INTERNET");
				faixa.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the strip, with the same null checks as semConexaoInternet.
	 */
	public static void conexaoInternet(){

		if(mainview != null){

			TextView faixa = (TextView) mainview.findViewById(R.id.faixa_conectividade);
			if(faixa != null){
				faixa.setVisibility(View.GONE);
			}
		}
	}
}
