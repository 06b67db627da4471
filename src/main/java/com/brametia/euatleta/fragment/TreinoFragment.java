/*
 * Builds the screen where the user picks a sport modality, a start date and time and an indoor or
 * outdoor setting, then registers the activity with a remote API and opens the next screen.
 * onCreateView wires every listener to one shared Atividade object; the listeners change it and
 * cadastrarAtividade posts its fields as a form. The date dialog decides, through which of two
 * labels is visible, whether the success callback opens RunningActivity or
 * AtividadeManualActivity, and the uuid from the response is written into static fields of both.
 * selecionarCor and hitaAnalytics both match on the accent-stripped Portuguese modality name, one
 * to choose a colour and button text, the other to send an analytics event.
 */
package com.brametia.euatleta.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.AtividadeManualActivity;
import com.brametia.euatleta.activity.RunningActivity;
import com.brametia.euatleta.adapter.InfinitePagerAdapter;
import com.brametia.euatleta.adapter.ModalidadeAdapter;
import com.brametia.euatleta.helper.InfiniteViewPager;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Data;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.model.SubTypes;
import com.brametia.euatleta.util.ControladorInternet;
import com.brametia.euatleta.util.FromToModality;
import com.brametia.euatleta.util.SQL;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are written by listeners created in onCreateView and read again later by
 * cadastrarAtividade and its response callbacks.
 */
public class TreinoFragment extends Fragment implements Strings {

