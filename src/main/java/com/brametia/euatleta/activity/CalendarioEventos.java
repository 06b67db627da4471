/*
 * Shows a yearly event calendar. A spinner picks the previous, current or next year, and each year
 * choice or month tap builds a paged calendar query and runs CalendarioEventosTask. montaEventos
 * then redraws twelve month cells and the 'my events' and events lists from the CategoryLists
 * data. All screen state is kept in static fields (root view, inflater, dialog, year, date filter,
 * page, selected month), so static methods such as montaEventos, executaTask and the banner
 * helpers work only after onCreate has run. Pulling from the bottom asks for the next page with
 * the same date; a new year or month filter resets paging.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.adapter.EventosAdapter;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.tasks.CalendarioEventosTask;
import com.brametia.euatleta.util.ControladorInternet;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.litesuits.android.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps its screen state in static fields shared with its static entry points. The instance only
 * wires up views and listeners in onCreate and reports foreground changes to comScore.
 */
public class CalendarioEventos extends Activity implements Strings
{
    Spinner spinner;
    /**
     * Pull-to-refresh container. montaEventos ends its refresh animation after each render.
     */
    static PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * The top row holds the January–June cells and the bottom row holds July–December.
     * montaEventos clears and refills both on every render.
     */
    static LinearLayout mesesCima;
    static LinearLayout mesesBaixo;
    /**
     * Stored in onCreate and reused by montaMes to add month cells, which is why montaMes needs
     * onCreate to have run.
     */
    static LayoutInflater inflator;
    /**
     * Root content view. Every static method finds its views through it.
     */
    static View mainview;
    /**
     * Taken from mainview and used to build each loading dialog, including the ones shown from
     * month click listeners.
     */
    public static Context context;
    /**
     * Replaced by each filter change or executaTask call. montaEventos dismisses whatever dialog
     * is stored here, so pd must be set before a render reaches that point.
     */
    public static ProgressDialog pd;
    /**
     * Both adapters are recreated on every non-empty render over the shared CategoryLists lists.
     * When a list is empty, the old one is only notified.
     */
    public static EventosAdapter adapterEventos;
    public static EventosAdapter adapterMeusEventos;
    /**
     * Shared Calendar that montaMes reuses only to format month labels.
     */
    static Calendar cal = Calendar.getInstance();

    /**
     * Selected month, from 1 = January to 12 = December. 0 means no month filter. Read by
     * marcaSelecaoMes and by the month click handler.
     */
    public static int mesSelecao = 0;
    /**
     * Zero-based page of the calendar query. Reset to 0 on every year or month change and
     * increased by one per pull to refresh.
     */
    public static int page = 0;
    /**
     * Page size sent with every calendar request.
     */
    static int limit = 5;
    /**
     * Date filter sent as the date parameter. Month taps build it without padding (ano-3-1), while
     * the current-year case copies today's two-digit month and day.
     */
    static String date = "";
    /**
     * Selected year as text. Set in onCreate and by the spinner, and used as the year for month
     * taps.
     */
    public static String ano = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Header customizado com botão voltar
        ActionBar actionbar = getActionBar();
        // Shows a custom header view plus home. The up arrow it enables is handled in
        // onOptionsItemSelected.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        inflator = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.ab_calendario_eventos_custom, null);
        // Paints the custom header's root layout with the app's orange colour.
        v.findViewById(R.id.layoutInicialCE).setBackgroundColor(getResources().getColor(R.color.basicOrange));
        actionbar.setCustomView(v);

        // Conteúdo da tela
        mainview = inflator.inflate(R.layout.activity_calendario_eventos, null);
        setContentView(mainview);
        // Saved statically so that static methods and listeners can build dialogs and intents
        // after onCreate returns.
        context = mainview.getContext();
        
        // Se foi chamado através de notificação, abre activity específica desse push
        String notificacao = getIntent().getStringExtra("notificacao");
        // When launched from a push, the event screen is started on top with the pushed EventID.
        // This screen still finishes its setup underneath, so back returns to the calendar.
        if (notificacao != null && notificacao.equals("true")){
        	Intent i =  new Intent(this, EventosInterna.class);
        	i.putExtra("EventID", getIntent().getStringExtra("EventID"));
        	i.putExtra("notificacao", "true");
        	startActivity(i);
        }
        
