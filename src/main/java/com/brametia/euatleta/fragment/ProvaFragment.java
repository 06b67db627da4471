/*
 * Shows the user's events in two lists, lets the user pick one, and registers a new activity for
 * it on the server before opening the screen that records it. onCreateView resets the shared
 * static state, inflates the layout, shows a progress dialog and starts a Prova task with the
 * stored hash. montaListaProvas reads CategoryLists.eventoHoje and CategoryLists.eventosProva,
 * builds both lists, wires the tap handlers and dismisses that dialog, so it needs onCreateView to
 * have run first. Taps record the chosen index, its list and a prepared Atividade in static
 * fields. The start button hands these to cadastrarAtividade, whose response handler opens the
 * running or manual screen.
 */
package com.brametia.euatleta.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.AtividadeActivity;
import com.brametia.euatleta.activity.AtividadeManualActivity;
import com.brametia.euatleta.activity.RunningActivity;
import com.brametia.euatleta.adapter.ProvaAdapter;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.tasks.Prova;
import com.brametia.euatleta.util.ControladorInternet;
import com.google.gson.Gson;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Every field except contexto is static, so the selection, the views and the pending Atividade are
 * shared by all instances and by the static methods. Only the most recently created view is
 * reachable through them.
 */
public class ProvaFragment extends Fragment implements Strings {
	static ListView listMeusEventos;
	static ListView listEventos;
	static View mainview;
	static ProgressDialog pd;
	Context contexto;
	static SharedPreferences settings;
	/**
	 * Either "running" or "manual"; cadastrarAtividade uses it to pick RunningActivity or
	 * AtividadeManualActivity.
	 */
	static String tipo;
	public static ProvaAdapter adapterEventos;
	public static ProvaAdapter adapterMeusEventos;
	/**
	 * One Atividade object that every tap mutates; cadastrarAtividade also sets its event id and
	 * then serializes it for the next screen.
	 */
	static Atividade atividade;
	/**
	 * Row index of the current selection inside the list named by lista, or null when no row is
	 * selected.
	 */
	static Integer selecionado = null;
	/**
	 * Colour string from selecionarCor for the selected sport, passed to the next screen as the
	 * "cor" extra.
	 */
	static String cor;
	/**
	 * "meusEventos" when the selection is in the today list, "eventos" when it is in the other
	 * list, null otherwise; the tap handlers use it to clear a selection held by the other list.
	 */
	static String lista;
	/**
	 * "minhaProva" means selecionado indexes eventoHoje, and "prova" means it indexes
	 * eventosProva; the start button and the response handler use it to choose which list to read.
	 */
	static String tipoCadAtividade;
	/**
	 * The host activity, which is finished once the next screen has been started.
	 */
	static Activity atividadeActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		adapterEventos=null;
		adapterMeusEventos=null;
		selecionado = null;
		tipo=null;
		cor=null;
		lista=null;
		listMeusEventos=null;
		listEventos=null;
		tipoCadAtividade=null;
		mainview = inflater.inflate(R.layout.fragment_prova, container, false);
		atividade = new Atividade();
		
		// The hash stored here is sent later as the X-EUATLETA-ID header in cadastrarAtividade.
		settings = getActivity().getSharedPreferences(
				"euAtletaSharedPreferences", Context.MODE_PRIVATE);
		atividadeActivity = getActivity();
		contexto =  mainview.getContext();
		// loading dos eventos
		pd = new ProgressDialog(contexto);
		pd.setMessage("carregando...");
		pd.show();
		String url = "https://api.euatleta.example/me/events";

		// The request is authenticated with the stored hash, read through Util rather than from
		// settings.
		Prova p = new Prova(url,Util.getSharedPreference(mainview.getContext(), "euatleta_hash"));
		p.execute();
		
