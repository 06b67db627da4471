/*
 * Lets the user record a body weight and the moment it was taken, then sends both to a remote
 * profile endpoint. On creation it reads a JSON profile from shared preferences to prefill the
 * weight label and shows the current time. A three-wheel dialog edits the weight in whole
 * kilograms, updating the label and, when a profile exists, the stored profile in grams. A
 * date-time dialog replaces the timestamp held in `data`. Confirming parses the label back to
 * grams and PUTs weight and timestamp with the user's hash header; on success it sets the
 * MainActivity flag and finishes the host activity.
 */
package com.brametia.euatleta.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.helper.HeightNumberPicker;
import com.brametia.euatleta.manager.Data;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.PerfilItens;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.joda.time.DateTime;

public class PesoFragment  extends Fragment implements Strings{
	View mainView;
	TextView tvPeso;
	/**
	 * Static, so it is shared by every instance of this fragment; it holds the application context
	 * so the network callbacks can still show toasts.
	 */
	static Context context;
	/**
	 * Timestamp in the "yyyyMMdd'T'HHmmss" form sent as weight_date; it starts at creation time
	 * and only the date-time dialog changes it.
	 */
	String data;
	/**
	 * Null when no "userData" profile is stored; every use checks it before reading or writing.
	 */
	PerfilItens itemPerfil;
	private LiteHttpClient client;
	private HttpAsyncExecutor asyncExcutor;
	Gson gson = new Gson();
	private static Tracker easyTracker;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_peso, container, false);
		context = getActivity().getApplicationContext();
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Reg_Peso");
		easyTracker.send(MapBuilder.createAppView().build());
		
		// Display format for the date label, with abbreviated Portuguese weekday and month names.
		final SimpleDateFormat df = new SimpleDateFormat("EEE dd MMM HH:mm'h'", new Locale("pt", "BR"));

		// Created once and reused by every tap on the date area; each tap calls setContentView
		// again on this same dialog.
		final Dialog d = new Dialog(mainView.getContext());
		final SimpleDateFormat fp = new SimpleDateFormat("yyyyMMdd'T'HHmmss", new Locale("pt", "BR"));
		
		final TextView tvTemp = (TextView) mainView.findViewById(R.id.tvTemporizador);
		final TextView tvData = (TextView) mainView.findViewById(R.id.tvData);
		LinearLayout setData = (LinearLayout) mainView.findViewById(R.id.setData);
		tvPeso = (TextView) mainView.findViewById(R.id.tvPeso);
		LinearLayout llConfirmarPeso = (LinearLayout) mainView.findViewById(R.id.llConfirmarPeso);
		// Until the user picks a date, the weight is sent with the moment the screen was created.
		data = fp.format(Calendar.getInstance().getTimeInMillis());
		
		tvTemp.setText("agora, ");
		tvData.setText(df.format(Calendar.getInstance().getTime()));
		tvPeso.setText("0kg");
		
		// Must run after tvPeso is bound above, because it overwrites the "0kg" placeholder with
		// the stored weight.
		objetoUsuario();
		
		tvPeso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is built on each tap, unlike the shared date dialog, so the
				// pickers always start from the current profile weight.
				final Dialog d = new Dialog(mainView.getContext());
				d.setContentView(R.layout.custom_dialog_altura);
				d.setTitle("Peso:");
				final HeightNumberPicker npC = (HeightNumberPicker) d.findViewById(R.id.npC);
				final HeightNumberPicker npD = (HeightNumberPicker) d.findViewById(R.id.npD);
				final HeightNumberPicker npU = (HeightNumberPicker) d.findViewById(R.id.npU);
				
				Log.d("PESO", ""+(itemPerfil != null ? itemPerfil.getPeso() : null));
				Number peso = 0;
				// Stored weight is in grams, so it is divided by 1000 to get kilograms. With no
				// profile stored the pickers start at 0.
				if (itemPerfil != null && itemPerfil.getPeso()!= null) { peso = (itemPerfil.getPeso())/(1000d); }
				
				// split the weight in kg into hundreds, tens and units for the pickers
				int pesoC = (peso.intValue() / 100);
				// Integer division splits the whole kilograms into digits, for example 72.5 kg
				// gives intValue 72, so C=0, D=7, U=2; the fraction is dropped and anything above
				// 999 kg cannot be shown.
				int pesoD = ((peso.intValue() - (pesoC * 100)) / 10);
				int pesoU = (peso.intValue() - (pesoC * 100) - (pesoD * 10));
				Log.d("PESO", "C = "+pesoC+" D = "+pesoD+" U = "+pesoU);
				npC.setValue(pesoC);
				npD.setValue(pesoD);
				npU.setValue(pesoU);

				d.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HeightNumberPicker npC = (HeightNumberPicker) d.findViewById(R.id.npC);
						HeightNumberPicker npD = (HeightNumberPicker) d.findViewById(R.id.npD);
						HeightNumberPicker npU = (HeightNumberPicker) d.findViewById(R.id.npU);
						
						// Rebuilds the kilogram value from the three wheels, for example C=0, D=8,
						// U=0 gives 80.
						int pesoKg = 0;
						pesoKg += (npC.getValue()*100);
						pesoKg += (npD.getValue()*10);
						pesoKg += (npU.getValue()*1);
						
						tvPeso.setText(pesoKg+"kg");
						// Stored back in grams, so 72 kg becomes 72000.0, and the profile, when one
						// is stored, is persisted as JSON under "userData".
						if (itemPerfil != null) {
							itemPerfil.setPeso((pesoKg)*1000d);
							Util.setSharedPreference(mainView.getContext(), "userData", gson.toJson(itemPerfil));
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
		
		llConfirmarPeso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// strip the two-letter "kg" suffix before parsing
				String valor = tvPeso.getText().toString();
				// The suffix is two letters whether the label reads "kg" from the dialog or "Kg"
				// from the stored profile.
				valor = valor.substring(0, tvPeso.getText().toString().length()-2);
				// The profile's label may hold the locale's decimal comma. Sent in grams, so 72 kg
				// becomes 72000 and 80,5 kg becomes 80500.
				int peso = (int) Math.round(Double.parseDouble(valor.replace(',', '.')) * 1000);
				// Reads the same preferences file that objetoUsuario reads.
				SharedPreferences euAtletaSharedPreferences = context.getSharedPreferences(
						"euAtletaSharedPreferences", Context.MODE_PRIVATE);
				// An empty string is sent in the ID header when no hash has been stored.
				String euAtletaId = euAtletaSharedPreferences.getString("euatleta_hash",
						"");
				// A new client and executor are created on each confirm tap and are kept in the
				// fields.
				client = LiteHttpClient.newApacheHttpClient(context);
				asyncExcutor = HttpAsyncExecutor.newInstance(client);
				String url = "https://api.sample-fitness.example/me";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				Request req = new Request(url).setMethod(HttpMethod.Put);

				params.put("weight", Integer.toString(peso));
				params.put("weight_date", data);
				Log.d("", "params = " + params);
				req.addHeader("Content-Type", "application/x-www-form-urlencoded");
				req.addHeader("X-EUATLETA-ID", euAtletaId);
				req.addHeader("X-Origin", "android");
				req.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
				// The form-encoded body carries just the weight in grams and the timestamp, in
				// insertion order.
				req.setParamMap(params);

				// The request runs asynchronously. Only once the server has accepted the weight
				// does the screen report success and close; on a failure it stays open.
				final Activity activity = getActivity();
				asyncExcutor.execute(req, new HttpResponseHandler() {
					@Override
					protected void onSuccess(Response res, HttpStatus status,
							NameValuePair[] headers) {
						Log.d("", "resposta = " + res + ", status = " + status	+ ", header = " + headers);
						// A static flag on MainActivity, raised before the host activity is
						// finished.
						MainActivity.toDiary = true;
						Toast.makeText(context, "Peso alterado com sucesso.", Toast.LENGTH_LONG).show();
						activity.finish();
					}

					@Override
					protected void onFailure(Response res, HttpException e) {
						Log.d("", "resposta = " + res);
						Toast.makeText(context, "Ocorreu um erro ao tentar alterar o peso.", Toast.LENGTH_LONG).show();
					}
				});
			}
		});		

		setData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				d.setContentView(R.layout.custom_dialog_datetime);
				d.setTitle("Data e hora:");
				final Calendar cal = Calendar.getInstance();

				final DatePicker datePicker = (DatePicker) d.findViewById(R.id.dtPicker);
				datePicker.setCalendarViewShown(false);
				// The pickers open at the current date and hour each time, not at the previously
				// chosen value.
				datePicker.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

				final TimePicker timePicker = (TimePicker) d.findViewById(R.id.tmPicker);
				timePicker.setIs24HourView(true);
				// Only the hour is preset; the minute stays at whatever the picker shows.
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));

				d.show();

				d.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
						SimpleDateFormat dateFormatData = new SimpleDateFormat("yyyyMMdd'T'HHmmss", new Locale("pt", "BR"));
						
						try {
							// DatePicker months start at 0, hence the +1, for example March
							// arrives as 2 and becomes "3"; the parse then gives a Date used for
							// both the stored value and the label.
							Date convertedDate= dateFormat.parse(datePicker.getDayOfMonth()+"/"+(datePicker.getMonth()+1)+"/"+datePicker.getYear() +" "+timePicker.getCurrentHour() +":"+timePicker.getCurrentMinute());

							// Overwrites the timestamp that the confirm button sends.
							data = dateFormatData.format(convertedDate.getTime());
							Log.d("", "data = " + data);
							tvData.setText(df.format(convertedDate));
							
							// Joda months start at 1, so the same +1 applies;
							// Data.getDateIndicator turns this moment into the relative word shown
							// before the date.
							DateTime dt = new DateTime(datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							String indicator = Data.getDateIndicator(dt);
							tvTemp.setText(indicator);
						} catch (ParseException e) {
						}
						// Dismissed even when parsing fails, and in that case data and both labels
						// keep their previous values.
						d.dismiss();						
					}
				});

				d.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();						
					}
				});

			}
		});
		
		// Applies the fonts after all views are set up; tvTemp and tvPeso then get the bold
		// variant.
		Util.overrideFonts(mainView.getContext(), mainView);
		Util.overrideFontsBold(mainView.getContext(), tvTemp, tvPeso);
		return mainView;
	}
	
	/**
	 * Loads the stored profile into itemPerfil and shows its weight; when nothing is stored,
	 * itemPerfil stays null and the label keeps its placeholder.
	 */
	public void objetoUsuario() { 
		Log.d("", "amigo 01"+getActivity().getApplicationContext().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE));
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);
		Log.d("", "amigo 02"+settings);
		String prefs = settings.getString("userData", "");
		if(!prefs.isEmpty()){
			// Gson builds the profile from the stored JSON; the weight click handler relies on
			// this object and writes it back after edits.
			itemPerfil = gson.fromJson(prefs, PerfilItens.class);

			String peso = null;
			// Shows up to two decimals in the default locale, for example 80500 grams becomes
			// "80.5" or "80,5"; the confirm handler accepts either separator.
			DecimalFormat df = new DecimalFormat("#,###.##");
			if (itemPerfil.getPeso() != null) {peso = df.format((itemPerfil.getPeso())/(1000d));} else {peso="0";}

			// A profile with no weight shows "0Kg".
			tvPeso.setText(peso+"Kg");
		}			
	}

	
}
