/*
 * Shows one running location or route. It takes a place passed as JSON in the launching intent,
 * fetches the full record from the API, and fills a sliding panel and a Google Map from it.
 * onCreate sets up a custom action bar with a share menu, inflates the layout and starts the
 * request. Everything else happens in the success callback, which replaces the place field and
 * then fills the people photos, sports icons, elevation chart and map, in that order. The place,
 * map and mainView fields are shared by that callback, the share dialog, writePolyline and
 * mountSportsHere, so those only work after the callback has assigned them.
 */
package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.Places;
import com.brametia.euatleta.util.RoundedTransformation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.Header;

/**
 * Implements Strings to reach APPS_TO_SHARE_NAME, the list whose index order the share dialog's
 * switch relies on.
 */
public class LocaisInterna extends Activity implements Strings{
	/**
	 * Set in the success callback and null until then, yet the share handler and writePolyline
	 * both read it.
	 */
	GoogleMap map;
	View mainView;
	/**
	 * First parsed from the intent extra, then replaced by the server copy in the success
	 * callback.
	 */
	Places place;
	Atividade atividade;
	
	Gson gson = new Gson();
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Written by the worker thread in the callback and read on the main thread only after join
	 * returns, which orders the writes before the reads.
	 */
	URL pictureUrl1;
	URL pictureUrl2;
	URL pictureUrl3;
	/**
	 * Kept so writePolyline can remove the previous line before drawing a new one, leaving at most
	 * one route line on the map.
	 */
	Polyline newPolyline;
	/**
	 * Starts as an empty array rather than null, so the chart loop sees length 0 until server data
	 * arrives.
	 */
	double[] elevation = new double[]{};

	/**
	 * Created on the first successful load with elevation data; a later load only repaints it
	 * instead of adding a second chart view.
	 */
	private GraphicalView mChartView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		// Instanciando o lugar selecionado
		place = gson.fromJson(intent.getStringExtra("place"), Places.class);
		
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionbar.setIcon(android.R.color.transparent);
		
		// Escondendo o icone padrao
		View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflator.inflate(R.layout.ab_noticia_interna_custom, null);
		v.findViewById(R.id.ivIcone).setVisibility(View.GONE);
	
		TextView tvTitulo = (TextView) v.findViewById(R.id.textView1);
		
		tvTitulo.setText("Locais de Corrida");
		
		// Tapping the title closes the screen, the same as the up button handled in
		// onOptionsItemSelected.
		tvTitulo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
		RelativeLayout tabbar = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		tabbar.setBackgroundColor(Color.parseColor("#ff6600"));
		