	/**
	 * Root view inflated in onCreateView; the success callback also uses its context for the
	 * connectivity check.
	 */
	View mainView;
	TextView tvIniciarAtividade;
	/**
	 * Display text of the chosen date in the df pattern, refreshed by the date dialog and passed
	 * to the next screen as the dataFormatada extra.
	 */
	private String dataFormatada = "";
	/**
	 * Hex colour of the selected modality; the default equals what selecionarCor returns for
	 * corrida, the modality whose icon is shown first.
	 */
	String corAtualizada = "#94c83d";
	TextView tvContinuarModalidade;
	/**
	 * Server-side modality name taken from SportsPrefItem.getName on each page change; subtype
	 * holds the default submodality derived from it.
	 */
	String modalidade = "running";
	String subtype = "";
	/**
	 * Static, so the tracker and the pager are shared by every instance of this fragment;
	 * onCreateView reassigns both each time it runs.
	 */
	private static Tracker easyTracker;
	SharedPreferences settings;
	/**
	 * Created per request in cadastrarAtividade and closed by its response callbacks.
	 */
	ProgressDialog pd;
	Context contexto;
	private static InfiniteViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same preferences file is read again in cadastrarAtividade for the euatleta_hash
		// header.
		settings = getActivity().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);
		mainView = inflater.inflate(R.layout.fragment_treino, container, false);
		easyTracker = EasyTracker.getInstance(getActivity());
    	// Records a screen view named Abrir_Atividade each time the view is created.
    	easyTracker.set("&cd",
    		    "Abrir_Atividade");
    	easyTracker.send(MapBuilder
    		    .createAppView().build());
    	contexto = mainView.getContext();

    	// Loads the sport categories only while the shared list is empty, so a later creation
    	// reuses the list already in memory.
    	if(CategoryLists.catsSports.size() == 0){
    	SQL.initCategoryLists(mainView.getContext());
    	  }
    	
    	// Single Atividade captured by all the listeners below; each selection writes into it and
    	// the start button posts its current state.
    	final Atividade atividade = new Atividade();
    	// Clears any uuid left by an earlier registration; both are set again only after the
    	// server responds.
    	RunningActivity.uuid = null;
    	AtividadeManualActivity.uuid  = null;
    	// Display pattern in Brazilian Portuguese: weekday, day, month, then hour and minute
    	// followed by a literal h.
    	final SimpleDateFormat df = new SimpleDateFormat(
				"EEE dd MMM HH:mm'h'", new Locale("pt", "BR"));
    	final Dialog d = new Dialog(mainView.getContext());
    	final TextView tvTemp = (TextView) mainView.findViewById(R.id.tvTemporizador);
    	final TextView tvData = (TextView) mainView.findViewById(R.id.tvData);
    	LinearLayout setData = (LinearLayout) mainView.findViewById(R.id.setData);
    	final LinearLayout iniciarAtividade = (LinearLayout) mainView.findViewById(R.id.llIniciarModalidade);
    	final ImageView ivIconeModalidade = (ImageView) mainView.findViewById(R.id.ivIconeModalidade);
    	tvIniciarAtividade = (TextView) mainView.findViewById(R.id.tvIniciarModalidade);
    	tvContinuarModalidade = (TextView) mainView.findViewById(R.id.tvContinuarModalidade);
    	final TextView tvCategoria = (TextView) mainView.findViewById(R.id.tvCategoria);
    	final TextView tvSubCategoria = (TextView) mainView.findViewById(R.id.tvSubCategoria);
    	
    	
    	// Shows the running icon before any page has been selected.
    	FromToModality ftm = new FromToModality("corrida",
				getActivity().getApplicationContext());
		ftm.putImageElement(ivIconeModalidade, false);
		
		// Starts with the current time as both the shown text and the stored date.
		tvTemp.setText("agora, ");
		tvData.setText(df.format(Calendar.getInstance().getTime()));
		dataFormatada = df.format(Calendar.getInstance().getTime());
		atividade.setDate(new GregorianCalendar().getTime());
		
		setData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same Dialog instance is reused, so each click reloads its layout and binds
				// fresh pickers and listeners.
				d.setContentView(R.layout.custom_dialog_datetime);
				d.setTitle("Data e hora:");

				Calendar cal = Calendar.getInstance(); 
				final DatePicker datePicker = (DatePicker) d.findViewById(R.id.dtPicker);
				datePicker.setCalendarViewShown(false);
				// The pickers open on the current date and hour each time, not on the value chosen
				// before.
				datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				final TimePicker timePicker = (TimePicker) d.findViewById(R.id.tmPicker);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				d.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
						String textoData;
						Date convertedDate;
						try {
							// The text is built without zero padding: day 5, month index 2, hour 9
							// and minute 7 give text starting 5/3/ and ending 9:7. DatePicker
							// months are zero-based, hence the +1, and SimpleDateFormat parsing
							// accepts single digits in these numeric fields.
							textoData = datePicker.getDayOfMonth() + 
									"/" + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + " " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
							convertedDate = dateFormat.parse(textoData);
							tvData.setText(df.format(convertedDate));
							dataFormatada = df.format(convertedDate);
						// Joda-Time months start at 1, so the picker month is shifted here, while
						// the GregorianCalendar call below takes the zero-based month unchanged.
						String dataIndicador = Data.getDateIndicator(new DateTime(datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
						tvTemp.setText(dataIndicador);
						
						// The indicator text decides the mode: when it contains agora only the
						// start label is visible, otherwise only the continue label. The success
						// callback in cadastrarAtividade reads this visibility to choose
						// RunningActivity or AtividadeManualActivity.
						if(dataIndicador.contains("agora")){
							tvIniciarAtividade.setVisibility(View.VISIBLE);
							tvContinuarModalidade.setVisibility(View.GONE);
						}else{
							tvIniciarAtividade.setVisibility(View.GONE);
							tvContinuarModalidade.setVisibility(View.VISIBLE);
							
						}
						
						// This constructor leaves seconds and milliseconds at zero, so the started
						// field sent later ends in :00.
						atividade.setDate(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), 
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()).getTime());
						
						} catch (ParseException e) {
						}
						// Runs after the try block, so the dialog also closes when parsing fails,
						// leaving the previous date and labels in place.
						d.dismiss();
					}
				});
				
				d.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel closes the dialog without touching the date or the labels.
						d.dismiss();
						
					}
				});

				d.show();
				
			}
		});
		
		pager = ((InfiniteViewPager) mainView.findViewById(R.id.pagerModalidade));
		ModalidadeAdapter adapter = new ModalidadeAdapter(getActivity().getApplicationContext(),
				CategoryLists.catsSports);
		
		// Wraps the adapter so the pager scrolls endlessly; the positions it reports must be
		// reduced with getRealCount before they index a list.
		final InfinitePagerAdapter wrappedAdapter = new InfinitePagerAdapter(adapter);
        
		pager.setAdapter(wrappedAdapter);
		pager.setOffscreenPageLimit(5);
		
		
		  pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	            @Override
	            public void onPageSelected(int position) {
	            	
	            	// Maps the endless position to a list index. The modulo gives r, and the
	            	// branches below wrap r + 2 around catsSports.size(), i.e. (r + 2) mod size.
	            	// With 10 sports, r = 8 selects index 0, r = 9 selects index 1 and r = 3
	            	// selects index 5.
	            	int realPosition = position % wrappedAdapter.getRealCount();
	            	
	            	if(CategoryLists.catsSports.size() - realPosition == 1){
	            		realPosition =  1;
	            	}else if(CategoryLists.catsSports.size() - realPosition == 2){
	            		realPosition =  0;
	            	}else {
	            		realPosition = realPosition + 2;
	            	}
	            	
	            	final SportsPrefItem item = CategoryLists.catsSports.get(realPosition);
	            	
	            	// Modalities with subtypes show the category with a trailing comma and the
	            	// first subtype as a tappable label; the others hide the subtype label.
	            	if(item.getSubtypes() != null && item.getSubtypes().size() > 0){
	            		tvCategoria.setText(item.getDescriptionPt()+", ");
	            		final List<SubTypes> subs = item.getSubtypes();
	            		SubTypes sub = subs.get(0);
	            		// This label shows the first subtype from the list. The stored default
	            		// submodality comes from the fixed mapping further down until the user
	            		// picks from the list.
	            		tvSubCategoria.setText(sub.getDescriptionPT());
	            		tvSubCategoria.setVisibility(View.VISIBLE);
	            		tvSubCategoria.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext());
								   builder.setTitle("Submodalidade:");
						
						    		// Two parallel arrays keep, at the same index, the Portuguese
						    		// text for display and the English name for the API.
						    		final String[] types = new String[subs.size()];
						    		final String[] typesEN = new String[subs.size()];
						    		for (int i = 0; i < subs.size(); i++) {
						    			types[i] = subs.get(i).getDescriptionPT();
						    			typesEN[i] = subs.get(i).getName();
									}
						    		
						    		builder.setItems(types, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										
											tvSubCategoria.setText(types[which]);
											// A pick stays in the Atividade only until the next
											// page change, which resets the submodality to the
											// mapped default.
											atividade.setSubmodalidade(typesEN[which]);
											Log.d("", "submodalidade = " + typesEN[which]);
										}
									});
						    		
						    		builder.show();
						    		
							}
						});
	            	}else{
	            		tvCategoria.setText(item.getDescriptionPt());
	            		tvSubCategoria.setVisibility(View.GONE);
	            	}
						
						// Default submodality per modality name; any name not listed sends an
						// empty subtype.
						modalidade = item.getName();
						
						
						if(modalidade.equals("summer")){
							subtype = "stand-up-paddle";
						}
						
						else if(modalidade.equals("dance")){
							subtype = "ballet";
						}
						
						else if(modalidade.equals("gym")){
							subtype = "tai-chi";
						}
						
						else if(modalidade.equals("fighting")){
							subtype = "box";
						}
						else if(modalidade.equals("climbing")){
							subtype = "rock-climbing";
						}
						else if(modalidade.equals("walking")){
							subtype = "track";
						}
						else{
							subtype = "";
						}
						
				FromToModality ftm = new FromToModality(item.getDescriptionPt(),
						mainView.getContext());
				ftm.putImageElement(ivIconeModalidade, false);
				
				// selecionarCor also rewrites the start label text as a side effect; its colour is
				// kept for the cor extra of the next screen.
				corAtualizada = selecionarCor(item.getDescriptionPt(), tvIniciarAtividade);
				iniciarAtividade.setBackgroundColor(Color.parseColor(corAtualizada));
				// Written together on every page change, so modality, Portuguese name and
				// submodality always come from the same selected item.
				atividade.setSubmodalidade(subtype);
				atividade.setModalidade(modalidade);
				atividade.setModalidadePt(item.getDescriptionPt());

	            }

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
	        });
		  
		  
		  

			// Opens on running. The -2 undoes the +2 offset in onPageSelected: page index - 2 maps
			// back to the running entry. If no entry is named running, setCurrentItem is not
			// called.
			for(SportsPrefItem sport : CategoryLists.catsSports){
				if(sport.getName().equalsIgnoreCase("running")){
					pager.setCurrentItem(CategoryLists.catsSports.indexOf(sport) - 2);
					break;
				}
			}
		
		// Outdoor is the default; the two listeners below switch it.
		atividade.setOutdor(true);
		final RelativeLayout llIndoor = (RelativeLayout) mainView.findViewById(R.id.llIndoor);
		final RelativeLayout llOutdoor = (RelativeLayout) mainView.findViewById(R.id.llOutdoor);
		final TextView tvIndoor = (TextView) mainView.findViewById(R.id.tvIndoor);
		final TextView tvOutdoor = (TextView) mainView.findViewById(R.id.tvOutdoor);
		
		// Each toggle bolds and blackens its own label, greys the other and shows only its own
		// icon; the font overrides run after setTypeface on the same views.
		llIndoor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvIndoor.setTypeface(null, Typeface.BOLD);
				tvOutdoor.setTypeface(null, Typeface.NORMAL);
				Util.overrideFonts(v.getContext(), tvOutdoor);
				Util.overrideFontsBold(v.getContext(), tvIndoor);
				tvIndoor.setTextColor(Color.BLACK);
				tvOutdoor.setTextColor(Color.GRAY);
				
				mainView.findViewById(R.id.ivIconeIndoor).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.ivIconeOutdoor).setVisibility(View.GONE);
				atividade.setOutdor(false);
			}
		});
		
		llOutdoor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvIndoor.setTypeface(null, Typeface.NORMAL);
				tvOutdoor.setTypeface(null, Typeface.BOLD);
				Util.overrideFonts(v.getContext(), tvIndoor);
				Util.overrideFontsBold(v.getContext(), tvOutdoor);
				tvIndoor.setTextColor(Color.GRAY);
				tvOutdoor.setTextColor(Color.BLACK);
				mainView.findViewById(R.id.ivIconeIndoor).setVisibility(View.GONE);
				mainView.findViewById(R.id.ivIconeOutdoor).setVisibility(View.VISIBLE);
				atividade.setOutdor(true);
			}
		});
		
		iniciarAtividade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				cadastrarAtividade(atividade);
			}
		});
		
		// Runs before the bold call, so the bold setting is the last one applied to these three
		// views.
		Util.overrideFonts(mainView.getContext(), mainView);
		Util.overrideFontsBold(mainView.getContext(), tvTemp, tvCategoria, tvOutdoor);
		
		return mainView;
	}
	
	/**
	 * Sends the analytics event first, then posts the activity as a form with a progress dialog
	 * that stays up until a callback closes it. The X-EUATLETA-ID header carries the stored
	 * euatleta_hash, or an empty string if none is saved.
	 */
	@SuppressLint("SimpleDateFormat")
	public void cadastrarAtividade(final Atividade atividade){
		
		hitaAnalytics(atividade);
		
		
		pd = new ProgressDialog(contexto);
		pd.setMessage("criando atividade...");
		pd.show();
		
		
    	AsyncHttpClient clientItens = new AsyncHttpClient();
		clientItens.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		clientItens.addHeader("X-EUATLETA-ID",
				 settings.getString("euatleta_hash", ""));
		RequestParams param = new RequestParams();
		param.add("type", atividade.getModalidade());
		// Status 0 and privacy.share false are sent unchanged on every registration.
		param.add("status", "0");
		param.add("subtype", atividade.getSubmodalidade());
		// Formatted in the device's default time zone with no offset, so a stored time of 9:07
		// gives a time part of T09:07:00.
		param.add("started", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(atividade.getDate()));
		param.add("privacy.share", "false");
		Log.d("", "params = " + param);
		clientItens.addHeader("X-Origin", "android");
		clientItens.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
		clientItens.post("https://api.app.example/me/activities",
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						
						Log.d("", "uuid = " + response);
						
						// Connectivity is checked again even after a successful response. When
						// offline, the progress dialog is hidden and an alert is shown instead of
						// moving on.
						ControladorInternet internet = new ControladorInternet();
			    		boolean conectividade = internet.verificaConexao(mainView.getContext());
			    		if(conectividade){
			    		Gson gson = new Gson();
			    		Intent i = null;
			    		// After the date dialog runs, exactly one of the two labels is visible,
			    		// choosing live tracking or manual entry. If both were visible the second
			    		// check would win; if neither is, no screen is opened.
			    		if(tvIniciarAtividade.getVisibility() == View.VISIBLE){
			    		 i = new Intent(
								getActivity(),
								RunningActivity.class);
			    		}
			    		if(tvContinuarModalidade.getVisibility() == View.VISIBLE){
			    		        i = new Intent(
								getActivity(),
								AtividadeManualActivity.class);
			    		}
						if(i != null){
							try {
								// The same uuid goes to both static fields. If the key is missing
								// or the JSON is invalid, the exception is printed and both keep
								// the null set in onCreateView, but the screen still opens.
								RunningActivity.uuid = new JSONObject(response).getString("uuid");
								AtividadeManualActivity.uuid = new JSONObject(response).getString("uuid");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						i.putExtra("dataFormatada", dataFormatada);
						i.putExtra("cor", corAtualizada);
						// The Atividade is serialised with Gson, so the receiving screen gets a
						// JSON string rather than the object.
						i.putExtra("atividade", gson.toJson(atividade));
						startActivity(i);
						pd.dismiss();
						// Finishes the host activity after launching, so going back does not
						// return to this selection screen.
						getActivity().finish();
			    		}
			    		}else{
			    			// Only hides the dialog here; the same instance is replaced on the
			    			// next call to cadastrarAtividade.
			    			pd.hide();
			    			new AlertDialog.Builder(contexto)
							   .setMessage("Ocorreu um erro ao tentar conectar a internet. Por favor verifique sua conexão e tente novamente.")
							   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {
							      }
							   })
							   .setIcon(android.R.drawable.ic_dialog_alert)
							   .show();
			    		}
					}

					@Override
					public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable error){
						// As on the race tab, any failed request shows this message.
						pd.dismiss();
						Toast.makeText(contexto, "SEM CONEXAO COM A INTERNET", Toast.LENGTH_SHORT).show();
						Log.d("RESPOSTA", "response code = "+statusCode);
						Log.d("RESPOSTA", "header = "+headers);
						Log.d("RESPOSTA", "response binary = "+responseBody);
						super.onFailure(statusCode, headers, responseBody, error);
					}


				});
			

	}
	
	/**
	 * Strips accents by NFD decomposition and removal of the non-ASCII marks: natação splits its ç
	 * and ã into base letters plus combining marks and becomes natacao. The comparison is
	 * case-sensitive, so only lowercase names match. On a match the method returns the hex colour
	 * and sets the button text. Otherwise it sets Vamos! and returns an empty string.
	 */
	public String selecionarCor(String modalidade, TextView tvIniciar) {
		
        String cor = "";
		 String nomeNormalizado = Normalizer
					.normalize(modalidade, Normalizer.Form.NFD).replaceAll(
							"[^\\p{ASCII}]", "");

			if (nomeNormalizado.equals("corrida")) {
				cor = "#94c83d";
				
				tvIniciar.setText("Vamos correr!");
			} else if (nomeNormalizado.equals("caminhada")) {
				cor = "#ffcb31";
				tvIniciar.setText("Vamos caminhar!");

			} else if (nomeNormalizado.equals("ciclismo")) {
				cor = "#fed38e";
				tvIniciar.setText("Vamos pedalar!");
				
			} else if (nomeNormalizado.equals("natacao")) {
				cor = "#00aeef";
				tvIniciar.setText("Vamos nadar!");
				
			} else if (nomeNormalizado.equals("skate")) {
				cor = "#0e76bc";
				tvIniciar.setText("Vamos dar um role!");
				
				
			} else if (nomeNormalizado.equals("surfe")) {
				cor = "#6ecff6";
				tvIniciar.setText("Vamos surfar!");
				
				
			} else if (nomeNormalizado.equals("futebol")) {
				cor = "#42bc90";
				// Futebol, tenis, basquete and volei share this text but keep distinct colours.
				tvIniciar.setText("Vamos jogar!");
				
				
			} else if (nomeNormalizado.equals("tenis")) {
				cor = "#585ca9";
				tvIniciar.setText("Vamos jogar!");
				
				
			} else if (nomeNormalizado.equals("basquete")) {
				cor = "#1cb04f";
				tvIniciar.setText("Vamos jogar!");
				
				
			} else if (nomeNormalizado.equals("volei")) {
				cor = "#ad2c91";
				tvIniciar.setText("Vamos jogar!");
				
				
			} else if (nomeNormalizado.equals("academia")) {
				cor = "#ee3a80";
				tvIniciar.setText("Vamos treinar!");
				
			} else if (nomeNormalizado.equals("verao")) {
				cor = "#f58220";
				tvIniciar.setText("Vamos!");
				
				
			} else if (nomeNormalizado.equals("lutas")) {
				cor = "#f89f7c";
				tvIniciar.setText("Vamos lutar!");
				
			} else if (nomeNormalizado.equals("montanhismo")) {
				cor = "#fdb813";
				tvIniciar.setText("Vamos!");
				
				
			} else if (nomeNormalizado.equals("danca")) {
				cor = "#f15a5b";
				tvIniciar.setText("Vamos dançar");
				
				
			}else{
				tvIniciar.setText("Vamos!");
			}

			return cor;
	}
	
	/**
	 * Sends at most one modality event from the else-if chain, then checks the submodality
	 * separately, so one registration can log two events. For example, danca with submodality
	 * ballet sends Pref_Esco_Mod_Danca and Pref_Esco_Mod_Bale. Each event uses one string as both
	 * category and label, button_press as the action and no value.
	 */
	public void hitaAnalytics(Atividade atividade){
		// Same normalisation and the same fifteen names as selecionarCor, so a name gets an event
		// here exactly when it gets a colour there.
		String nomeNormalizado = Normalizer
				.normalize(atividade.getModalidadePt(), Normalizer.Form.NFD).replaceAll(
						"[^\\p{ASCII}]", "");

		if (nomeNormalizado.equals("corrida")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Corrida",
    			 "button_press", "Pref_Esco_Mod_Corrida", null).build());
		} else if (nomeNormalizado.equals("caminhada")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Caminhada",
	    			 "button_press", "Pref_Esco_Mod_Caminhada", null).build());
		} else if (nomeNormalizado.equals("ciclismo")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Ciclismo",
	    			 "button_press", "Pref_Esco_Mod_Ciclismo", null).build());
		} else if (nomeNormalizado.equals("natacao")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Natacao",
	    			 "button_press", "Pref_Esco_Mod_Natacao", null).build());
		} else if (nomeNormalizado.equals("skate")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Skate",
	    			 "button_press", "Pref_Esco_Mod_Skate", null).build());
		} else if (nomeNormalizado.equals("surfe")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Surfe",
	    			 "button_press", "Pref_Esco_Mod_Surfe", null).build());
		} else if (nomeNormalizado.equals("futebol")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Futebol",
	    			 "button_press", "Pref_Esco_Mod_Futebol", null).build());
		} else if (nomeNormalizado.equals("tenis")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Tenis",
	    			 "button_press", "Pref_Esco_Mod_Tenis", null).build());
		} else if (nomeNormalizado.equals("basquete")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Basquete",
	    			 "button_press", "Pref_Esco_Mod_Basquete", null).build());
		} else if (nomeNormalizado.equals("volei")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Volei",
	    			 "button_press", "Pref_Esco_Mod_Volei", null).build());
		} else if (nomeNormalizado.equals("academia")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Academia",
	    			 "button_press", "Pref_Esco_Mod_Academia", null).build());
		} else if (nomeNormalizado.equals("verao")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Verao",
	    			 "button_press", "Pref_Esco_Mod_Verao", null).build());
		} else if (nomeNormalizado.equals("lutas")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Lutas",
	    			 "button_press", "Pref_Esco_Mod_Lutas", null).build());
		} else if (nomeNormalizado.equals("montanhismo")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Montanhismo",
	    			 "button_press", "Pref_Esco_Mod_Montanhismo", null).build());
		} else if (nomeNormalizado.equals("danca")) {
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Danca",
	    			 "button_press", "Pref_Esco_Mod_Danca", null).build());
		}
		
		// equals is called on the submodality, so it must not be null; the empty string set for
		// unmapped modalities matches none of the checks below.
		Log.d("", "submodalidade = " + atividade.getSubmodalidade());
		if(atividade.getSubmodalidade().equals("rock-climbing")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Escalada",
	    			 "button_press", "Pref_Esco_Mod_Escalada", null).build());
		}
		// Unlike the others, this event uses the raw name track instead of a Pref_Esco_Mod_ name.
		if(atividade.getSubmodalidade().equals("track")){
			easyTracker.send(MapBuilder.createEvent("track",
	    			 "button_press", "track", null).build());
		}
		if(atividade.getSubmodalidade().equals("stand-up-paddle")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Sup",
	    			 "button_press", "Pref_Esco_Mod_Sup", null).build());
		}
		// This check and the ones below it, except ballet, tai-chi and box, can only match a value
		// chosen in the subtype dialog, because the page mapping never sets them.
		if(atividade.getSubmodalidade().equals("frisbee")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Frisbee",
	    			 "button_press", "Pref_Esco_Mod_Frisbee", null).build());
		}
		if(atividade.getSubmodalidade().equals("racquetball")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Frescobol",
	    			 "button_press", "Pref_Esco_Mod_Frescobol", null).build());
		}
		if(atividade.getSubmodalidade().equals("rollerblades")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Patins",
	    			 "button_press", "Pref_Esco_Mod_Patins", null).build());
		}
		if(atividade.getSubmodalidade().equals("slackline")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Slackline",
	    			 "button_press", "Pref_Esco_Mod_Slackline", null).build());
		}
		if(atividade.getSubmodalidade().equals("ballet")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Bale",
	    			 "button_press", "Pref_Esco_Mod_Bale", null).build());
		}
		if(atividade.getSubmodalidade().equals("samba")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Samba",
	    			 "button_press", "Pref_Esco_Mod_Samba", null).build());
		}
		if(atividade.getSubmodalidade().equals("tap-dance")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Sapateado",
	    			 "button_press", "Pref_Esco_Mod_Sapateado", null).build());
		}
		if(atividade.getSubmodalidade().equals("ballroom-dancing")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Salao",
	    			 "button_press", "Pref_Esco_Mod_Salao", null).build());
		}
		if(atividade.getSubmodalidade().equals("jazz")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Jazz",
	    			 "button_press", "Pref_Esco_Mod_Jazz", null).build());
		}
		if(atividade.getSubmodalidade().equals("tai-chi")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_TaiChi",
	    			 "button_press", "Pref_Esco_Mod_TaiChi", null).build());
		}
		if(atividade.getSubmodalidade().equals("pilates")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Pilates",
	    			 "button_press", "Pref_Esco_Mod_Pilates", null).build());
		}
		if(atividade.getSubmodalidade().equals("yoga")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Yoga",
	    			 "button_press", "Pref_Esco_Mod_Yoga", null).build());
		}
		if(atividade.getSubmodalidade().equals("functional-training")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_TreinoFuncional",
	    			 "button_press", "Pref_Esco_Mod_TreinoFuncional", null).build());
		}
		if(atividade.getSubmodalidade().equals("spinning")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Spinning",
	    			 "button_press", "Pref_Esco_Mod_Spinning", null).build());
		}
		if(atividade.getSubmodalidade().equals("bodybuilding")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Musculacao",
	    			 "button_press", "Pref_Esco_Mod_Musculacao", null).build());
		}
		if(atividade.getSubmodalidade().equals("box")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Boxe",
	    			 "button_press", "Pref_Esco_Mod_Boxe", null).build());
		}
		if(atividade.getSubmodalidade().equals("karate")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Carate",
	    			 "button_press", "Pref_Esco_Mod_Carate", null).build());
		}
		if(atividade.getSubmodalidade().equals("capoeira")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Capoeira",
	    			 "button_press", "Pref_Esco_Mod_Capoeira", null).build());
		}
		if(atividade.getSubmodalidade().equals("judo")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Judo",
	    			 "button_press", "Pref_Esco_Mod_Judo", null).build());
		}
		if(atividade.getSubmodalidade().equals("jiu-jitsu")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Jiu",
	    			 "button_press", "Pref_Esco_Mod_Jiu", null).build());
		}
		if(atividade.getSubmodalidade().equals("krav-maga")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Krav",
	    			 "button_press", "Pref_Esco_Mod_Krav", null).build());
		}
		if(atividade.getSubmodalidade().equals("muay-thai")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Muai",
	    			 "button_press", "Pref_Esco_Mod_Muai", null).build());
		}
		if(atividade.getSubmodalidade().equals("aikido")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Aikido",
	    			 "button_press", "Pref_Esco_Mod_Aikido", null).build());
		}
		if(atividade.getSubmodalidade().equals("mma")){
			easyTracker.send(MapBuilder.createEvent("Pref_Esco_Mod_Mma",
	    			 "button_press", "Pref_Esco_Mod_Mma", null).build());
		}
		
	}
}
