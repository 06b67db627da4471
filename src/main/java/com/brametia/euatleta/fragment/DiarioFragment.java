/*
 * Builds the training diary screen, where each month of the user's entries becomes an expandable
 * block. onCreateView inflates the layout, starts a DiarioTask with the stored hash and shows a
 * banner when there is no connection. diarioHandler parses the server reply into one Aggregate and
 * a typed entry list per month and passes each to mountAggregate. The first month is built open
 * with its list; the others are collapsed summaries that request their own month on click, and
 * mountMonth fills and opens them. All methods share the static mainView, act, pd and gson fields,
 * so onCreateView must run first, and showPD must have created pd before either handler dismisses
 * it.
 */
package com.brametia.euatleta.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.DiarioInterna;
import com.brametia.euatleta.adapter.DiarioAdapter;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Aggregate;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.ChangeWeight;
import com.brametia.euatleta.model.Interval;
import com.brametia.euatleta.tasks.DiarioTask;
import com.brametia.euatleta.util.ControladorInternet;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiarioFragment extends Fragment implements Strings{
	/**
	 * Static fields are reassigned on every onCreateView and read by the static handlers, so they
	 * always refer to the most recently created view and activity.
	 */
	static Activity act;
	static Context mContext;
	public static View mainView;
	static ProgressDialog pd;
	/**
	 * The position in this array picks the model in both parsing loops: 0 Atividade, 1
	 * ChangeWeight, 2 Interval. Any other "type" gives indexOf -1, matches no case and the entry
	 * is dropped.
	 */
	private static String[] types = {"activity", "weight", "interval"};
	/**
	 * The same Gson parses server entries and also serializes an Atividade into the DiarioInterna
	 * intent extra, so both sides use this one date pattern.
	 */
	static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
	static boolean longpress = false;
	
	private static Tracker easyTracker;

	public DiarioFragment(){}

	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// mainView is assigned before anything else because mContext, the connectivity banner, the
		// font override and every static handler read it.
		mainView = inflater.inflate(R.layout.fragment_diario, container, false);
		mContext = mainView.getContext();
		act = getActivity();
		easyTracker = EasyTracker.getInstance(getActivity());
		// The "&cd" field sets the screen name sent with the app-view hit built on the next lines.
		easyTracker.set("&cd", "Abrir_Diario");
		easyTracker.send(MapBuilder
				.createAppView()
				.build()
				);
		// This request has no month argument and is started whatever the connectivity check below
		// finds.
		DiarioTask diario = new DiarioTask(Util.getSharedPreference(mainView.getContext(), "euatleta_hash"));
		diario.execute();
		
		ControladorInternet internet = new ControladorInternet();
		boolean conectividade = internet.verificaConexao(mainView.getContext());
		TextView faixaConexao = (TextView) mainView.findViewById(R.id.faixa_conectividadeDiario);
		// Offline only shows the banner; nothing else in the method is skipped.
		if(!conectividade){
			internet.alertaInternet(faixaConexao);
		}

		Util.overrideFonts(mainView.getContext(), mainView);
		return mainView;
	}	

	/**
	 * Expects {"entries":[{"date":"yyyy-MM","aggregate":{...},"results":[{"type":...},...]},...]}.
	 * A null response skips parsing, and a JSONException stops at the failing month, leaving
	 * months already added on screen. In both cases pd is still dismissed.
	 */
	public static void diarioHandler(String response){
		if(response != null){
			try {
				JSONObject json = new JSONObject(response);

				JSONArray entries = json.getJSONArray("entries");
				// The loop index is passed on as position, so only entries[0] is built open and
				// every later month is built collapsed.
				for(int i = 0; i < entries.length(); i++) {
					JSONObject month = entries.getJSONObject(i);

					String data = month.getString("date");

					Aggregate ag = gson.fromJson(month.getJSONObject("aggregate").toString(),Aggregate.class);

					JSONArray activities = month.getJSONArray("results");
					Log.d("", "activities = " + activities); 

					// Each result is parsed into the model matching its "type"
					ArrayList array = new ArrayList();
					for (int j = 0; j < activities.length(); j++) {
						switch(Arrays.asList(types).indexOf(activities.getJSONObject(j).getString("type"))) {
						case 0:
							Atividade atividade = gson.fromJson(activities.getJSONObject(j).toString(),Atividade.class);
							array.add(atividade);
							break;
						case 1:
							ChangeWeight weight = gson.fromJson(activities.getJSONObject(j).toString(),ChangeWeight.class);
							array.add(weight);
							break;
						case 2:
							Interval interval = gson.fromJson(activities.getJSONObject(j).toString(),Interval.class);
							array.add(interval);
							break;
						}
					}
					
					// Month views are appended to lnHolder without clearing it, so a second call
					// adds a second set of months below the first.
					mountAggregate(mainView.findViewById(R.id.lnHolder),ag,data,array,i);
				}
			}catch (JSONException e) {
				Log.e("JSON", e.toString());
			}
		}
		pd.dismiss();
	}

	/**
	 * The month view is inflated with no root and added to parent at the end, so parent must be a
	 * LinearLayout or the final cast fails. The month name comes from dateAsDate.toString("MMMM")
	 * in the default locale, uppercased.
	 */
	private static void mountAggregate(View parent, Aggregate ag, String date, final List data,int position) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View v = inflater.inflate(R.layout.diario_month_component, null);
		final DateTime dateAsDate = DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM"));

		RelativeLayout rlMonthCollapsed = (RelativeLayout) v.findViewById(R.id.rlMonthCollapsed);
		RelativeLayout rlMonthExpanded = (RelativeLayout) v.findViewById(R.id.rlMonthExpanded);

		// The first month comes already expanded with its list; the others show only the summary
		if(position == 0) {
			rlMonthCollapsed.setVisibility(View.GONE);
			TextView tvCountExpanded = (TextView )rlMonthExpanded.findViewById(R.id.tvCountExpanded);
			TextView tvMonthExpanded = (TextView )rlMonthExpanded.findViewById(R.id.tvMonthExpanded);
			tvMonthExpanded.setText(dateAsDate.toString("MMMM").toUpperCase());
			StringBuffer sb = new StringBuffer();
			sb.append(ag.getActivitiesCount());
			// Only counts above 1 take the plural, so 0 is shown as "0 ATIVIDADE".
			if(ag.getActivitiesCount() > 1) {
				sb.append(" ATIVIDADES");
			} 
			else {
				sb.append(" ATIVIDADE");
			}
			tvCountExpanded.setText(sb.toString());

			DiarioAdapter adapter = new DiarioAdapter(data,parent.getContext());
			final ListView lista = ((ListView)v.findViewById(R.id.listMonth));
			lista.setAdapter(adapter);
			Lists.setListViewHeightBasedOnChildren(lista,1);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, long id) {
					if(parent.getAdapter().getItem(position) instanceof Atividade) {
						// ac is always null here. The detail screen is opened only from onFinish,
						// after the row has been captured as a bitmap.
						Activity ac = null;
						try {
							Util.loadBitmapFromView(view, view.getWidth(), view.getHeight(), ac, new Util.Callback() {
								@Override
								public void onFinish() {
									Intent i = new Intent(view.getContext(),DiarioInterna.class);
									// The tapped Atividade is sent as JSON under the "atividade"
									// extra.
									i.putExtra("atividade", gson.toJson((Atividade)parent.getAdapter().getItem(position)));
									view.getContext().startActivity(i);
								}
							});
						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}
				}
			});

			lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(
						final AdapterView<?> parent, final View view, final int position,
						long id) {
					// Here long press is ignored for Interval and ChangeWeight rows. mountMonth
					// excludes only Interval, so weight rows can be shared or deleted only in
					// months opened later.
					if(!(parent.getAdapter().getItem(position) instanceof Interval) 
							&& !(parent.getAdapter().getItem(position) instanceof ChangeWeight)) {
						showOptionsDialog(parent.getAdapter().getItem(position),data,lista,position, (DiarioAdapter)parent.getAdapter(), view, act);	
					}
					// Returning true consumes the long press even for ignored rows, so it is not
					// also handled as a click.
					return true;
				}
			});

			// This list is shown but not tagged "expanded", so opening another month does not
			// close the first month's list.
			v.findViewById(R.id.listHolder).setVisibility(View.VISIBLE);
		}
		else {
			TextView tvMonthExpanded = (TextView )rlMonthExpanded.findViewById(R.id.tvMonthExpanded);
			TextView tvCountExpanded = (TextView )rlMonthExpanded.findViewById(R.id.tvCountExpanded);

			TextView tvMonthCollapsed = (TextView )rlMonthCollapsed.findViewById(R.id.tvMonthCollapsed);
			TextView tvCountCollapsed = (TextView )rlMonthCollapsed.findViewById(R.id.tvCountCollapsed);
			TextView tvCalories = (TextView )rlMonthCollapsed.findViewById(R.id.tvCalories);
			TextView tvDuration = (TextView )rlMonthCollapsed.findViewById(R.id.tvDuration);
			TextView tvDistance = (TextView )rlMonthCollapsed.findViewById(R.id.tvDistance);
			TextView tvWeight = (TextView )rlMonthCollapsed.findViewById(R.id.tvWeight);

			tvMonthExpanded.setText(dateAsDate.toString("MMMM").toUpperCase());
			tvMonthCollapsed.setText(dateAsDate.toString("MMMM").toUpperCase());
			StringBuffer sb = new StringBuffer();
			sb.append(ag.getActivitiesCount());
			if(ag.getActivitiesCount() > 1) {
				sb.append(" ATIVIDADES");
			} else {
				sb.append(" ATIVIDADE");
			}
			tvCountExpanded.setText(sb.toString());
			tvCountCollapsed.setText(sb.toString());

			if(ag.getTotalCalories() == 0.0) {
				tvCalories.setText("--.--");
			}
			else {
				tvCalories.setText(ag.getTotalCalories()/1000 + " kcal");
			}
			// durationAsString turns the total seconds into the padded hours, minutes and seconds
			// text.
			if(ag.getTotalDuration() == 0) {
				tvDuration.setText("--.--");
			}
			else {
				tvDuration.setText(durationAsString(ag.getTotalDuration()));
			}

			DecimalFormat formatter = new DecimalFormat("#.#");
			// Distance is divided by 1000 and formatted to one decimal, so 12345 becomes "12.3".
			String distance = formatter.format(ag.getTotalDistance()/1000);

			// A zero total shows "--.--"; any other the whole text, so "12.3" is shown as
			// "12.3km" and "1.5" as "1.5km".
			if(ag.getTotalDistance() == 0.0) {
				tvDistance.setText("--.--");
			}
			else {			
				tvDistance.setText(distance + "km");
			}

			// weightVariance builds the weight text from the month's variance and final weight.
			tvWeight.setText(weightVariance(ag.getWeightVar(),ag.getWeight()));

			LinearLayout imageHolder = (LinearLayout) v.findViewById(R.id.ivHolder);
			// Up to five modality icons are shown, each from the drawable named "ic_" plus the
			// modality. Modalities after the fifth are not displayed.
			if(ag.getModalities().length >= 1) {
				int icCat = mainView.getResources().getIdentifier("ic_" + ag.getModalities()[0], "drawable", mainView.getContext().getPackageName());
				ImageView target = (ImageView) imageHolder.findViewById(R.id.ivModality0);
				Picasso.with(mainView.getContext())
				.load(icCat)
				.into(target);
				target.setVisibility(View.VISIBLE);
			}
			if(ag.getModalities().length >= 2) {
				int icCat = mainView.getResources().getIdentifier("ic_" + ag.getModalities()[1], "drawable", mainView.getContext().getPackageName());
				ImageView target = (ImageView) imageHolder.findViewById(R.id.ivModality1);
				Picasso.with(mainView.getContext())
				.load(icCat)
				.into(target);
				target.setVisibility(View.VISIBLE);
			}
			if(ag.getModalities().length >= 3) {
				int icCat = mainView.getResources().getIdentifier("ic_" + ag.getModalities()[2], "drawable", mainView.getContext().getPackageName());
				ImageView target = (ImageView) imageHolder.findViewById(R.id.ivModality2);
				Picasso.with(mainView.getContext())
				.load(icCat)
				.into(target);
				target.setVisibility(View.VISIBLE);
			}
			if(ag.getModalities().length >= 4) {
				int icCat = mainView.getResources().getIdentifier("ic_" + ag.getModalities()[3], "drawable", mainView.getContext().getPackageName());
				ImageView target = (ImageView) imageHolder.findViewById(R.id.ivModality3);
				Picasso.with(mainView.getContext())
				.load(icCat)
				.into(target);
				target.setVisibility(View.VISIBLE);
			}
			if(ag.getModalities().length >= 5) {
				int icCat = mainView.getResources().getIdentifier("ic_" + ag.getModalities()[4], "drawable", mainView.getContext().getPackageName());
				ImageView target = (ImageView) imageHolder.findViewById(R.id.ivModality4);
				Picasso.with(mainView.getContext())
				.load(icCat)
				.into(target);
				target.setVisibility(View.VISIBLE);
			}

			// Clicking a collapsed summary first closes the month whose list is tagged "expanded"
			// and, 400 ms later, reopens that month's summary. It then requests this month,
			// passing its "yyyy-MM" key and the clicked view v.
			rlMonthCollapsed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapse the month currently open before loading the clicked one
					if(mainView.findViewWithTag("expanded") != null) {
						final View holder = mainView.findViewWithTag("expanded");
						final View rl = ((View)holder.getParent()).findViewById(R.id.rlMonthCollapsed);

						// The tag is cleared at once so later findViewWithTag("expanded") calls no
						// longer find this holder while it is still animating.
						holder.setTag("");
						Util.collapse(holder, 500);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Util.expand(rl, 500);
							}
						}, 400);
					}

					DiarioTask diario = new DiarioTask(Util.getSharedPreference(mainView.getContext(), "euatleta_hash"),dateAsDate.toString("yyyy-MM"),v);
					diario.execute();
				}
			});

			// Clicking the open header of a later month closes its list only when that list is
			// visible. It clears the tag, collapses the list and, after 500 ms, brings back the
			// collapsed summary.
			rlMonthExpanded.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final View parent = (View)v.getParent();
					if(parent.findViewById(R.id.listHolder).getVisibility() != View.INVISIBLE && parent.findViewById(R.id.listHolder).getVisibility() != View.GONE) {
						View listHolder = parent.findViewById(R.id.listHolder);
						listHolder.setTag("");
						Util.collapse(listHolder, 500);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Util.expand(parent.findViewById(R.id.rlMonthCollapsed), 500);
							}
						}, 500);

					}
				}
			});
		}

		((LinearLayout)parent).addView(v);
	}

	/**
	 * Only entries[0].results of the reply is read. Its rows fill the listMonth of the clicked
	 * summary's parent. The summary then collapses and, 400 ms later, the list holder expands and
	 * is tagged "expanded", which the summary click handler uses to find the month to close. The
	 * animation also runs when parsing fails.
	 */
	public static void mountMonth(final View clickedMonth,String response) {
		View parent = (View)clickedMonth.getParent();
		try {
			JSONObject json = new JSONObject(response);

			JSONArray activities = json.getJSONArray("entries").getJSONObject(0).getJSONArray("results");

			final ArrayList array = new ArrayList();
			for (int j = 0; j < activities.length(); j++) {
				switch(Arrays.asList(types).indexOf(activities.getJSONObject(j).getString("type"))) {
				case 0:
					Atividade atividade = gson.fromJson(activities.getJSONObject(j).toString(),Atividade.class);
					array.add(atividade);
					break;
				case 1:
					ChangeWeight weight = gson.fromJson(activities.getJSONObject(j).toString(),ChangeWeight.class);
					array.add(weight);
					break;
				case 2:
					Interval interval = gson.fromJson(activities.getJSONObject(j).toString(),Interval.class);
					array.add(interval);
					break;
				}
			}

			DiarioAdapter adapter = new DiarioAdapter(array,parent.getContext());
			final ListView lista = ((ListView)parent.findViewById(R.id.listMonth));
			lista.setAdapter(adapter);

			Lists.setListViewHeightBasedOnChildren(lista,1);
			// Unlike the first month's list, a tap opens DiarioInterna directly, with no bitmap
			// capture first.
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(parent.getAdapter().getItem(position) instanceof Atividade) {
						Intent i = new Intent(view.getContext(),DiarioInterna.class);
						i.putExtra("atividade", gson.toJson((Atividade)parent.getAdapter().getItem(position)));
						view.getContext().startActivity(i);
					}
				}
			});

			lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(
						AdapterView<?> parent, View view, final int position,
						long id) {
					if(!(parent.getAdapter().getItem(position) instanceof Interval)) {
						// array is the list built here, so the dialog's position indexes the same
						// rows the adapter shows.
						showOptionsDialog(parent.getAdapter().getItem(position),array,lista,position, (DiarioAdapter)parent.getAdapter(), view, act);	
					}
					return true;
				}
			});

		}catch (JSONException e) {
			Log.e("JSON", e.toString());
		}
		pd.dismiss();

		Util.collapse(clickedMonth, 500);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View listHolder = ((View)clickedMonth.getParent()).findViewById(R.id.listHolder);
				listHolder.setTag("expanded");
				Util.expand(listHolder, 500);
			}
		}, 400);
	}

	/**
	 * Splits seconds into hours, minutes and seconds, padding each below 10 with a zero. For
	 * example, 3725 gives h=1, m=(3725-3600)/60=2 and s=3725-3600-120=5, so "01º02'05''". Hours
	 * are not capped, so 360000 seconds shows "100".
	 */
	private static String durationAsString(int time) {
		int h = time/3600;
		int m = (time - h*3600)/60;
		int s = time - (h*3600) - (m*60);
		String hh,mm,ss;

		if(h < 10) {
			hh = "0"+h;
		}
		else {
			hh = h + "";
		}

		if(m < 10) {
			mm = "0"+ m;
		}
		else {
			mm = m + "";
		}

		if(s < 10) {
			ss = "0"+ s;
		}
		else {
			ss = s + "";
		}
		return hh + "º" + mm +"'"+ss+"''";
	}

	/**
	 * Positive variance reads as gained. Zero or negative reads as lost, with the sign flipped.
	 * Both values are divided by 1000 and formatted with the default locale's separators. For
	 * example, -1500 and 72300 give "1.5kg perdidos! Peso final 72.3kg" where the decimal mark is
	 * a dot.
	 */
	private static String weightVariance(int variance,int weight) {
		StringBuffer sb = new StringBuffer();

		String status;
		if(variance > 0) {
			status = " ganhos!";
		}
		else {
			status = " perdidos!";
			variance = variance*(-1);
		}
		DecimalFormat df = new DecimalFormat("#,###.##");
		sb.append(df.format(variance/1000f)+"kg");
		sb.append(status);
		sb.append(" Peso final "+ df.format(weight/1000f)+"kg");

		return sb.toString();
	}

	/**
	 * The intent is limited to the WhatsApp package. When no such app is installed,
	 * ActivityNotFoundException is caught and nothing happens.
	 */
	public static void updateStatusWhatsApp(String conteudo){
		Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		whatsappIntent.setPackage("com.whatsapp");
		whatsappIntent.putExtra(Intent.EXTRA_TEXT, conteudo);

		try {
			mainView.getContext().startActivity(whatsappIntent);
		} catch (ActivityNotFoundException ex) { }
	}

	/**
	 * The given text is inserted into the tweet intent link as is, with the euatleta hashtag
	 * added. The link is opened with ACTION_VIEW by whichever app handles it.
	 */
	public static void updateStatusTwitter(String url){
		String tweetUrl = "https://twitter.com/intent/tweet?text="+url+"&hashtags=euatleta";
		Log.d("", "url = " + tweetUrl);
		Uri uri = Uri.parse(tweetUrl);
		mainView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Offers two options. "Compartilhar" opens a second list of APPS_TO_SHARE_NAME whose index
	 * picks the target: 0 ActivityFacebook, 1 WhatsApp, 2 the Twitter app with the captured image
	 * file, 3 Instagram, 4 email. "Excluir" sends a DELETE for the entry and removes it from array
	 * on success.
	 */
	private static void showOptionsDialog(Object obj,final List array,final ListView lista, final int position,final DiarioAdapter adapter, final View view, final Activity ac) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext());
		String[] opcoes = {"Compartilhar", "Excluir"};
		builder.setItems(opcoes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {

				switch (which) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext());
					builder.setTitle("Compartilhar");
					builder.setItems(APPS_TO_SHARE_NAME, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							Bitmap b = null;
							try {
								// The row is captured before any share, and nothing is shared when
								// the capture fails or returns null, or the row is not an activity.
								b = Util.loadBitmapFromView(view,view.getWidth(),view.getHeight(),ac);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// position is the tapped row's index, used directly on array, so array
							// must hold the rows in the order the adapter shows them.
							if(b != null && array.get(position) instanceof Atividade) {
								String comp;

								Log.d("", "(Atividade) array.get(position)).getSubmodalidade() = " + ((Atividade)array.get(position)).getSubmodalidade());
								Log.d("", "((Atividade) array.get(position)).getModalidade() = " + ((Atividade)array.get(position)).getModalidade());

								switch (which) {
								case 0:
									// Each share target prefers the submodality and falls back to
									// the modality when it is null, building the text from the
									// distance and duration.
									if(((Atividade)array.get(position)).getSubmodalidade() != null) {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getSubmodalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									else {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getModalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}

									// Only the Facebook and WhatsApp texts get the " #euatleta"
									// suffix. The Twitter, Instagram and email texts are sent
									// without it.
									comp = comp + " #euatleta";

									// The Facebook screen receives the text under "url_to_share"
									// and only a true flag for "image_to_share". No bitmap is put
									// in the intent.
									Intent fbShareIntent = new Intent(mainView.getContext(), ActivityFacebook.class);
									fbShareIntent.putExtra("share", true);
									fbShareIntent.putExtra("url_to_share", comp);
									fbShareIntent.putExtra("image_to_share", true);
									mainView.getContext().startActivity(fbShareIntent);
									break;
								case 1:
									if(((Atividade)array.get(position)).getSubmodalidade() != null) {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getSubmodalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									else {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getModalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}

									comp = comp + " #euatleta";
									Util.updateStatusWhatsApp(comp,mainView);
									break;
								case 2:
									if(((Atividade)array.get(position)).getSubmodalidade() != null) {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getSubmodalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									else {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getModalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									// Twitter gets a fixed file path on external storage rather
									// than the bitmap b.
									Util.share("com.twitter.android", "file:///sdcard/euAtleta/tmp.png", comp, mainView);	
									break;
								case 3:
									if(((Atividade)array.get(position)).getSubmodalidade() != null) {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getSubmodalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									else {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getModalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									Util.shareInstagram(comp, mainView);
									break;
								case 4:
									if(((Atividade)array.get(position)).getSubmodalidade() != null) {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getSubmodalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									else {
										comp = Util.compartilhamentoPorModalidade(((Atividade)array.get(position)).getModalidade(),((Atividade)array.get(position)).getDistaceAsString(),((Atividade)array.get(position)).getDurationAsString());
									}
									Util.shareEmail(comp, mainView);
									break;
								}

							} 

						}
					});
					builder.show();
					break;
				case 1:
					// The item is removed from the list only once the server has deleted it
					AsyncHttpClient client = new AsyncHttpClient();
					// url stays empty for entries that are neither Atividade nor ChangeWeight.
					// Both long-press handlers exclude Interval before reaching this dialog.
					String url = "";
					if(array.get(position) instanceof Atividade) {
						url = "https://api.training-log.example/activities/"+((Atividade)array.get(position)).getId();
					}
					if(array.get(position) instanceof ChangeWeight) {
						url = "https://api.training-log.example/activities/"+((ChangeWeight)array.get(position)).getObjId();
					}
					// Each request carries the user's stored hash, the android origin and the
					// versioned API Accept header.
					client.addHeader("X-EUATLETA-ID", Util.getSharedPreference(mainView.getContext(),"euatleta_hash"));
					client.addHeader("X-Origin", "android");
					client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
					// The object is captured now so that success removes this entry even if the
					// list's positions have changed by then.
					final Object item = array.get(position);
					client.delete(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.d("SUCCESS", "statusCode = " + statusCode);
							Log.d("SUCCESS", "headers = " + headers);
							array.remove(item);
							// When the last entry of a month is deleted, the header of the month
							// tagged "expanded" is hidden. The first month's list is never tagged,
							// so its header stays.
							if(array.size() == 0) {
								if(mainView.findViewWithTag("expanded") != null) {
									final View holder = mainView.findViewWithTag("expanded");
									View rl = ((View)holder.getParent()).findViewById(R.id.rlMonthExpanded);	
									rl.setVisibility(View.GONE);
								}
							}
							else {
								mainView.findViewWithTag("expanded");
							}

							// The adapter is refreshed and the list height recomputed after every
							// removal.
							adapter.notifyDataSetChanged();
							Lists.setListViewHeightBasedOnChildren(lista,1);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed delete is only logged. The entry stays in the list.
							Log.d("FAILURE", "statusCode = " + statusCode);
							Log.d("FAILURE", "headers = " + headers);
						}
					} );
					break;
				}
			}
		});
		builder.show();

	}

	/**
	 * Each call creates a new dialog and replaces pd, so only the latest one is dismissed by
	 * diarioHandler or mountMonth.
	 */
	public static void showPD(){
		pd = new ProgressDialog(mainView.getContext());
		pd.setMessage("carregando...");
		pd.show();
	}
}