		v.findViewById(R.id.ivShareIcon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("Compartilhar");
				
				// which is the index into APPS_TO_SHARE_NAME, so cases 0 to 4 must match that
				// array's order; any other index only does the screen capture.
				builder.setItems(APPS_TO_SHARE_NAME, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//Tirando o print da tela pra usar na imagem.
								Util.captureMapScreen(map);
								
								// Every choice first captures the map screen through Util; the
								// Twitter case then passes a fixed file on external storage as its
								// image.
								switch (which) {
								case 0: {
									// Every case builds the same text from the place name and
									// hashtag, and only the target differs. Case 0 hands it to
									// ActivityFacebook through the url_to_share extra.
									String urlToShare = "Confira \""+place.getName()+"\" #euAtleta";
									Intent fbShareIntent = new Intent(v.getContext(), ActivityFacebook.class);
									fbShareIntent.putExtra("share", true);
									fbShareIntent.putExtra("url_to_share", urlToShare);
									fbShareIntent.putExtra("share", true);
									startActivity(fbShareIntent);
									
									
									break;
								}
								case 1: {
									String urlToShare = "Confira \""+place.getName()+"\" #euAtleta";
									// Cases 1, 3 and 4 hand the text and mainView to Util helpers
									// rather than to this class's own updateStatusWhatsApp.
									Util.updateStatusWhatsApp(urlToShare, mainView);
									break;
								}
								case 2: {
									String urlToShare = "Confira \""+place.getName()+"\" #euAtleta";
									//Caminho fixo
									Util.share("com.twitter.android", "file:///sdcard/euAtleta/tmp.png", urlToShare, mainView);
									break;
								}
								case 3: {
									String urlToShare = "Confira \""+place.getName()+"\" #euAtleta";
									Util.shareInstagram(urlToShare, mainView);
									break;
								}
								case 4: {
									String urlToShare = "Confira \""+place.getName()+"\" #euAtleta";
									Util.shareEmail(urlToShare, mainView);
									break;
								}

								default:
									break;
								}
							}
				});
				builder.show();
				
			}
		});

		getActionBar().setCustomView(v);
		
		// The content view is set before the request starts, so mainView exists when the callback
		// looks up its children.
		mainView = inflator.inflate(R.layout.activity_locais_interna, null);
		setContentView(mainView);
		
		//Buscando os dados da API
		client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		// With a 7 second timeout, a timeout or an HTTP error runs onFailure instead of onSuccess.
		client.setTimeout(7000);
		// The handler is created on the main thread, so the library delivers these callbacks
		// there, which is why they touch views directly.
		client.get("http://api.sportsapp.example/places/"+place.getUuid()+"?type="+place.getType(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// An empty body gets a non-cancelable dialog whose only button closes the screen.
				if(response == null || response.isEmpty()){
					AlertDialog.Builder builder = new AlertDialog.Builder(LocaisInterna.this);
					builder.setMessage("Ocorreu um problema com a conex\u00e3o com a internet. Tente novamente ")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				JsonParser parser = new JsonParser();
				// Expects a top-level object with a "place" member. This parse sits before the
				// try, so only errors from the mapping onward reach the catch below.
				JsonObject jo = (JsonObject) parser.parse(response);
				JsonObject placeJson = jo.getAsJsonObject("place");
				Gson gson = new Gson();
				
				try{
					// From here on, any exception lands in the catch that shows the load-error
					// dialog, including a place with no routes at the decode step.
					place = gson.fromJson(placeJson, Places.class);
					place.setIsEvent(false);
					//caso o vetor exista, ele indica a quantidade de pessoas que estiveram lá.
					if(place.getPeople().size() > 0) {
						//Verificando se realmente eu tenho pessoas nesse local para ser mostrado
							LinearLayout pessoa04 = (LinearLayout) mainView.findViewById(R.id.pessoa04);	
							TextView tvPessoasAqui = (TextView) mainView.findViewById(R.id.tvPessoa04);
							TextView tvIndicador = (TextView) mainView.findViewById(R.id.indicadorPessoasAqui);
							LinearLayout grupoPessoasAqui = (LinearLayout) mainView.findViewById(R.id.grupoPessoasAqui);
							//Exibindo as imageviews que sumiram.
							grupoPessoasAqui.setVisibility(View.VISIBLE);
							tvIndicador.setVisibility(View.VISIBLE);
							
							pessoa04.setVisibility(View.VISIBLE);
							// Three avatars are shown and the fourth slot shows the remainder.
							// With 5 people it reads "+2"; with 3 it reads "+0", and the check
							// below hides that slot.
							String totalPessoas = "+"+(place.getPeople().size() - 3);
							tvPessoasAqui.setText(totalPessoas);

							tvIndicador.setText(place.getPeople().size()+" PESSOAS ESTIVERAM AQUI");
							//Arrumando para caso exista somente uma pessoa no local.
							if(place.getPeople().size() == 1){
								tvIndicador.setText(place.getPeople().size()+" PESSOA ESTEVE AQUI");
							}
							// With fewer than three people the remainder is negative, so the slot
							// is hidden as well; for example, 2 people gives "+-1", which is never
							// shown.
							if(place.getPeople().size() < 3 || totalPessoas.equals("+0")){
								pessoa04.setVisibility(View.GONE);
							}
							
							// A non-cancelable progress dialog covers the wait for the
							// URL-building thread and is dismissed once the avatars are queued.
							final ProgressDialog pd = new ProgressDialog(mainView.getContext());
							pd.setMessage("aguarde...");
							pd.setCancelable(false);
							pd.show();
							
							//setando as fotos facebook
							Thread thread = new Thread(new Runnable() {       
							    @Override
							    public void run() {
							        try {
							        	try {  
							        		pictureUrl1 = new URL("https://graph.facebook.com/"+place.getPeople().get(0).getId()+"/picture?type=normal");
							        		
							        		if(place.getPeople().size() > 1){
							        			pictureUrl2 = new URL("https://graph.facebook.com/"+place.getPeople().get(1).getId()+"/picture?type=normal");
							        		}
							        		if(place.getPeople().size() > 2){
								            	pictureUrl3 = new URL("https://graph.facebook.com/"+place.getPeople().get(2).getId()+"/picture?type=normal");
								            }
						        		} catch (MalformedURLException e) {  
						        		    e.printStackTrace();  
						        		}  
							        } catch (Exception e) {
							            e.printStackTrace();
							        }
							        
							    }
							});

							// The worker only builds up to three profile picture URLs from the
							// first people's ids. join then blocks the main thread until they are
							// assigned.
							thread.start();
							try {
								// After join the URL fields are visible here. Each avatar slot is
								// filled only when that many people exist, matching the guards in
								// the worker, so no null URL reaches setImageFacebookFriends.
								thread.join();
								
								ImageView pessoa01 = (ImageView) mainView.findViewById(R.id.pessoa01);
								setImageFacebookFriends(pessoa01, pictureUrl1);
								
								if(place.getPeople().size() > 1){
									ImageView pessoa02 = (ImageView) mainView.findViewById(R.id.pessoa02);
									setImageFacebookFriends(pessoa02, pictureUrl2);
								}
									
								if(place.getPeople().size() > 2){
									ImageView pessoa03 = (ImageView) mainView.findViewById(R.id.pessoa03);
									setImageFacebookFriends(pessoa03, pictureUrl3);
								}
								pd.dismiss();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						
					}else{
						// Se não há pessoas, tirar a label populated
						TextView populated = (TextView) mainView.findViewById(R.id.tvPessoa04);
						populated.setVisibility(View.GONE);
					}
					// Zero people hides the whole people block and its second divisor; the else
					// branch above only hides the count label.
					if(place.getPeople().size() == 0){
						TextView tvIndicador = (TextView) mainView.findViewById(R.id.indicadorPessoasAqui);
						LinearLayout grupoPessoasAqui = (LinearLayout) mainView.findViewById(R.id.grupoPessoasAqui);
						LinearLayout lnDivisor2 = (LinearLayout) mainView.findViewById(R.id.divisor2);
						tvIndicador.setVisibility(View.GONE);
						grupoPessoasAqui.setVisibility(View.GONE);
						lnDivisor2.setVisibility(View.GONE);
					}
					//Aplicando o divisor para todos os casos de locais.
					View divisor1 = mainView.findViewById(R.id.divisor1);
					// divisor1 separates people from sports. It is hidden when people exist but
					// sports is empty or null, and stays visible otherwise.
					if(place.getSports() != null && place.getPeople() != null){
						if((place.getPeople().size() > 0) && (place.getSports().length == 0)){
							divisor1.setVisibility(View.GONE);
						}
					}//caso nulo, caso esportes =0 e pessoas >0, tira o divisor
					else if(place.getPeople() != null && place.getPeople().size() > 0){
						divisor1.setVisibility(View.GONE);
					}
					
					SlidingUpPanelLayout layout = (SlidingUpPanelLayout) mainView.findViewById(R.id.sliding_layout);
					// The panel anchors at 60 percent of its range and does not overlay the map;
					// anchorPanel later opens it to that point once the content is filled.
					layout.setAnchorPoint(0.6f);
					layout.setOverlayed(false);
					
					// Drawable names are built from the type and a suffix; for example, type t
					// with a non-route place gives ic_interna_t_pinolocal. Later checks overwrite
					// earlier ones, so event beats suggested, which beats route or local.
					int icCat = mainView.getContext().getResources().getIdentifier("ic_interna_"+place.getType()+"_pinopercurso", "drawable", mainView.getContext().getPackageName());
					if(!place.isRoute())
					icCat = mainView.getContext().getResources().getIdentifier("ic_interna_"+place.getType()+"_pinolocal", "drawable", mainView.getContext().getPackageName());
					//Sugestão
					if(place.isSuggested())
					icCat = mainView.getContext().getResources().getIdentifier("ic_interna_"+place.getType()+"_pinosugerido", "drawable", mainView.getContext().getPackageName());
					//Eventos devem ter marcação diferente
					if(place.isEvent())
					icCat = mainView.getContext().getResources().getIdentifier("ic_interna_"+place.getType()+"_pinoevento", "drawable", mainView.getContext().getPackageName());
					
					ImageView icPinTipo = (ImageView) mainView.findViewById(R.id.ic_pinTipo);
					Picasso.with(getApplicationContext()).load(icCat).into(icPinTipo);
					
					TextView tvNome = (TextView) mainView.findViewById(R.id.nomeLocal);
					tvNome.setText(place.getName());

					TextView tvEndereco = (TextView) mainView.findViewById(R.id.enderecoLocal);
					tvEndereco.setText(place.getAddress());
					
					//Checa se é sugerido ou evento para exibir o botão de mais informações.
					final TextView btMaisInfo = (TextView)findViewById(R.id.btMaisInformacoes);
					// Only suggested places and events keep the more-info button, which opens
					// MaisInfoActivity with the place link.
					if(place.isSuggested() || place.isEvent()){
						btMaisInfo.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								//Abrir activity
								Intent i = new Intent(LocaisInterna.this, MaisInfoActivity.class);
								i.putExtra("url", place.getLink());
								startActivity(i);
							}
						});
					}else{
						//Como não é sugerido nem evento, tira o botão.
						btMaisInfo.setVisibility(View.GONE);
					}
					/* ESPORTES PRATICADOS AQUI */
					if(place.getSports() != null && place.getSports().length > 0) {
						mountSportsHere(mainView.getContext());
					}
					
					if(place.getSports() == null || place.getSports().length == 0) {
						LinearLayout lnGrupoEsportes = (LinearLayout) mainView.findViewById(R.id.grupoEsportesPraticados);
						TextView tvIndicador = (TextView) mainView.findViewById(R.id.indicadorEsportesPraticados);
						
						tvIndicador.setVisibility(View.GONE);
						lnGrupoEsportes.setVisibility(View.GONE);
					}
					/* ESPORTES PRATICADOS - Fim */
					
					/* ELEVAÇÃO - Inicio */
					XYSeries elevationSeries = new XYSeries("Elevation");
					// Each elevation sample becomes a point whose x is its index, so the x axis
					// counts samples, not distance.
					elevation = place.getElevation();
					if (elevation == null) {
						elevation = new double[] {};
					}
					for (int i = 0; i < elevation.length; i++) {
						elevationSeries.add(i, elevation[i]);
					}

					XYMultipleSeriesDataset dtSet = new XYMultipleSeriesDataset();
					dtSet.addSeries(elevationSeries);

					// The value Util.getMaiorDouble returns becomes the Y axis top; when it is
					// zero the chart is skipped and the chart container stays empty.
					Double yAxisMax = Util.getMaiorDouble(elevation);

					// Só preencho o gráfico se eu tiver elevação diferente de zero, caso contrário ele não
					// deverá exibir esse gráfico.
					if (yAxisMax != 0) {
						XYSeriesRenderer elevationRenderer = new XYSeriesRenderer();
						
						//Pego o recurso da cor pela modalidade, antes disso vou precisar capturar o id do recurso passando o nome da variável e os dados, após isso usando o color
						int corModalidade = getResources().getIdentifier("cat_"+place.getType(), "color", getPackageName());
						int preenchimentoModalidade = getResources().getIdentifier("graf_"+place.getType(), "color", getPackageName());
						elevationRenderer.setColor(getResources().getColor(corModalidade));
						elevationRenderer.setFillPoints(false);
						elevationRenderer.setFillBelowLine(true);
						elevationRenderer.setFillBelowLineColor(getResources().getColor(preenchimentoModalidade));
						elevationRenderer.setLineWidth(2f);
						
						elevationRenderer.setDisplayChartValues(false);
						elevationRenderer.setLineWidth(10);
						
						XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
						multiRenderer.setApplyBackgroundColor(true);
						multiRenderer.setBackgroundColor(Color.TRANSPARENT);
						multiRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));

						// The Y axis runs from 0 to that value, and x labels are turned off
						// through setXLabels(0).
						multiRenderer.setYAxisMax(yAxisMax);
						multiRenderer.setYAxisMin(0);

						multiRenderer.setLabelsTextSize(30);

						multiRenderer.setXLabels(0);
						multiRenderer.setChartTitle("");
						multiRenderer.setXTitle("");
						multiRenderer.setYTitle("metros");
						multiRenderer.setShowLegend(false);
						// Bloqueando recursos de movimento na área do gráfico.
						multiRenderer.setZoomButtonsVisible(false);
						multiRenderer.addSeriesRenderer(elevationRenderer);
						multiRenderer.setPanEnabled(false);

						if (mChartView == null) {
							LinearLayout llChart = (LinearLayout) mainView.findViewById(R.id.chart);
							// The chart is added to the chart container once and is not clickable,
							// with panning and zoom buttons off.
							mChartView = ChartFactory.getLineChartView(LocaisInterna.this, dtSet, multiRenderer);
							
							mChartView.setClickable(false);
							llChart.addView(mChartView);
						} else {
							mChartView.repaint();
						}	
					}
					/* ELEVAÇÃO - Fim */
					
					layout.anchorPanel();
					
					//Instanciando o mapa
					FragmentManager myFragmentManager = getFragmentManager();
					// The map comes from the fragment inside the inflated layout, so this lookup
					// needs setContentView to have run.
					MapFragment myMapFragment = (MapFragment )myFragmentManager.findFragmentById(R.id.mapLocaisInterna);
					map = myMapFragment.getMap();
					
					map.setMyLocationEnabled(true);
					
					//Push array of points.
					ArrayList<LatLng> points = (ArrayList<LatLng>) Util.decodePoly(place.getRoutes().get(0).getPoints());
					if(points.size() > 1){
						writePolyline(points);
						
						// Start, finish and km pin drawables are named from the type, like the
						// panel icon.
						int icRouteStart = getResources().getIdentifier("ic_"+place.getType()+"_pinopercursolargada", "drawable", getPackageName());
						int icRouteEnd = getResources().getIdentifier("ic_"+place.getType()+"_pinopercursochegada", "drawable", getPackageName());
						int icRouteKm = getResources().getIdentifier("ic_"+place.getType()+"_pinopercursopontokm", "drawable", getPackageName());
						
						// Adicionando o primeiro marker
						map.addMarker(new MarkerOptions()
							.position(points.get(0))
							.icon(BitmapDescriptorFactory.fromResource(icRouteStart)));
						
						// Adicionando o último marker
						map.addMarker(new MarkerOptions()
								.position(points.get(points.size() - 1))
								.icon(BitmapDescriptorFactory.fromResource(icRouteEnd)));
						
						// Adicionando os markers de km ao longo da rota de corrida
						ArrayList<LatLng> pointsKm = Util.setMarkerKM(points);
						// Util.setMarkerKM supplies the km points, and each gets the km drawable
						// with its 1-based index written on it; for example, the third point is
						// labelled "3". Markers are only added when it returns more than one
						// point.
						if(pointsKm.size() > 1){
							for(int i  = 0; i < pointsKm.size(); i++){
								map.addMarker(new MarkerOptions()
									.position(pointsKm.get(i))
									.icon(BitmapDescriptorFactory.fromBitmap(Util.writeTextOnDrawable(LocaisInterna.this, icRouteKm , String.valueOf(i+1)))));
							}
						}
							
						// The bounds cover every route point and get 100 pixels of padding.
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (LatLng latLng : points) {
						    builder.include(latLng);
						}
						
						LatLngBounds bounds = builder.build();
						final int padding = 100; // offset from edges of the map in pixels
						final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
						// newLatLngBounds needs the map to have a size, so the camera move waits
						// for the map-loaded callback instead of running now.
						map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						    @Override
						    public void onMapLoaded() {
						        map.moveCamera(cu);
						    }
						});
					}else if(points.size() == 1){
						int icPlace = getResources().getIdentifier("ic_"+place.getType()+"_pinolocal", "drawable", getPackageName());
						
						// Adicionando o primeiro marker
						map.addMarker(new MarkerOptions()
							.position(points.get(0))
							.icon(BitmapDescriptorFactory.fromResource(icPlace)));
						
						// The bounds of a single point have no extent, so the camera centres on
						// that point with 12 pixels of padding.
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						
						builder.include(points.get(0));
						LatLngBounds bounds = builder.build();
						final int padding = 12; // offset from edges of the map in pixels
						final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
						map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						    @Override
						    public void onMapLoaded() {
						        map.moveCamera(cu);
						    }
						});
					}
				}catch(Exception e){
					// Parse or rendering errors log the message and show a dialog whose button
					// closes the screen.
					Log.e("JSON PARSER", "" + e.getMessage());
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LocaisInterna.this);
					builder.setMessage("Ocorreu um problema ao carregar o local.")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable error) {
						// A failure only logs the status, headers and body, then defers to the
						// base handler; no dialog is shown.
						Log.d("RESPOSTA", "response code = " + statusCode);
						Log.d("RESPOSTA", "header = " + headers);
						Log.d("RESPOSTA", "response binary = " + response);
						
						super.onFailure(statusCode, headers, response, error);
					}
		});
		
			
	}
	
	/**
	 * Opens the tweet intent page with the given url appended, using whatever handles ACTION_VIEW.
	 */
	public void updateStatusTwitter(String url) {
		
		String tweetUrl = "https://twitter.com/intent/tweet?url="+url;
	    
		Uri uri = Uri.parse(tweetUrl);
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Targets the WhatsApp package directly; if it is not installed, the ActivityNotFoundException
	 * is swallowed and nothing happens.
	 */
	public void updateStatusWhatsApp(String conteudo) {
		Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		whatsappIntent.setPackage("com.whatsapp");
		whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, conteudo);
		try {
		    startActivity(whatsappIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
	
	public void writePolyline(ArrayList<LatLng> directionPoints){
		// The line color comes from cat_<type>, the same resource as the chart line, with a width
		// of 10.
		int cor = getResources().getIdentifier("cat_"+place.getType(), "color", getPackageName());
		PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(cor));
		
		for(int i = 0 ; i < directionPoints.size() ; i++) {          
		    rectLine.add(directionPoints.get(i));
		}
		// Removing the old polyline first keeps at most one route on the map when this is called
		// again.
		if(newPolyline != null){
			newPolyline.remove();
		}
		newPolyline = map.addPolyline(rectLine);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
		 switch (item.getItemId()) {
		    // The up arrow enabled in onCreate finishes the activity.
		    case android.R.id.home:
		    	finish();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
		    }
	}
	
	/**
	 * Loads the URL into an 80 by 80 image rounded by RoundedTransformation, showing the user icon
	 * while loading; url must not be null, because toString is called on it.
	 */
	private void setImageFacebookFriends(ImageView iv, URL url){
		Picasso.with(LocaisInterna.this)
		.load(url.toString())
		.placeholder(R.drawable.ic_usuario).resize(80, 80)
		.transform(new RoundedTransformation(400, 0))
		.into(iv);
	}
	
	/**
	 * Fills the id and then the modality into a fixed web page pattern.
	 */
	private String mountUrlToShare(String placeId, String placeModality) {
		//Usa um texto pré-definido para montar a url
		String preUrl = "http://test.sportsapp.example/locais/%s?type=%s";
		
		return String.format(preUrl, placeId, placeModality);
	}
	
	/**
	 * Fills up to three sport icons. Image view ids are resolved by name, so loop index i fills
	 * the view named esporte0(i+1).
	 */
	private void mountSportsHere(Context mContext) {
		String[] sports = place.getSports();
		
		TextView tvEsportesAqui = (TextView) mainView.findViewById(R.id.tvEsporte04);
		if (sports.length != 0) {
			if (sports.length > 3) {
				// More than three sports puts the remainder in the fourth slot; for example, 5
				// sports shows "+2". With three or fewer the slot is hidden.
				String totalSportes = "+"+(sports.length - 3);
				tvEsportesAqui.setText(totalSportes);
			} else {
				tvEsportesAqui.setVisibility(View.GONE);
			}
				

			for(int i = 0; i < sports.length; i++) {
				// The icon drawable is ic_<sport>, so each sport name from the server needs a
				// matching drawable.
				int icSports = mContext.getResources().getIdentifier("ic_"+sports[i], "drawable", mContext.getPackageName());
				
				int idImage = mContext.getResources().getIdentifier("esporte0"+(i+1), "id", mContext.getPackageName());
				
				Log.d("SPORTS", 
						"icSports == "+icSports+"\n" +
						"idImage == "+idImage+"\n" +
						"nome imageView == " + "esporte0"+ (i+1)
						);
				
				Picasso.with(mContext)
					.load(icSports)
					.into((ImageView) mainView.findViewById(idImage));
					
				// Stops after index 2, so at most three views are filled and names past esporte03
				// are never looked up.
				if(i==2)
					break;
			}
		} else {
			// An empty array hides the sports block, its label and divisor1.
			View grupoEsportesPraticados = mainView.findViewById(R.id.grupoEsportesPraticados);
			grupoEsportesPraticados.setVisibility(View.GONE);
						
			View indicadorEsportesPraticados = mainView.findViewById(R.id.indicadorEsportesPraticados);
			indicadorEsportesPraticados.setVisibility(View.GONE);
			
			View divisor1 = mainView.findViewById(R.id.divisor1);
			divisor1.setVisibility(View.GONE);
		}			
	}
	
	@Override
	protected void onResume() {
		// Paired with onExitForeground in onPause, so comScore sees each period the screen is
		// visible.
		comScore.onEnterForeground();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		comScore.onExitForeground();
		super.onPause();
	}
}