        // Verifica conexão com a internet (true ou false)
        ControladorInternet internet = new ControladorInternet();
        // The connection is checked only once here. If it is online, the banner is left as the
        // layout defines it.
        boolean conectividade = internet.verificaConexao(mainview.getContext());

        // Se não tem internet, informa o usuário
        TextView faixaConexao = (TextView) mainview.findViewById(R.id.faixa_conectividade_evento);
        Log.d("", "conectividade = " + conectividade);
        if (!conectividade)
        {
        	internet.alertaInternet(faixaConexao);
        }
        
        // Pega ano atual
        String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        // Extracts the year from dd/MM/yyyy HH:mm:ss. Splitting on '/' leaves 'yyyy HH:mm:ss' as
        // the third part, and splitting that on the space leaves just yyyy.
        String[] partesData = currentDateTimeString.split("/");
        String[] anoEHora = partesData[2].split(" ");
        ano = anoEHora[0];

        // Carrega spinner
        spinner = (Spinner) v.findViewById(R.id.filtroAno);
        ArrayList<String> listaAno = new ArrayList<String>();

        // Previous, current and next year, in that order. onItemSelected branches on positions 0,
        // 1 and 2, so the order must not change.
        listaAno.add("Calendário " + (Integer.parseInt(ano) - 1));
        listaAno.add("Calendário " + (ano));
        listaAno.add("Calendário " + (Integer.parseInt(ano) + 1));

