/*
 * Shows and edits the signed-in user's sex, height and birth date, and sends each change to the
 * profile API. onCreateView inflates the layout, starts a Perfil task and wires the three editors.
 * The static mountMeusDados fills the views from the "userData" JSON stored in shared preferences
 * and loads the static user. Each editor sends the new value through atualizaRegistro, then writes
 * it into user and saves user back as "userData". When the server answers, the saved copy is
 * replaced by the profile it returns.
 */
package com.brametia.euatleta.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.helper.HeightNumberPicker;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.PerfilItens;
import com.brametia.euatleta.tasks.Perfil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MeusDadosFragment extends Fragment implements Strings {

	/**
	 * Both are rebuilt on every atualizaRegistro call, so each update gets its own client and
	 * executor.
	 */
	private LiteHttpClient client;
	private HttpAsyncExecutor asyncExcutor;
	DateTime data;
	/**
	 * Holds a formatted date from df, which is set first to now and later to each confirmed birth
	 * date.
	 */
	private String dataFormatada = "";
	static ProgressDialog pd;
	/**
	 * Static so that the static showPD and mountMeusDados can reach this view; every onCreateView
	 * replaces it.
	 */
	static View mainView;
	
	
	// Obtem um Tracker para o seu app - Google Analytics
	private static Tracker easyTracker;

	
	// Converter o objeto JSON em um model PerfilItens
	static Gson gson = new Gson();

	/**
	 * Profile shared by the click handlers and mountMeusDados; the handlers call its setters, so
	 * mountMeusDados must have loaded it before any editor is confirmed.
	 */
	static PerfilItens user;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		// Assigned before anything else because the dialogs, the preference reads and the static
		// methods all take their context from mainView.
		mainView = inflater.inflate(R.layout.fragment_meus_dados, container, false);
		
		
		// Obtem um Tracker para o seu app - Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Pref_Pessoal");
		easyTracker.send(MapBuilder.createAppView().build());

		// A single dialog shared by every birth-date click; the height editor builds a new one on
		// each click instead.
		final Dialog d = new Dialog(mainView.getContext());
		SimpleDateFormat df = new SimpleDateFormat("EEE dd MMM HH:mm'h'", new Locale("pt", "BR"));
		dataFormatada = df.format(Calendar.getInstance().getTime());

		data = new DateTime();
		// Parses only a non-empty stored birthday in dd/MM/yyyy form; if parsing fails the error
		// is logged and data keeps the current time.
		if(user != null && !Util.nullToEmpty(user.getDataAniversario()).isEmpty()){
			try {
				data = new DateTime(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(user.getDataAniversario()).getTime());
			} catch (ParseException e1) {
				Log.e("PARSE DATE", e1.getMessage());
			}
		}

		final TextView tvSexoFeminino = (TextView) mainView.findViewById(R.id.tvSexoFeminino);
		final TextView tvSexoMasculino = (TextView) mainView.findViewById(R.id.tvSexoMasculino);
		final TextView tvAltura = (TextView) mainView.findViewById(R.id.tvAltura);
		final TextView tvDtNascimento = (TextView) mainView.findViewById(R.id.tvDtNascimento);

		String url = "https://api.euatleta.example/me";

		Perfil pf = new Perfil("meus_dados");
		// Nothing in this method fills the sex, height or date views; mountMeusDados does that
		// from the stored "userData".
		pf.execute(url, Util.getSharedPreference(this.mainView.getContext(), "euatleta_hash"));
		
		View.OnClickListener sexHandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the two sex views use this handler, so in practice sex becomes "F" or "M".
				String sex = "";
				switch (v.getId()) {
				case R.id.tvSexoFeminino:
					tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicOrange));
					tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
					sex = "F";
					break;
				case R.id.tvSexoMasculino:
					tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicOrange));
					tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
					sex = "M";
					break;
				default:
					break;
				}
				try {
					// The request runs asynchronously, so the local copy below is saved first, and
					// a successful response replaces it later in onSuccess.
					atualizaRegistro("sex", sex);
					
					user.setSexo(sex);
					String prefs = gson.toJson(user);
					Util.setSharedPreference(mainView.getContext(), "userData", prefs);
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		};
		tvSexoFeminino.setOnClickListener(sexHandler);
		tvSexoMasculino.setOnClickListener(sexHandler);

		tvAltura.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("click");
				final Dialog d = new Dialog(mainView.getContext());
				d.setContentView(R.layout.custom_dialog_altura);
				d.setTitle("Altura:");
				
				HeightNumberPicker npC = (HeightNumberPicker) d.findViewById(R.id.npC);
				HeightNumberPicker npD = (HeightNumberPicker) d.findViewById(R.id.npD);
				HeightNumberPicker npU = (HeightNumberPicker) d.findViewById(R.id.npU);

				// Separa a altura em centenas, dezenas e unidades para os seletores
				int height = 0;
				// With height 0 all three pickers start at 0 when no height is stored.
				int C = height / 100;
				int D = (height - C*100) / 10;
				int U = height - C*100 - D*10;
				
				if(user.getAltura() != null){
					// Splits centimetres into digits, e.g. 175 gives C = 1, D = 7, U = 5.
					height = user.getAltura();
					C = height / 100;
					D = (height - C*100) / 10;
					U = height - C*100 - D*10;
				}
				
				npC.setValue(C);
				npD.setValue(D);
				npU.setValue(U);
				
				
				d.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	
	                	HeightNumberPicker npC = (HeightNumberPicker) d.findViewById(R.id.npC);
	    				HeightNumberPicker npD = (HeightNumberPicker) d.findViewById(R.id.npD);
	    				HeightNumberPicker npU = (HeightNumberPicker) d.findViewById(R.id.npU);

	                	int height = 0;
	                	// Rebuilds centimetres from the digits, e.g. 1, 7 and 5 give 175, which is
	                	// shown as "1.75m".
	                	height = height + npC.getValue() * 100;
	                	height = height + npD.getValue() * 10;
	                	height = height + npU.getValue() * 1;
	                	
	                    
	                	tvAltura.setText(String.valueOf(height / 100f) + "m");
	                	try {
							// The API receives the height in centimetres as a string, e.g. "175".
							atualizaRegistro("height", String.valueOf(height));
							
							user.setAltura(height);
							String prefs = gson.toJson(user);							
							
							Util.setSharedPreference(mainView.getContext(), "userData", prefs);
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
	                	d.dismiss();
	                }
	            });
	            d.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    d.dismiss();
	                }
	            });
	            d.show();
	            
			}
		});
		tvDtNascimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the content view on each click inflates a fresh layout, so the picker
				// and buttons found below belong to this opening of the dialog.
				d.setContentView(R.layout.custom_dialog_date);
				d.setTitle("Data:");
				
				
				DatePicker datePicker = (DatePicker) d.findViewById(R.id.dtPicker);
				datePicker.setCalendarViewShown(false);
				// Reads the shown dd/MM/yyyy text split on "/" and subtracts 1 from the month
				// because DatePicker months start at 0; the fallback "5/2/1" becomes day 5, month
				// index 1, year 1.
				datePicker.updateDate(Integer.parseInt(tvDtNascimento.getText().toString().split("/")[2]), Integer.parseInt(tvDtNascimento.getText().toString().split("/")[1]) - 1, Integer.parseInt(tvDtNascimento.getText().toString().split("/")[0]));
																
				d.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {

					@Override
	                public void onClick(View v) {
	                	
	                	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	                	  	
	                	try {
	                		// Adds 1 back to the month, e.g. 5 March 1990 gives "5/3/1990", which
	                		// parses and is then shown as "05/03/1990".
	                		Date convertedDate = dateFormat.parse(datePicker.getDayOfMonth() + "/" + (datePicker.getMonth()+1) + "/" + datePicker.getYear());
	                	
	                		tvDtNascimento.setText(dateFormat.format(convertedDate));
	                		dataFormatada = df.format(convertedDate);
		                	
		                	try {
		                		// Data no formato yyyy-MM-dd para a API
		                		StringBuffer dataApi = new StringBuffer();
			                	
			                	// Zero-pads month and day for the API's yyyy-MM-dd form, e.g.
			                	// "1990-03-05". user below keeps the shown dd/MM/yyyy form, as the
			                	// profile gives it and mountMeusDados reads it.
			                	dataApi.append(datePicker.getYear()); dataApi.append("-"); dataApi.append(((datePicker.getMonth()+1) < 10)?"0"+(datePicker.getMonth()+1):(datePicker.getMonth()+1)); 
			                	dataApi.append("-");  dataApi.append((datePicker.getDayOfMonth() < 10)?"0"+datePicker.getDayOfMonth():datePicker.getDayOfMonth());
			                								
					Log.d("", "dataApi.toString() = "+dataApi.toString());
					// Only the yyyy-MM-dd form goes to the API.
					atualizaRegistro("birthday", dataApi.toString());
					
					user.setDataAniversario(dateFormat.format(convertedDate));
					String prefs = gson.toJson(user);					
					
					Util.setSharedPreference(mainView.getContext(), "userData", prefs);
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	                	} catch (ParseException e) {
	                	}
	                	d.dismiss();
	                }
	            });																
	            d.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    d.dismiss();
	                }
	            });
	            d.show();
			}
		});
		Util.overrideFontsBold(mainView.getContext(), mainView);
		return mainView;
	}

	/**
	 * Must run before mountMeusDados, which dismisses the pd created here.
	 */
	public static void showPD() {
		pd = new ProgressDialog(mainView.getContext());
		pd.setMessage("carregando...");
		pd.show();
	}
	/**
	 * Reads the stored profile JSON into the static user and shows it in the views of the current
	 * mainView, then closes the loading dialog.
	 */
	public static void mountMeusDados() throws ParseException {

		final TextView tvSexoFeminino = (TextView) mainView.findViewById(R.id.tvSexoFeminino);
		final TextView tvSexoMasculino = (TextView) mainView.findViewById(R.id.tvSexoMasculino);
		final TextView tvAltura = (TextView) mainView.findViewById(R.id.tvAltura);
		final TextView tvDtNascimento = (TextView) mainView.findViewById(R.id.tvDtNascimento);
		
		String prefs = mainView.getContext().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE).getString("userData", "");
		
		
		user = gson.fromJson(prefs, PerfilItens.class);

		
		// The comparison ignores case; a null or any other value leaves both options gray.
		if(user.getSexo() == null){
			tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
			tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
		}else if(user.getSexo().equalsIgnoreCase("m")){
			tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicOrange));
			tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
		}else if(user.getSexo().equalsIgnoreCase("f")){
			tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicOrange));
			tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
		}else{
			tvSexoFeminino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
			tvSexoMasculino.setTextColor(mainView.getContext().getResources().getColor(R.color.basicGray));
		}
		if(user.getAltura() != null){
			// A null or zero height shows "0,00m"; otherwise centimetres become metres, e.g. 182
			// gives "1.82m".
			if(user.getAltura() != 0)
				tvAltura.setText(String.valueOf(user.getAltura() / 100f) + "m");
			else
				tvAltura.setText("0,00m");
		}else{
			tvAltura.setText("0,00m");
		}

		if(user.getDataAniversario() != null && !user.getDataAniversario().isEmpty()){
			SimpleDateFormat format=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());		
			// Parses and reformats through DateTime so the text is zero-padded, e.g. "5/3/1990"
			// becomes "05/03/1990".
			tvDtNascimento.setText(new DateTime(format.parse(user.getDataAniversario()).getTime()).toString("dd/MM/yyyy"));  
		}else{
			// This fallback still has three "/"-separated parts, which the birth-date click
			// handler needs to set up the picker.
			tvDtNascimento.setText("5/2/1");
		}
		pd.dismiss();
	}
	

	/**
	 * Sends a PUT with one form field, param_name=param_value, using the hash stored as
	 * "euatleta_hash" as the X-EUATLETA-ID header. It returns before the server answers.
	 */
	public void atualizaRegistro(String param_name, String param_value) throws ClientProtocolException, IOException{
		// create the default http client
		client = LiteHttpClient.newApacheHttpClient(EsportesFragment.context);
		asyncExcutor = HttpAsyncExecutor.newInstance(client);
		
		String euAtletaId = mainView.getContext().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE).getString("euatleta_hash", "");
		
		String url = "https://api.euatleta.example/me";
        
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        Request req = new Request(url).setMethod(HttpMethod.Put);
        // Only one entry is ever put in the map, so each call updates a single profile field.
        params.put(param_name, param_value);
        req.addHeader("Content-Type", "application/x-www-form-urlencoded");
        req.addHeader("X-EUATLETA-ID", euAtletaId);
        req.setParamMap(params);
        req.addHeader("X-Origin", "android");
        req.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
		asyncExcutor.execute(req, new HttpResponseHandler(){

			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				// Se deu tudo ok pega o resultado
				 try {
					 
					 	//pega o objeto raiz
			            JSONObject json_data = new JSONObject(res.getString());
			            
			            //cria um model de usuário a partir do json
			            PerfilItens perfil = gson.fromJson(json_data.getJSONObject("user").toString(), PerfilItens.class);
			            
			            // Converte o perfil para string para salvar no Shared Preferences
			            String prefs = gson.toJson(perfil);
			            
			            // Salva as alteracoes no Shared Preferences
						Util.setSharedPreference(mainView.getContext(), "userData", prefs);
			              
				 } catch (JSONException e) {
					Log.d("JSON Exception", e.getMessage());
					e.printStackTrace();
				}
				
				Log.d("resposta = ", res.getString());
				
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				
				Log.d("", "resposta = " + res);
				
			}
			
		});
		
	}
}