		LinearLayout llIniciarProva = (LinearLayout) mainview.findViewById(R.id.btIniciarProva);
		llIniciarProva.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button does nothing until a row is selected. tipoCadAtividade decides
				// whether the index is looked up in eventosProva or in eventoHoje to get the event
				// id.
				if (selecionado != null) {
					if(tipoCadAtividade.equals("prova"))
						cadastrarAtividade(atividade, cor, CategoryLists.eventosProva.get(selecionado).getEvId(),tipo);
					if(tipoCadAtividade.equals("minhaProva"))
						cadastrarAtividade(atividade, cor, CategoryLists.eventoHoje.get(selecionado).getEvId(),tipo);
				}
			}
		});
		
		Util.overrideFonts(contexto, mainview);

		return mainview;
	}

	/**
	 * Builds both lists from CategoryLists and attaches their tap handlers. Every selection change
	 * recolours rows directly through their views instead of through the adapters. If both lists
	 * are empty, the host switches to its training choice instead.
	 */
	public static void montaListaProvas() {
		
		listMeusEventos = (ListView) mainview
				.findViewById(R.id.listaMinhasProvas);
		final TextView labelMeusEv = (TextView) mainview
				.findViewById(R.id.prova_hoje);
		final TextView labelEv = (TextView) mainview
				.findViewById(R.id.prova_passada);
		final View divisor = mainview.findViewById(R.id.DivisorProvas);

		// Everything starts hidden, and each branch below shows only the parts whose list has
		// rows.
		labelMeusEv.setVisibility(View.GONE);
		divisor.setVisibility(View.GONE);
		listMeusEventos.setVisibility(View.GONE);
		labelEv.setVisibility(View.GONE);
		divisor.setVisibility(View.GONE);
		// With no events at all, AtividadeActivity.selecionaTreino takes over and the progress
		// dialog from onCreateView is closed here.
		if (CategoryLists.eventoHoje.size() == 0
				&& CategoryLists.eventosProva.size() == 0) {
			AtividadeActivity.selecionaTreino();
			pd.dismiss();
		} else {

			// seta o adapter para mostrar os eventos do usuário que iniciam
			// hoje (um ou mais)
			if (CategoryLists.eventoHoje.size() == 0) {
				// An empty today list stays hidden; an existing adapter is only notified, and no
				// new adapter is built.
				labelMeusEv.setVisibility(View.GONE);
				divisor.setVisibility(View.GONE);
				listMeusEventos.setVisibility(View.GONE);
				if (adapterMeusEventos != null) {
					adapterMeusEventos.notifyDataSetChanged();
				}
			} else {
				labelMeusEv.setVisibility(View.VISIBLE);
				divisor.setVisibility(View.VISIBLE);
				listMeusEventos.setVisibility(View.VISIBLE);
				// A new adapter is created over the shared eventoHoje list on every call,
				// replacing any earlier one.
				adapterMeusEventos = new ProvaAdapter(
						mainview.getContext(),
						CategoryLists.eventoHoje);
				listMeusEventos.setAdapter(adapterMeusEventos);

				adapterMeusEventos.notifyDataSetChanged();
				listMeusEventos.setDivider(mainview.getContext()
						.getResources()
						.getDrawable(R.drawable.transparent_color));
				listMeusEventos.setDividerHeight(15);
				Lists.setListViewHeightBasedOnChildren(listMeusEventos, 15);
				// Each tap toggles the selection. A second tap on the same row deselects it, a tap
				// on another row moves the highlight, and a first tap selects it.
				listMeusEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// A selection held by the other list is visually cleared and dropped
							// first, so the code below treats this tap as a first selection.
							if(lista!=null){
								if(lista.equals("eventos")){
									lista=null;
									limpaSelecaoOutraLista("eventos", selecionado);
									selecionado=null;
								}
							}
							// A today event is registered as a live running session timed from
							// now; RunningActivity.uuid is cleared until the server response in
							// cadastrarAtividade sets it again.
							tipoCadAtividade = "minhaProva";
							atividade.setDate(new GregorianCalendar().getTime());
							Log.d("", "atividade.getDate" + atividade.getDate());
							tipo = "running";
							RunningActivity.uuid = null;
							// A null or empty sport falls back to "running", so selecionarCor
							// always receives a non-null value.
							if (CategoryLists.eventoHoje.get(position).getEsporte() != null && !CategoryLists.eventoHoje.get(position).getEsporte().equals("")) {
								atividade.setModalidade(CategoryLists.eventoHoje.get(position).getEsporte());
							} else {
								atividade.setModalidade("running");
							}
							atividade.setOutdor(true);
							cor = selecionarCor(atividade.getModalidade());

							// Three cases: another row of this list is selected, the same row is
							// tapped again, or nothing is selected yet.
							if (selecionado != null) {
								if (selecionado != position) {
									// The stored index is used as a child index of the ListView to
									// reach the previously highlighted row's view.
									View vAntigo = listMeusEventos.getChildAt(selecionado);
									LinearLayout rlAntigo = (LinearLayout) vAntigo.findViewById(R.id.linearProva);

									LinearLayout rl = (LinearLayout) view.findViewById(R.id.linearProva);
									LinearLayout btIniciar = (LinearLayout) mainview.findViewById(R.id.btIniciarProva);
									TextView evNome = (TextView) rl.findViewById(R.id.evNome);
									TextView dtDia = (TextView) rl.findViewById(R.id.dtDia);
									TextView dtMes = (TextView) rl.findViewById(R.id.dtMes);
									evNome.setTextColor(Color.parseColor("#F4782B"));
									rl.setBackgroundColor(Color.parseColor("#FFFAC2"));
									// The highlight icon is looked up by resource name at runtime.
									int icEvento = rl.getContext().getResources().getIdentifier("evento_laranja", "drawable", rl.getContext().getPackageName());
									ImageView ivDt = (ImageView) rl.findViewById(R.id.dtEvento);
									ivDt.setImageDrawable(rl.getResources().getDrawable(icEvento));
									btIniciar.setBackgroundColor(Color.parseColor("#F37021"));
									dtDia.setTextColor(Color.parseColor("#ffffff"));
									dtMes.setTextColor(Color.parseColor("#ffffff"));

									// TRATA ITEM ANTIGO
									TextView evNomeAntigo = (TextView) rlAntigo.findViewById(R.id.evNome);
									TextView dtDiaAntigo = (TextView) rlAntigo.findViewById(R.id.dtDia);
									TextView dtMesAntigo = (TextView) rlAntigo.findViewById(R.id.dtMes);
									evNomeAntigo.setTextColor(Color.parseColor("#000000"));
									rlAntigo.setBackgroundColor(Color.parseColor("#EFEFEF"));
									int icEventoAntigo = rlAntigo.getContext().getResources().getIdentifier("evento_branco", "drawable", rlAntigo.getContext().getPackageName());
									ImageView ivDtAntigo = (ImageView) rlAntigo.findViewById(R.id.dtEvento);
									ivDtAntigo.setImageDrawable(rlAntigo.getResources().getDrawable(icEventoAntigo));
									dtDiaAntigo.setTextColor(Color.parseColor("#000000"));
									dtMesAntigo.setTextColor(Color.parseColor("#000000"));
									lista="meusEventos";
									selecionado = position;
								} else {
									// Tapping the selected row again undoes the highlight, greys
									// the button and resets the label, so the start button becomes
									// a no-op.
									LinearLayout rl = (LinearLayout) view.findViewById(R.id.linearProva);
									LinearLayout btIniciar = (LinearLayout) mainview.findViewById(R.id.btIniciarProva);
									TextView labelIniciar = (TextView) mainview.findViewById(R.id.labelIniciarProva);
									TextView evNome = (TextView) rl.findViewById(R.id.evNome);
									TextView dtDia = (TextView) rl.findViewById(R.id.dtDia);
									TextView dtMes = (TextView) rl.findViewById(R.id.dtMes);
									evNome.setTextColor(Color.parseColor("#000000"));
									rl.setBackgroundColor(Color.parseColor("#EFEFEF"));
									int icEvento = rl.getContext().getResources().getIdentifier("evento_branco", "drawable", rl.getContext().getPackageName());
									ImageView ivDt = (ImageView) rl.findViewById(R.id.dtEvento);
									ivDt.setImageDrawable(rl.getResources().getDrawable(icEvento));
									btIniciar.setBackgroundColor(Color.parseColor("#ABABAB"));
									dtDia.setTextColor(Color.parseColor("#000000"));
									dtMes.setTextColor(Color.parseColor("#000000"));
									labelIniciar.setText("selecionar prova");
									selecionado = null;
									lista=null;
								}
							} else {
								// First selection: highlight the row, activate the button and show
								// the register label.
								LinearLayout rl = (LinearLayout) view.findViewById(R.id.linearProva);
								LinearLayout btIniciar = (LinearLayout) mainview.findViewById(R.id.btIniciarProva);
								TextView labelIniciar = (TextView) mainview.findViewById(R.id.labelIniciarProva);
								TextView evNome = (TextView) rl.findViewById(R.id.evNome);
								TextView dtDia = (TextView) rl.findViewById(R.id.dtDia);
								TextView dtMes = (TextView) rl.findViewById(R.id.dtMes);
								evNome.setTextColor(Color.parseColor("#F4782B"));
								rl.setBackgroundColor(Color.parseColor("#FFFAC2"));
								int icEvento = rl.getContext().getResources().getIdentifier("evento_laranja", "drawable", rl.getContext().getPackageName());
								ImageView ivDt = (ImageView) rl.findViewById(R.id.dtEvento);
								ivDt.setImageDrawable(rl.getResources().getDrawable(icEvento));
								btIniciar.setBackgroundColor(Color.parseColor("#F37021"));
								dtDia.setTextColor(Color.parseColor("#ffffff"));
								dtMes.setTextColor(Color.parseColor("#ffffff"));
								labelIniciar.setText("registrar prova");
								selecionado = position;
								lista="meusEventos";
							}
						
					}

				});
			}

			// SE NÃO HOUVER AS PROVAS REALIZADAS O ADAPTER NÃO SERÁ CONTRUIDO,
			// ESCONDE A LABEL DE PROVAS REALIZADAS
			if (CategoryLists.eventosProva.size() == 0) {

				// As with the today list, an empty list keeps its label hidden and only notifies
				// an existing adapter.
				labelEv.setVisibility(View.GONE);
				divisor.setVisibility(View.GONE);
				if (adapterEventos != null) {
					adapterEventos.notifyDataSetChanged();
				}
			} else {
				// Only the label is made visible here; the ListView's own visibility is left as
				// the layout defines it.
				labelEv.setVisibility(View.VISIBLE);
				listEventos = (ListView) mainview
						.findViewById(R.id.listaProvasPassadas);
				adapterEventos = new ProvaAdapter(
						mainview.getContext(),
						CategoryLists.eventosProva);
				listEventos.setAdapter(adapterEventos);
				adapterEventos.notifyDataSetChanged();
				listEventos.setDivider(mainview.getContext().getResources()
						.getDrawable(R.drawable.transparent_color));
				listEventos.setDividerHeight(15);
				Lists.setListViewHeightBasedOnChildren(listEventos, 15);
				listEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A selection held by the today list is cleared before this list takes it
						// over.
						if(lista!=null){
							if(lista.equals("meusEventos")){
								lista=null;
								limpaSelecaoOutraLista("meusEventos", selecionado);
								selecionado=null;
							}
						}

							// Events from this list are registered as manual entries dated at the
							// event's start, not at the current time.
							tipoCadAtividade = "prova";
							tipo = "manual";
							AtividadeManualActivity.uuid=null;
							// getDataEvento must look like year-month-dayThh:mm. Split on "-" it
							// gives year, month and "dayThh:mm…", and the last piece is split on
							// "T" and ":" for hour and minute. The month has 1 subtracted because
							// GregorianCalendar counts months from 0 (for example "06" becomes 5).
							// Seconds and anything after the minutes are ignored. A string without
							// these parts throws during parsing.
							atividade.setDate(new GregorianCalendar(
									Integer.parseInt(CategoryLists.eventosProva.get(position)
												.getDataEvento()
												.split("-")[0]),
											Integer.parseInt(CategoryLists.eventosProva.get(position)
												.getDataEvento()
												.split("-")[1]) - 1,
										Integer.parseInt(CategoryLists.eventosProva.get(position)
												.getDataEvento()
												.split("-")[2].split("T")[0]),
												Integer.parseInt(CategoryLists.eventosProva.get(position)
														.getDataEvento()
														.split("-")[2].split("T")[1]
																.split(":")[0]),
												Integer.parseInt(CategoryLists.eventosProva.get(position)
														.getDataEvento()
														.split("-")[2].split("T")[1]
																.split(":")[1])).getTime());
							Log.d("", "atividade.getDate = " + atividade.getDate());
							// Same sport fallback as in the today list.
							if (CategoryLists.eventosProva.get(position)
									.getEsporte() != null
									&& !CategoryLists.eventosProva.get(position)
											.getEsporte().equals("")) {
								atividade.setModalidade(CategoryLists.eventosProva.get(position)
												.getEsporte());
							} else {
								atividade.setModalidade("running");
							}

							atividade.setOutdor(true);
							cor = selecionarCor(atividade.getModalidade());

							// Same three selection cases as in the today list, here with lista set
							// to "eventos".
							if (selecionado != null) {

								if (selecionado != position) {
									// TRATA ITEM ATUAL
									View vAntigo = listEventos
											.getChildAt(selecionado);
									LinearLayout rlAntigo = (LinearLayout) vAntigo
											.findViewById(R.id.linearProva);

									LinearLayout rl = (LinearLayout) view
											.findViewById(R.id.linearProva);

									// BOTAO ATIVO
									LinearLayout btIniciar = (LinearLayout) mainview
											.findViewById(R.id.btIniciarProva);
									TextView evNome = (TextView) rl
											.findViewById(R.id.evNome);
									TextView dtDia = (TextView) rl
											.findViewById(R.id.dtDia);
									TextView dtMes = (TextView) rl
											.findViewById(R.id.dtMes);

									evNome.setTextColor(Color
											.parseColor("#F4782B"));
									rl.setBackgroundColor(Color
											.parseColor("#FFFAC2"));

									int icEvento = rl
											.getContext()
											.getResources()
											.getIdentifier(
													"evento_laranja",
													"drawable",
													rl.getContext()
															.getPackageName());
									ImageView ivDt = (ImageView) rl
											.findViewById(R.id.dtEvento);
									ivDt.setImageDrawable(rl.getResources()
											.getDrawable(icEvento));

									btIniciar.setBackgroundColor(Color
											.parseColor("#F37021"));

									dtDia.setTextColor(Color
											.parseColor("#ffffff"));
									dtMes.setTextColor(Color
											.parseColor("#ffffff"));

									// TRATA ITEM ANTIGO
									TextView evNomeAntigo = (TextView) rlAntigo
											.findViewById(R.id.evNome);
									TextView dtDiaAntigo = (TextView) rlAntigo
											.findViewById(R.id.dtDia);
									TextView dtMesAntigo = (TextView) rlAntigo
											.findViewById(R.id.dtMes);
									evNomeAntigo.setTextColor(Color
											.parseColor("#000000"));
									rlAntigo.setBackgroundColor(Color
											.parseColor("#EFEFEF"));

									int icEventoAntigo = rlAntigo
											.getContext()
											.getResources()
											.getIdentifier(
													"evento_branco",
													"drawable",
													rlAntigo.getContext()
															.getPackageName());
									ImageView ivDtAntigo = (ImageView) rlAntigo
											.findViewById(R.id.dtEvento);
									ivDtAntigo.setImageDrawable(rlAntigo
											.getResources().getDrawable(
													icEventoAntigo));

									dtDiaAntigo.setTextColor(Color
											.parseColor("#000000"));
									dtMesAntigo.setTextColor(Color
											.parseColor("#000000"));

									// The label already reads "registrar prova" from the first
									// selection, so only the index and list owner change.
									selecionado = position;
									lista="eventos";

								} else {
									// Deselecting the same row leaves no selection in either list.
									LinearLayout rl = (LinearLayout) view
											.findViewById(R.id.linearProva);
									LinearLayout btIniciar = (LinearLayout) mainview
											.findViewById(R.id.btIniciarProva);
									TextView labelIniciar = (TextView) mainview
											.findViewById(R.id.labelIniciarProva);
									TextView evNome = (TextView) rl
											.findViewById(R.id.evNome);
									TextView dtDia = (TextView) rl
											.findViewById(R.id.dtDia);
									TextView dtMes = (TextView) rl
											.findViewById(R.id.dtMes);
									evNome.setTextColor(Color
											.parseColor("#000000"));
									rl.setBackgroundColor(Color
											.parseColor("#EFEFEF"));
									int icEvento = rl
											.getContext()
											.getResources()
											.getIdentifier(
													"evento_branco",
													"drawable",
													rl.getContext()
															.getPackageName());
									ImageView ivDt = (ImageView) rl
											.findViewById(R.id.dtEvento);
									ivDt.setImageDrawable(rl.getResources()
											.getDrawable(icEvento));
									btIniciar.setBackgroundColor(Color
											.parseColor("#ABABAB"));
									dtDia.setTextColor(Color
											.parseColor("#000000"));
									dtMes.setTextColor(Color
											.parseColor("#000000"));
									labelIniciar.setText("selecionar prova");
									selecionado = null;
									lista=null;
								}
							} else {
								// First selection in this list.
								LinearLayout rl = (LinearLayout) view
										.findViewById(R.id.linearProva);
								LinearLayout btIniciar = (LinearLayout) mainview
										.findViewById(R.id.btIniciarProva);
								TextView labelIniciar = (TextView) mainview
										.findViewById(R.id.labelIniciarProva);
								TextView evNome = (TextView) rl
										.findViewById(R.id.evNome);
								TextView dtDia = (TextView) rl
										.findViewById(R.id.dtDia);
								TextView dtMes = (TextView) rl
										.findViewById(R.id.dtMes);

								evNome.setTextColor(Color
										.parseColor("#F4782B"));
								rl.setBackgroundColor(Color
										.parseColor("#FFFAC2"));

								int icEvento = rl
										.getContext()
										.getResources()
										.getIdentifier("evento_laranja",
												"drawable",
												rl.getContext().getPackageName());
								ImageView ivDt = (ImageView) rl
										.findViewById(R.id.dtEvento);
								ivDt.setImageDrawable(rl.getResources()
										.getDrawable(icEvento));

								btIniciar.setBackgroundColor(Color
										.parseColor("#F37021"));

								dtDia.setTextColor(Color.parseColor("#ffffff"));
								dtMes.setTextColor(Color.parseColor("#ffffff"));

								labelIniciar.setText("registrar prova");
								lista="eventos";
								selecionado = position;
							

						}

					}

				});
			}

			// Both lists are set up at this point, so the loading dialog from onCreateView can
			// close.
			pd.dismiss();
		}
	}

	/**
	 * Posts a form-encoded activity for the event to the server. On success it opens the screen
	 * named by tipo, carrying the returned uuid, the event date text, the colour and the Atividade
	 * as JSON, and then finishes the host. On failure it only shows a toast.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void cadastrarAtividade(final Atividade atividade, final String corAtualizada,String id,final String tipo){

			// The selection is read now: a tap while the request is pending may clear or move it.
			final Integer escolhido = selecionado;
			// The list type is captured together with the index so the two stay paired in the
			// response handler.
			final String tipoEscolhido = tipoCadAtividade;
			AsyncHttpClient clientItens = new AsyncHttpClient();
			clientItens.addHeader("Content-Type", "application/x-www-form-urlencoded");
			// Without a stored hash the header is sent as an empty string.
			clientItens.addHeader("X-EUATLETA-ID", settings.getString("euatleta_hash", ""));

			RequestParams param = new RequestParams();
			param.add("type", atividade.getModalidade());
			// The event id goes into the Atividade object rather than into the form, so it reaches
			// the next screen through the serialized JSON.
			atividade.setIdEvento(id);
			param.add("status", "0");
			Log.d("", "atividade.getDate() = " + atividade.getDate());
			// The start time is formatted in the device's default time zone with no offset, for
			// example 8:30 local becomes "…T08:30:00".
			param.add("started",
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
							.format(atividade.getDate()));
			param.add("privacy.share", "false");
			

			Log.d("", "params = " + param);
			clientItens.addHeader("X-Origin", "android");
			clientItens.addHeader("Accept", "application/vnd.example.euatleta.api-v2.0+json");
			clientItens.post("https://api.euatleta.example/me/activities", param,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							Log.d("", "uuid = " + response);

							ControladorInternet internet = new ControladorInternet ();
							// Connectivity is checked again after a successful response, and the
							// dialog below is shown only when that check fails.
							boolean conectividade = internet.verificaConexao(mainview.getContext());
								if (conectividade) {
									// The fragment's context must be an AtividadeActivity; any
									// other host makes this cast throw.
									AtividadeActivity activityContext = (AtividadeActivity) mainview.getContext();
									
									Gson gson = new Gson();
									Intent intent = null;
		
									// Any tipo other than "manual" or "running" leaves intent
									// null, and the response is then ignored.
									if (tipo.equals("manual")) {
										intent = new Intent(activityContext,
												AtividadeManualActivity.class);
									}
		
									if (tipo.equals("running")) {
										intent = new Intent(activityContext,
												RunningActivity.class);
									}
		
									if (intent != null) {
										try {
											// Both screens' uuid fields get the same value from
											// the response. If the JSON lacks "uuid", the
											// exception is only printed and the fields keep their
											// previous values.
											RunningActivity.uuid = new JSONObject(response).getString("uuid");
											AtividadeManualActivity.uuid = new JSONObject(response).getString("uuid");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// This reads the selection taken when the request was sent.
										String dataProx = "";
										// Reorders the event's date text as day/month/year
										// followed by everything after the "T", seconds included.
										// For example, parts year Y, month M, "dThh:mm:ss" become
										// "d/M/Y hh:mm:ss".
										if (tipoEscolhido.equals("prova"))
											dataProx = CategoryLists.eventosProva
													.get(escolhido)
													.getDataEvento().split("-")[2]
													.split("T")[0]
													+ "/"
													+ CategoryLists.eventosProva
															.get(escolhido)
															.getDataEvento()
															.split("-")[1]
													+ "/"
													+ CategoryLists.eventosProva
															.get(escolhido)
															.getDataEvento()
															.split("-")[0]
													+ " "
													+ CategoryLists.eventosProva
															.get(escolhido)
															.getDataEvento()
															.split("-")[2]
															.split("T")[1];
		
										// Same formatting for a today event. If the captured type
										// matches neither value, dataProx stays empty.
										if (tipoEscolhido.equals("minhaProva"))
											dataProx = CategoryLists.eventoHoje
													.get(escolhido)
													.getDataEvento().split("-")[2]
													.split("T")[0]
													+ "/"
													+ CategoryLists.eventoHoje
															.get(escolhido)
															.getDataEvento()
															.split("-")[1]
													+ "/"
													+ CategoryLists.eventoHoje
															.get(escolhido)
															.getDataEvento()
															.split("-")[0]
													+ " "
													+ CategoryLists.eventoHoje
															.get(escolhido)
															.getDataEvento()
															.split("-")[2]
															.split("T")[1];
		
										intent.putExtra("dataFormatada", dataProx);
		
										intent.putExtra("cor", corAtualizada);
										// Gson serializes the shared Atividade, including the
										// event id set before the request.
										intent.putExtra("atividade",gson.toJson(atividade));
										mainview.getContext().startActivity(intent);
		
										// The host is closed after the next screen has been
										// started.
										atividadeActivity.finish();
									}
								}else{
									// The dialog's OK button only dismisses it, so the user stays
									// on this screen with the selection intact.
									new AlertDialog.Builder(mainview.getContext())
									  .setMessage("Ocorreu um erro ao tentar conectar a internet. Por favor verifique sua conex\u00e3o e tente novamente.")
									  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog, int which) { 
									    }
									  })
								  .setIcon(android.R.drawable.ic_dialog_alert).show();
								}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On failure nothing is launched and the selection stays as it was, so
							// the user can press the button again.
							Toast.makeText(mainview.getContext(),
									"SEM CONEXAO COM A INTERNET", Toast.LENGTH_SHORT).show();
							Log.d("RESPOSTA", "response code = " + statusCode);
							Log.d("RESPOSTA", "header = " + headers);
							Log.d("RESPOSTA", "response binary = "
									+ responseBody);

							super.onFailure(statusCode, headers, responseBody, error);
						}

					});

	}
	/**
	 * Maps a sport key to its colour. NFD normalization followed by removal of non-ASCII
	 * characters strips accents, so "é" matches as "e". The comparison is exact and
	 * case-sensitive, so "Running" or an unlisted sport returns an empty string.
	 */
	public static String selecionarCor(String modalidade){

		String cor = "";
		String nomeNormalizado = Normalizer.normalize(modalidade, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

		Log.d("", "modalidade = " + nomeNormalizado);
		if (nomeNormalizado.equals("running")) {
			cor = "#94c83d";
		} else {
			if (nomeNormalizado.equals("walking")) {
				cor = "#ffcb31";
			} else {
				if (nomeNormalizado.equals("biking")) {
					cor = "#fed38e";
				} else {
					if (nomeNormalizado.equals("swimming")) {
						cor = "#00aeef";
					} else {
						if (nomeNormalizado.equals("skating")) {
							cor = "#0e76bc";
						} else {
							if (nomeNormalizado.equals("surf")) {
								cor = "#6ecff6";
							} else {
								if (nomeNormalizado.equals("soccer")) {
									cor = "#42bc90";
								}else {
									if (nomeNormalizado.equals("tennis")) {
										cor = "#585ca9";
									}else {
										if (nomeNormalizado.equals("basket")) {
											cor = "#1cb04f";
										} else {
											if (nomeNormalizado.equals("volley")) {
												cor = "#ad2c91";
											} else {
												if (nomeNormalizado.equals("gym")) {
													cor = "#ee3a80";
												} else {
													if (nomeNormalizado .equals("summer")) {
														cor = "#f58220";

													} else {
														if (nomeNormalizado .equals("fighting")) {
															cor = "#f89f7c";
														} else {
															if (nomeNormalizado .equals("climbing")) {
																cor = "#fdb813";
															} else {
																if (nomeNormalizado .equals("dance")) {
																	cor = "#f15a5b";
																}
															}
														}
													}

												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
		Log.d("", "cor = " + cor);
		return cor;
	}
	/**
	 * Gives the row at selecao in the named list its unselected look. The parameter shadows the
	 * static lista field. It leaves the start button and label alone because its callers go on to
	 * select a new row.
	 */
	static void limpaSelecaoOutraLista(String lista,Integer selecao){
		if(lista.equals("meusEventos")){
			LinearLayout rl = (LinearLayout) listMeusEventos.getChildAt(selecao).findViewById(R.id.linearProva);
			
			TextView evNome = (TextView) rl.findViewById(R.id.evNome);
			
			TextView dtDia = (TextView) rl.findViewById(R.id.dtDia);
			TextView dtMes = (TextView) rl.findViewById(R.id.dtMes);
			evNome.setTextColor(Color.parseColor("#000000"));
			rl.setBackgroundColor(Color.parseColor("#EFEFEF"));
			int icEvento = rl.getContext().getResources().getIdentifier("evento_branco", "drawable", rl.getContext().getPackageName());
			ImageView ivDt = (ImageView) rl.findViewById(R.id.dtEvento);
			ivDt.setImageDrawable(rl.getResources().getDrawable(icEvento));
			dtDia.setTextColor(Color.parseColor("#000000"));
			dtMes.setTextColor(Color.parseColor("#000000"));
		}
		if(lista.equals("eventos")){
			LinearLayout rl = (LinearLayout) listEventos.getChildAt(selecao).findViewById(R.id.linearProva);
			TextView evNome = (TextView) rl.findViewById(R.id.evNome);
			
			TextView dtDia = (TextView) rl.findViewById(R.id.dtDia);
			TextView dtMes = (TextView) rl.findViewById(R.id.dtMes);
			evNome.setTextColor(Color.parseColor("#000000"));
			rl.setBackgroundColor(Color.parseColor("#EFEFEF"));
			int icEvento = rl.getContext().getResources().getIdentifier("evento_branco", "drawable", rl.getContext().getPackageName());
			ImageView ivDt = (ImageView) rl.findViewById(R.id.dtEvento);
			ivDt.setImageDrawable(rl.getResources().getDrawable(icEvento));
			dtDia.setTextColor(Color.parseColor("#000000"));
			dtMes.setTextColor(Color.parseColor("#000000"));
		}
		
	}
	/**
	 * Shows the no-connection banner. It does nothing before onCreateView has set mainview, or
	 * when the layout has no banner view.
	 */
	static public void semConexaoInternet(){
		if(mainview!=null){
			TextView faixa = (TextView)mainview.findViewById(R.id.faixa_conectividade_prova);
			if(faixa!=null){
				faixa.setText("SEM CONEX\u00c3O COM A INTERNET");
				faixa.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Hides the same banner under the same null checks.
	 */
	static public void conexaoInternet(){
		if(mainview!=null){
			TextView faixa = (TextView)mainview.findViewById(R.id.faixa_conectividade_prova);
			if(faixa!=null){
				faixa.setVisibility(View.GONE);
			}
		}
	}

}