        // Cria o ArrayAdapter com a lista de ano
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainview.getContext(), R.layout.spinner_calendario, listaAno);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the current year. No request is sent from onCreate, so the first load relies
        // on the listener below reporting this selection.
        spinner.setSelection(1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
               	// The heading above the events list switches between past and upcoming wording,
               	// depending on the year picked.
               	TextView tvProx = (TextView) mainview.findViewById(R.id.labelProx);
            	
            	String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
               	// Previous year starts on January 1. With current year Y, ano becomes Y-1 and date
               	// becomes (Y-1)-1-1.
               	if (position == 0 )
                {
            		ano =  Integer.toString((Integer.parseInt(currentDateTimeString.split("/")[2].split(" ")[0])) - 1);
            		date =  ano + "-1-1";
            		tvProx.setText("PROVAS ANTERIORES");
            	}
            	
            	if (position == 1 )
                {
            		// Current year starts from today. The date is rebuilt as year-MM-dd from the
            		// formatted string, keeping the zero padding of month and day.
            		ano =  currentDateTimeString.split("/")[2].split(" ")[0];
            		date = ano + "-" + currentDateTimeString.split("/")[1] + "-" + currentDateTimeString.split("/")[0];
            		tvProx.setText("PRÓXIMAS");
            	}
            	
            	if (position == 2)
                {
            		// Next year starts on January 1. With current year Y, date becomes (Y+1)-1-1.
            		ano = Integer.toString(Integer.parseInt(currentDateTimeString.split("/")[2].split(" ")[0]) + 1);	
            		date = ano + "-1-1";
            		tvProx.setText("PRÓXIMAS");
            	}
            
                // A new year restarts paging and clears any month selection before the request is
                // built, so marcaSelecaoMes highlights nothing on the next render.
                page = 0;
                Log.d("", "date = " + date);
                String url ="http://api.euatleta.brametia.globo.com/events/calendar?page=" + page + "&limit=" + limit + "&date=" + date;
                mesSelecao = 0;
                pd = new ProgressDialog(context);
        		pd.setMessage("Carregando...");
        		pd.show();
                // The task gets the full query URL and the stored euatleta_hash preference.
                CalendarioEventosTask cet = new CalendarioEventosTask(url, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"));
                cet.execute();

            }
    
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        // Configura Pull to refresh
        mPullRefreshScrollView = (PullToRefreshScrollView) mainview.findViewById(R.id.pull_refresh_scrollview);
	
        // Seta modo pull from end
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	
	    // Listener de refresh
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
   	    {
   		 	@Override
   		 	public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
   		 	{
   	    	    // Keeps the current date filter and moves one page on. This path creates no new
   	    	    // dialog.
   	    	    page ++;
   	    	    String url ="http://api.euatleta.brametia.globo.com/events/calendar?page=" + page + "&limit=" + limit + "&date=" + date;
       	    	CalendarioEventosTask cet = new CalendarioEventosTask(url, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"));
       	    	cet.execute();
            }
 	    });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar home arrow behaves like the back button.
            case android.R.id.home:
                // Ícone da action bar clicado; volta para a tela anterior
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the screen from CategoryLists after a load. It rebuilds the twelve month cells,
     * highlights mesSelecao, shows or hides both event lists with fresh adapters, then ends the
     * pull refresh and dismisses pd. It needs onCreate to have run and pd to be set.
     */
    public static void montaEventos()
    {
        // Pega os containers dos meses
        mesesCima = (LinearLayout) mainview.findViewById(R.id.mesesCima);
        mesesBaixo = (LinearLayout) mainview.findViewById(R.id.mesesBaixo);

        // Se for refresh da página, remove views antigas
        mesesCima.removeAllViews();
        mesesBaixo.removeAllViews();

        // Monta meses
        int contadorMeses = 0;
        // Months 0–5 go to the top row and 6–11 to the bottom. marcaSelecaoMes searches for them
        // in the same split.
        while (contadorMeses < 6)
        {
            montaMes(contadorMeses, mesesCima);
            contadorMeses++;
        }
        while (contadorMeses < 12)
        {
            montaMes(contadorMeses, mesesBaixo);
            contadorMeses++;
        }

        // Atualiza seleção de mês no calendário
        marcaSelecaoMes(mesesCima, mesesBaixo);

        // Monta meus eventos
        ListView listMeusEventos = (ListView) mainview.findViewById(R.id.listaMeusEventos);
        TextView labelMeusEv = (TextView) mainview.findViewById(R.id.labelMeusEv);
        TextView labelEv = (TextView) mainview.findViewById(R.id.labelProx);
        View divisor = mainview.findViewById(R.id.DivisorEventos);

        // Se não houver 'meus eventos' esconde header
        if (CategoryLists.meusEventos.size() == 0)
        {
            // With no 'my events', the label, divider and list are all hidden. An existing adapter
            // is only notified, not replaced.
            labelMeusEv.setVisibility(View.GONE);
            divisor.setVisibility(View.GONE);
            listMeusEventos.setVisibility(View.GONE);
            if (adapterMeusEventos != null)
            {
                adapterMeusEventos.notifyDataSetChanged();
            }
        }
        else
        {
            labelMeusEv.setVisibility(View.VISIBLE);
            divisor.setVisibility(View.VISIBLE);
            listMeusEventos.setVisibility(View.VISIBLE);
            // A new adapter is built over the shared list on each render, and the click listener
            // below indexes that same list.
            adapterMeusEventos = new EventosAdapter(mainview.getContext(), CategoryLists.meusEventos);
            listMeusEventos.setAdapter(adapterMeusEventos);
            adapterMeusEventos.notifyDataSetChanged();
            listMeusEventos.setDivider(mainview.getContext().getResources().getDrawable(R.drawable.transparent_color));
            listMeusEventos.setDividerHeight(15);
            // 15 matches the divider height set just above.
            Lists.setListViewHeightBasedOnChildren(listMeusEventos, 15);
            listMeusEventos.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Gson gson = new Gson();
                    Intent i = new Intent(mainview.getContext(), EventosInterna.class);
                    // The tapped event goes to EventosInterna as Gson JSON under 'evento', looked
                    // up by position in CategoryLists.meusEventos as it stands at tap time.
                    i.putExtra("evento", gson.toJson(CategoryLists.meusEventos.get(position)));
                    mainview.getContext().startActivity(i);
                }
            });
        }
        
        Log.d("", "CategoryLists.Meuseventos" + CategoryLists.meusEventos);
        
        Log.d("", "CategoryLists.eventos = " + CategoryLists.eventos);
        // Se não houver 'eventos' esconde header
        if (CategoryLists.eventos.size() == 0)
        {
            // The divider is shared with the 'my events' block. When there are 'my events' but no
            // events, this hides it again. The events list itself is not hidden here.
            labelEv.setVisibility(View.GONE);
            divisor.setVisibility(View.GONE);
            if (adapterEventos != null)
            {
                adapterEventos.notifyDataSetChanged();
            }
        }
        else
        {
            labelEv.setVisibility(View.VISIBLE);
            final ListView listEventos = (ListView) mainview.findViewById(R.id.listaEventos);
            adapterEventos = new EventosAdapter(mainview.getContext(), CategoryLists.eventos);
            listEventos.setAdapter(adapterEventos);
            adapterEventos.notifyDataSetChanged();
            listEventos.setDivider(mainview.getContext().getResources().getDrawable(R.drawable.transparent_color));
            listEventos.setDividerHeight(15);
            // Same 15 spacing as the divider, as in the 'my events' list.
            Lists.setListViewHeightBasedOnChildren(listEventos, 15);
            listEventos.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Gson gson = new Gson();
                    Intent i = new Intent(mainview.getContext(), EventosInterna.class);
                    // Serialized the same way as 'my events' items, but indexed in
                    // CategoryLists.eventos.
                    i.putExtra("evento", gson.toJson(CategoryLists.eventos.get(position)));
                    mainview.getContext().startActivity(i);
                }
            });
        }

        // Finaliza o refresh
        mPullRefreshScrollView.onRefreshComplete();
        pd.dismiss();
    }

    // Define a cor de acordo com a modalidade
    public static String corPorModalidade(String modalidade)
    {
        // Maps a sport key to a colour string for geraDrawable. Unknown keys keep this default.
        // 'fight' and 'fighting' share one colour. A null key throws NullPointerException at the
        // first equals.
        String cor = "#A9A9A9";
        if (modalidade.equals("running"))
        	cor = "#94c83d";
        if (modalidade.equals("walking"))
        	cor = "#ffcb31";
        if (modalidade.equals("biking"))
        	cor = "#fed38e";
        if (modalidade.equals("swimming"))
        	cor = "#00aeef";
        if (modalidade.equals("skating"))
        	cor = "#0e76bc";
        if (modalidade.equals("surf"))
        	cor = "#6ecff6";
        if (modalidade.equals("soccer"))
        	cor = "#42bc90";
        if (modalidade.equals("tennis"))
        	cor = "#585ca9";
        if (modalidade.equals("basket"))
        	cor = "#1cb04f";
        if (modalidade.equals("volley"))
        	cor = "#ad2c91";
        if (modalidade.equals("gym"))
        	cor = "#ee3a80";
        if (modalidade.equals("summer"))
        	cor = "#f58220";
        if (modalidade.equals("fighting"))
        	cor = "#f89f7c";
        if (modalidade.equals("fight"))
        	cor = "#f89f7c";
        if (modalidade.equals("climbing"))
        	cor = "#fdb813";
        if (modalidade.equals("dance"))
        	cor = "#f15a5b";

        return cor;
    }

    /**
     * Highlights the mesSelecao month with white text on a grey background. A value of 0, or
     * anything outside 1–12, changes nothing. Other months keep their freshly inflated look.
     * January–June are looked up in mesesCima and July–December in mesesBaixo.
     */
    static void marcaSelecaoMes(LinearLayout mesesCima, LinearLayout mesesBaixo)
    {
    	// Marca o Mês em que houve o clique (mesSelecao == mês clicado)
    	switch (mesSelecao)
        {
            case 1:
            	RelativeLayout llJan = (RelativeLayout) mesesCima.findViewById(R.id.llJan);
            	TextView tvJan = (TextView) mesesCima.findViewById(R.id.tvMesJaneiro);
            	tvJan.setTextColor(Color.WHITE);
            	llJan.setBackgroundColor(Color.parseColor("#A9A9A9")); 
            	break;
            	
            case 2:
            	RelativeLayout llFev = (RelativeLayout) mesesCima.findViewById(R.id.llFev);
            	TextView tvFev = (TextView) mesesCima.findViewById(R.id.tvMesFevereiro);
            	tvFev.setTextColor(Color.WHITE);
            	llFev.setBackgroundColor(Color.parseColor("#A9A9A9")); 
            	break;
            	
            case 3:
            	RelativeLayout llMar = (RelativeLayout) mesesCima.findViewById(R.id.llMar);
            	TextView tvMar = (TextView) mesesCima.findViewById(R.id.tvMesMarco);
	            tvMar.setTextColor(Color.WHITE);
	            llMar.setBackgroundColor(Color.parseColor("#A9A9A9")); 
	            break;
            	
            case 4:
            	RelativeLayout llAbr = (RelativeLayout) mesesCima.findViewById(R.id.llAbr);
            	TextView tvAbr = (TextView) mesesCima.findViewById(R.id.tvMesAbril);
            	tvAbr.setTextColor(Color.WHITE);
            	llAbr.setBackgroundColor(Color.parseColor("#A9A9A9")); 
            	break;
            	
            case 5:
            	RelativeLayout llMai = (RelativeLayout) mesesCima.findViewById(R.id.llMai);
            	TextView tvMai = (TextView) mesesCima.findViewById(R.id.tvMesMaio);
            	tvMai.setTextColor(Color.WHITE);
            	llMai.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
                
            case 6:
            	RelativeLayout llJun = (RelativeLayout) mesesCima.findViewById(R.id.llJun);
            	TextView tvJun = (TextView) mesesCima.findViewById(R.id.tvMesJunho);
            	tvJun.setTextColor(Color.WHITE);
            	llJun.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 7:
            	RelativeLayout llJulho = (RelativeLayout) mesesBaixo.findViewById(R.id.llJul);
            	TextView tvJul = (TextView) mesesBaixo.findViewById(R.id.tvMesJulho);
            	tvJul.setTextColor(Color.WHITE);
            	llJulho.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 8:
            	RelativeLayout llAgo = (RelativeLayout) mesesBaixo.findViewById(R.id.llAgo);
            	TextView tvAgo = (TextView) mesesBaixo.findViewById(R.id.tvMesAgosto);
            	tvAgo.setTextColor(Color.WHITE);
            	llAgo.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 9:
            	RelativeLayout llSet = (RelativeLayout) mesesBaixo.findViewById(R.id.llSet);
            	TextView tvSet = (TextView) mesesBaixo.findViewById(R.id.tvMesSetembro);
            	tvSet.setTextColor(Color.WHITE);
            	llSet.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 10:
            	RelativeLayout llOut = (RelativeLayout) mesesBaixo.findViewById(R.id.llOut);
            	TextView tvOut = (TextView) mesesBaixo.findViewById(R.id.tvMesOutubro);
            	tvOut.setTextColor(Color.WHITE);
            	llOut.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 11:
            	RelativeLayout llNov = (RelativeLayout) mesesBaixo.findViewById(R.id.llNov);
            	TextView tvNov = (TextView) mesesBaixo.findViewById(R.id.tvMesNovembro);
            	tvNov.setTextColor(Color.WHITE);
            	llNov.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
            	
            case 12:
            	RelativeLayout llDez = (RelativeLayout) mesesBaixo.findViewById(R.id.llDez);
            	TextView tvDez = (TextView) mesesBaixo.findViewById(R.id.tvMesDezembro);
            	tvDez.setTextColor(Color.WHITE);
            	llDez.setBackgroundColor(Color.parseColor("#A9A9A9"));
            	break;
        }
    }

    public static GradientDrawable geraDrawable(String cor)
    {
        // Builds the coloured oval used for one sport dot. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, so cor should come from
        // corPorModalidade.
        GradientDrawable dr = new GradientDrawable();
        dr.setCornerRadius(1);
        dr.setColor(Color.parseColor(cor));
        dr.setShape(GradientDrawable.OVAL);

        return dr;
    }

    @SuppressLint("NewApi")
    public static GradientDrawable geraDegrade(int[] cor)
    {
        // Gradient over the given colours, in GradientDrawable's default top-to-bottom
        // orientation. The annotation silences lint's API-level check on setColors.
        GradientDrawable dr = new GradientDrawable();
        dr.setColors(cor);

        return dr;
    }

    
    /**
     * Inflates month meses (0 = January … 11 = December) into pai and labels it. It makes the cell
     * clickable when the month has sports, bolds it when getJoinedEvento is true, and shows up to
     * four sport dots. It does nothing when calendarioEventos is empty; otherwise it reads entry
     * meses, so a non-empty list needs twelve entries in month order.
     */
    public static void montaMes(int meses, ViewGroup pai)
    {
        if (CategoryLists.calendarioEventos.size() > 0)
        {
            View mes;
            TextView tvMes = null;
            View md01 = null;
            View md02 = null;
            View md03 = null;
            View md04 = null;

            // Janeiro
            if (meses == 0)
            {
                // Inflating with a non-null root attaches the cell and returns the root, so mes is
                // pai and each lookup searches the whole row. The month-specific ids are what keep
                // one month from finding another month's views.
                mes = inflator.inflate(R.layout.view_mes_janeiro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesJaneiro);
                md01 = mes.findViewById(R.id.modalidadeMesJaneiro01);
                md02 = mes.findViewById(R.id.modalidadeMesJaneiro02);
                md03 = mes.findViewById(R.id.modalidadeMesJaneiro03);
                md04 = mes.findViewById(R.id.modalidadeMesJaneiro04);
            }

            // Fevereiro
            if (meses == 1)
            {
                mes = inflator.inflate(R.layout.view_mes_fevereiro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesFevereiro);
                md01 = mes.findViewById(R.id.modalidadeMesFevereiro01);
                md02 = mes.findViewById(R.id.modalidadeMesFevereiro02);
                md03 = mes.findViewById(R.id.modalidadeMesFevereiro03);
                md04 = mes.findViewById(R.id.modalidadeMesFevereiro04);
            }

            // Março
            if (meses == 2)
            {
                mes = inflator.inflate(R.layout.view_mes_marco, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesMarco);
                md01 = mes.findViewById(R.id.modalidadeMesMarco01);
                md02 = mes.findViewById(R.id.modalidadeMesMarco02);
                md03 = mes.findViewById(R.id.modalidadeMesMarco03);
                md04 = mes.findViewById(R.id.modalidadeMesMarco04);
            }

            // Abril
            if (meses == 3)
            {
                mes = inflator.inflate(R.layout.view_mes_abril, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesAbril);
                md01 = mes.findViewById(R.id.modalidadeMesAbril01);
                md02 = mes.findViewById(R.id.modalidadeMesAbril02);
                md03 = mes.findViewById(R.id.modalidadeMesAbril03);
                md04 = mes.findViewById(R.id.modalidadeMesAbril04);
            }

            // Maio
            if (meses == 4)
            {
                mes = inflator.inflate(R.layout.view_mes_maio, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesMaio);
                md01 = mes.findViewById(R.id.modalidadeMesMaio01);
                md02 = mes.findViewById(R.id.modalidadeMesMaio02);
                md03 = mes.findViewById(R.id.modalidadeMesMaio03);
                md04 = mes.findViewById(R.id.modalidadeMesMaio04);
            }

            // Junho
            if (meses == 5)
            {
                mes = inflator.inflate(R.layout.view_mes_junho, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesJunho);
                md01 = mes.findViewById(R.id.modalidadeMesJunho01);
                md02 = mes.findViewById(R.id.modalidadeMesJunho02);
                md03 = mes.findViewById(R.id.modalidadeMesJunho03);
                md04 = mes.findViewById(R.id.modalidadeMesJunho04);
            }

            // Julho
            if (meses == 6)
            {
                mes = inflator.inflate(R.layout.view_mes_julho, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesJulho);
                md01 = mes.findViewById(R.id.modalidadeMesJulho01);
                md02 = mes.findViewById(R.id.modalidadeMesJulho02);
                md03 = mes.findViewById(R.id.modalidadeMesJulho03);
                md04 = mes.findViewById(R.id.modalidadeMesJulho04);
            }

            // Agosto
            if (meses == 7)
            {
                mes = inflator.inflate(R.layout.view_mes_agosto, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesAgosto);
                md01 = mes.findViewById(R.id.modalidadeMesAgosto01);
                md02 = mes.findViewById(R.id.modalidadeMesAgosto02);
                md03 = mes.findViewById(R.id.modalidadeMesAgosto03);
                md04 = mes.findViewById(R.id.modalidadeMesAgosto04);
            }

            // Setembro
            if (meses == 8)
            {
                mes = inflator.inflate(R.layout.view_mes_setembro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesSetembro);
                md01 = mes.findViewById(R.id.modalidadeMesSetembro01);
                md02 = mes.findViewById(R.id.modalidadeMesSetembro02);
                md03 = mes.findViewById(R.id.modalidadeMesSetembro03);
                md04 = mes.findViewById(R.id.modalidadeMesSetembro04);
            }

            // Outubro
            if (meses == 9)
            {
                mes = inflator.inflate(R.layout.view_mes_outubro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesOutubro);
                md01 = mes.findViewById(R.id.modalidadeMesOutubro01);
                md02 = mes.findViewById(R.id.modalidadeMesOutubro02);
                md03 = mes.findViewById(R.id.modalidadeMesOutubro03);
                md04 = mes.findViewById(R.id.modalidadeMesOutubro04);
            }

            // Novembro
            if (meses == 10)
            {
                mes = inflator.inflate(R.layout.view_mes_novembro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesNovembro);
                md01 = mes.findViewById(R.id.modalidadeMesNovembro01);
                md02 = mes.findViewById(R.id.modalidadeMesNovembro02);
                md03 = mes.findViewById(R.id.modalidadeMesNovembro03);
                md04 = mes.findViewById(R.id.modalidadeMesNovembro04);
            }

            // Dezembro
            if (meses == 11)
            {
                mes = inflator.inflate(R.layout.view_mes_dezembro, pai);
                tvMes = (TextView) mes.findViewById(R.id.tvMesDezembro);
                md01 = mes.findViewById(R.id.modalidadeMesDezembro01);
                md02 = mes.findViewById(R.id.modalidadeMesDezembro02);
                md03 = mes.findViewById(R.id.modalidadeMesDezembro03);
                md04 = mes.findViewById(R.id.modalidadeMesDezembro04);
            }
            
            // Seta nome do mês
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // getData is split on '-', with part 0 as the year and part 1 as the 1-based month,
            // hence the -1 for Calendar.MONTH.
            cal.set(Calendar.YEAR, Integer.parseInt(CategoryLists.calendarioEventos.get(meses).getData().split("-")[0]));
            cal.set(Calendar.MONTH, (Integer.parseInt(CategoryLists.calendarioEventos.get(meses).getData().split("-")[1]) - 1));
            // Label is the pt-BR short month, uppercased (for example JAN or FEV). The click
            // handler below compares against these exact texts.
            tvMes.setText(new SimpleDateFormat("MMM", new Locale("pt", "BR")).format(cal.getTime()).toUpperCase());
            

            // Se o mês não tiver evento deixa com a cor da fonte cinza claro e impossibilita que usuário clique sobre o mês
            if (CategoryLists.calendarioEventos.get(meses).getModalidades().size() == 0)
            {
                // A month without sports gets light grey text and no click listener.
                tvMes.setTextColor(Color.parseColor("#DCDCDC"));
            }
            // Adiciona click listener no mês que possuan eventos (atualiza página de eventos de acordo com o mês clicado)
            else
            {
                tvMes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	// Maps the label back to a month number and a first-of-month date in the
                    	// selected year. For example, 'MAR' gives date ano-3-1 and selecionado 3.
                    	// A label matching none leaves selecionado at 0.
                    	int selecionado = 0;
                        TextView tv = (TextView) v;

                        if (tv.getText().equals("JAN"))
                        {
                    		date = ano + "-1-1";
                    		selecionado = 1;
                        }
                        if (tv.getText().equals("FEV"))
                        {
                    		date = ano + "-2-1";
                    		selecionado = 2;
                        }
                        if (tv.getText().equals("MAR"))
                        {
                    		date = ano + "-3-1";
                    		selecionado = 3;
                        }
                        if (tv.getText().equals("ABR"))
                        {
                    		date = ano + "-4-1";
                    		selecionado = 4;
                        }
                        if (tv.getText().equals("MAI"))
                        {
                    		date = ano + "-5-1";
                    		selecionado = 5;
                        }
                        if (tv.getText().equals("JUN"))
                        {
                    		date = ano + "-6-1";
                    		selecionado = 6;
                        }
                        if (tv.getText().equals("JUL"))
                        {
                    		date = ano + "-7-1";
                    		selecionado = 7;
                        }
                        if (tv.getText().equals("AGO"))
                        {
                    		date = ano + "-8-1";
                    		selecionado = 8;
                        }
                        if (tv.getText().equals("SET"))
                        {
                    		date = ano + "-9-1";
                    		selecionado = 9;
                        }
                        if (tv.getText().equals("OUT"))
                        {
                    		date = ano + "-10-1";
                    		selecionado = 10;
                        }
                        if (tv.getText().equals("NOV"))
                        {
                    		date = ano + "-11-1";
                    		selecionado = 11;
                        }
                        if (tv.getText().equals("DEZ"))
                        {
                    		date = ano + "-12-1";
                    		selecionado = 12;
                        }         
                        
                        // Se mês clicado for = mesSelecao então é pra ser desmarcado e voltar pro mês atual e exibir os próximos eventos
                        if (mesSelecao == selecionado)
                        {
                        	// Tapping the month that is already selected clears the filter. With
                        	// no month selected and an unmatched label, both values are 0, so this
                        	// branch is taken as well.
                        	mesSelecao = 0;
                        	
                        	String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                       
                        	// Compara se ano do usuario é o ano atual
                       		if (ano.equals(currentDateTimeString.split("/")[2].split(" ")[0]))
	                           {
                                // Back in the current year, the list restarts from today
                                // (year-MM-dd). In another year it restarts from January 1 of ano.
                                date = ano + "-" + currentDateTimeString.split("/")[1] + "-" + currentDateTimeString.split("/")[0];
                           }
	                       	else
                            {
                                date = ano + "-1-1";
                            }
                        }
                        else
                        {
                            // The new month is only stored here. It is painted by marcaSelecaoMes
                            // when the resulting load reaches montaEventos.
                            mesSelecao = selecionado;
                        }
                        Log.d("", "ano = " + ano);
                        // Any month change restarts paging before the dialog is shown and the task
                        // runs.
                        page = 0;
                        String url = "http://api.euatleta.brametia.globo.com/events/calendar?page=" + page + "&limit=" + limit + "&date=" + date;
                        pd = new ProgressDialog(context);
                		pd.setMessage("Carregando...");
                		pd.show();
                        CalendarioEventosTask cet = new CalendarioEventosTask(url, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"));
                        cet.execute();
                    }
                });
            }
        	
            // Se mês já tiver evento marcado deixa bold
            if (CategoryLists.calendarioEventos.get(meses).getJoinedEvento() == true) {
            	// Bold marks months where getJoinedEvento is true, whether or not they have
            	// sports.
            	tvMes.setTypeface(null, Typeface.BOLD);       	
            }
            
            // Verifica quais modalidades possuem eventos no mês em questão (1ª modalidade)
            if (CategoryLists.calendarioEventos.get(meses).getModalidades().size() > 0)
            {
                // Dots follow the order of getModalidades, one per sport, up to four; a fifth
                // sport or later gets no dot. Dots that are not reached keep the layout's own
                // visibility.
                md01.setBackgroundDrawable(geraDrawable(corPorModalidade(CategoryLists.calendarioEventos.get(meses).getModalidades().get(0))));
                md01.setVisibility(View.VISIBLE);
            }

            // 2ª modalidade
            if (CategoryLists.calendarioEventos.get(meses).getModalidades().size() > 1)
            {
            	md02.setBackgroundDrawable(geraDrawable(corPorModalidade(CategoryLists.calendarioEventos.get(meses).getModalidades().get(1))));
            	md02.setVisibility(View.VISIBLE);
            }

            // 3ª modalidade
            if (CategoryLists.calendarioEventos.get(meses).getModalidades().size() > 2)
            {
            	md03.setBackgroundDrawable(geraDrawable(corPorModalidade(CategoryLists.calendarioEventos.get(meses).getModalidades().get(2))));
            	md03.setVisibility(View.VISIBLE);
            }

            // 4ª modalidade
            if (CategoryLists.calendarioEventos.get(meses).getModalidades().size() > 3)
            {
            	md04.setBackgroundDrawable(geraDrawable(corPorModalidade(CategoryLists.calendarioEventos.get(meses).getModalidades().get(3))));
            	md04.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Repeats the query with the current page and date behind a new loading dialog. It reads
     * mainview and context, so onCreate must have run.
     */
    public static void executaTask() 
    {
    	pd = new ProgressDialog(context);
		pd.setMessage("Carregando...");
		pd.show();
    	String url = "http://api.euatleta.brametia.globo.com/events/calendar?page=" + page + "&limit=" + limit + "&date=" + date;
       	CalendarioEventosTask cet = new CalendarioEventosTask(url, Util.getSharedPreference(mainview.getContext(), "euatleta_hash"));
       	cet.execute();	
    }
    
    
    
    public static void semConexaoInternet()
    {
        // The null checks make this a no-op before onCreate, or when the layout has no banner.
        if (mainview != null)
        {
            TextView faixa = (TextView) mainview.findViewById(R.id.faixa_conectividade_evento);
            if (faixa != null)
            {
                faixa.setText("SEM CONEXÃO COM A INTERNET");
                faixa.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void conexaoInternet()
    {
        if (mainview != null)
        {
            // Hides the banner that semConexaoInternet or alertaInternet showed. The null checks
            // make it a no-op before onCreate.
            TextView faixa = (TextView) mainview.findViewById(R.id.faixa_conectividade_evento);
            if (faixa != null)
            {
                faixa.setVisibility(View.GONE);
            }
        }
    }

    // Monitoramento Comscore
    @Override
    protected void onResume()
    {
        // Paired with onExitForeground in onPause, so comScore counts only the time this screen is
        // visible.
        comScore.onEnterForeground();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        comScore.onExitForeground();
        super.onPause();
    }
}
