/*
 * Drives an expandable list of sport preferences in which each group row is a sport with a
 * select/deselect toggle and its single child row holds three intensity choices, plus a distance
 * range bar for "corrida". User actions change the SportsPrefItem in place and then call the
 * remote preferences API: selecting POSTs a new preference, deselecting DELETEs it, and an
 * intensity or range change PUTs the new values. All three request methods first set
 * AssistenteFragment.updadeAssist to true. A group counts as selected exactly when its weight is
 * non-null and non-empty, and each bind expands or collapses the list to match. The list field is
 * replaced by the POST success callback, so later binds read the server's version of that sport.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.fragment.EsportesFragment;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.MySportsItem;
import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.util.FromToModality;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * Implementing Strings only brings that interface's members into scope here.
 */
public class SportsExpandableListAdapter extends BaseExpandableListAdapter implements Strings {

	/**
	 * Used for inflating rows, reading colours and reading and writing shared preferences.
	 */
	private Context _context;
	/**
	 * Backs every group position; cadastraRegistro may swap it for the list returned by
	 * Lists.replaceSport.
	 */
	private List<SportsPrefItem> _listDataHeader;
	/**
	 * Last group view bound at each position; sized once from the list given to the constructor.
	 */
	View[] groupViews;
	/**
	 * Both this and asyncExcutor are recreated on every atualizaRegistro call.
	 */
	private LiteHttpClient client;
	private HttpAsyncExecutor asyncExcutor;
	HttpResponse response;
	String peso;
	/**
	 * Static and reassigned before each analytics event, so it always holds the last tracker
	 * fetched.
	 */
	private static Tracker easyTracker;

	/**
	 * Keeps the caller's list reference rather than a copy, and fixes the size of groupViews from
	 * its size now.
	 */
	public SportsExpandableListAdapter(Context context, List<SportsPrefItem> listDataHeader) {
		this._context = context;
		this._listDataHeader = listDataHeader;

		groupViews = new View[listDataHeader.size()];

	}

	/**
	 * Child rows read their data from the group item, so no child object is returned.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Binds the one child row of a group: three intensity labels whose orange highlight marks
	 * weight "0", "1" or "2", and a range bar shown only for running.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.intensity_item, null);
		}

		final TextView tvPouco = (TextView) v.findViewById(R.id.tvPouco);
		final TextView tvMedio = (TextView) v.findViewById(R.id.tvMedio);
		final TextView tvMuito = (TextView) v.findViewById(R.id.tvMuito);
		
		final SportsPrefItem sportsGroupItem = _listDataHeader.get(groupPosition);
		
		// One listener serves all three labels and tells them apart by view id; it recolours,
		// stores the weight and then sends a PUT.
		View.OnClickListener intensityOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvPouco:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
					sportsGroupItem.setWeight("0");
					break;
				case R.id.tvMedio:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
					sportsGroupItem.setWeight("1");
					break;
				case R.id.tvMuito:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					sportsGroupItem.setWeight("2");
					break;
				}

				try {
					// The empty literal passed as range keeps atualizaRegistro from adding a range
					// parameter, so only the weight changes.
					atualizaRegistro(sportsGroupItem.getObjId(),sportsGroupItem.getWeight(),"");

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		tvPouco.setOnClickListener(intensityOnClick);
		tvMedio.setOnClickListener(intensityOnClick);
		tvMuito.setOnClickListener(intensityOnClick);
		
		
		// Restores the highlight from the stored weight on every bind, because convertView may
		// still carry another group's colours; a non-empty weight other than "0", "1" or "2"
		// changes no colour.
		if (sportsGroupItem.getWeight() != null && !sportsGroupItem.getWeight().equals("")) {
			if (sportsGroupItem.getWeight().equals("0")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicOrange));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
			} else if (sportsGroupItem.getWeight().equals("1")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicOrange));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
			} else if (sportsGroupItem.getWeight().equals("2")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicOrange));
			}

		} else {
			tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
			tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
			tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
		}

		// Only a description equal to "corrida", ignoring case, shows the range controls; every
		// other sport hides both containers.
		if (sportsGroupItem.getDescriptionPt().equalsIgnoreCase("corrida")) {
			v.findViewById(R.id.lnRange).setVisibility(View.VISIBLE);
			v.findViewById(R.id.rlRange).setVisibility(View.VISIBLE);

			RangeBar rangebar = (RangeBar) v.findViewById(R.id.rangebar);
			// Defaults select thumbs 0 and 1, the pair the listener maps to "5-10".
			int leftIndex = 0;
			int rightIndex = 1;
			if (sportsGroupItem.getRange() != null) {

				/**** Ajusta as barras do range bar para conforme o range obtido *****/
				String[] bounds = sportsGroupItem.getRange().split("-");
				// A bound that is not one of the listed values keeps its default index; for
				// example "5-10,10-21" has first bound 5, so left stays 0, and last bound 21 gives
				// right 2.
				if(!bounds[0].equals("") && !bounds[bounds.length-1].equals("")){
					Log.d("","index direita = "+Integer.parseInt(bounds[bounds.length-1]));
					if(Integer.parseInt(bounds[bounds.length-1]) == 5){
						rightIndex = 0;
					}
					if(Integer.parseInt(bounds[0]) == 10){
						leftIndex = 1;
					}
					if(Integer.parseInt(bounds[0]) == 21){
						leftIndex = 2;
					}
					if(Integer.parseInt(bounds[bounds.length-1]) == 10){
						rightIndex = 1;
					}
					if(Integer.parseInt(bounds[bounds.length-1]) == 21){
						rightIndex = 2;
					}
					if(Integer.parseInt(bounds[bounds.length-1]) == 42){
						rightIndex = 3;
					}
					
				}

			} 
			
			// The row is bound again on every layout; the listener of an earlier bind must not
			// take this preset for a change and PUT it.
			rangebar.setOnRangeBarChangeListener(null);
			// Thumb indices 0 to 3 stand for the points the listener maps to 5, 10, 21 and 42 km,
			// and index 0 on the right also means "0-5".
			rangebar.setThumbIndices(leftIndex,rightIndex);

			rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

				@Override
				public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {				

					// Turns the thumb pair into the stored range string, the reverse of the
					// parsing above; for example (0,2) gives "5-10,10-21", which parses back to
					// (0,2).
					String range = "";

					if (leftThumbIndex == 0 && rightThumbIndex == 0) {
						range = "0-5";
					}
					if (leftThumbIndex == 0 && rightThumbIndex == 1) {
						range = "5-10";
					}
					if (leftThumbIndex == 0 && rightThumbIndex == 2) {						
						range = "5-10,10-21";
					}
					if (leftThumbIndex == 0 && rightThumbIndex == 3) {						
						range = "5-10,10-21,21-42";
					}
					if (leftThumbIndex == 1 && rightThumbIndex == 2) {							
						range = "10-21";
					}
					if (leftThumbIndex == 1 && rightThumbIndex == 3) {						
						range = "10-21,21-42";
					}
					if (leftThumbIndex == 2 && rightThumbIndex == 3) {						
						range = "21-42";
					}

					// Pairs not listed, such as (1,1) or (2,2), leave range as the empty literal;
					// that empty value is stored and the PUT then carries only the weight.
					sportsGroupItem.setRange(range);
					try {
						atualizaRegistro(sportsGroupItem.getObjId(),sportsGroupItem.getWeight(),range);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			v.findViewById(R.id.lnRange).setVisibility(View.GONE);
			v.findViewById(R.id.rlRange).setVisibility(View.GONE);
		}

		Util.overrideFonts(v.getContext(), v);

		return v;
	}

	/**
	 * Every group has exactly one child, the intensity row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	/**
	 * Binds a sport header and keeps the list's expansion state in step with whether the sport is
	 * selected.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

		View v = convertView;
		// The list is looked up by id starting from parent; it is the target of every expandGroup
		// and collapseGroup call below.
		final ExpandableListView elvSports = (ExpandableListView) parent.findViewById(R.id.elvSports);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.sports_group, null);

			// The listener is attached only when a new row is inflated; returning true consumes
			// header taps, so only the check icons change expansion.
			elvSports.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					// This way the expander cannot be collapsed
					return true;
				}
			});
		}

		final ImageView ivCat = (ImageView) v.findViewById(R.id.ivCat);
		final ImageView ivCatDisable = (ImageView) v.findViewById(R.id.ivCatDisable);
		final TextView lblListHeader = (TextView) v.findViewById(R.id.lblListHeader);
		final ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
		final ImageView ivUncheck = (ImageView) v.findViewById(R.id.ivUncheck);
		final SportsPrefItem sportsGroupItem = (SportsPrefItem) getGroup(groupPosition);

		// Supplies the normal and disabled sport images set on ivCat and ivCatDisable below.
		FromToModality ftm = new FromToModality(sportsGroupItem.getDescriptionPt(), _context);
		// Deselect: clearing the weight to "" makes later binds show the row as unselected, then
		// the stored preference is deleted by its object id.
		ivCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both toggles set this preference to false before anything else.
				Util.setSharedPreference(_context, "show_config_card", false);
				ivCheck.setVisibility(View.GONE);
				ivUncheck.setVisibility(View.VISIBLE);
				ivCat.setVisibility(View.INVISIBLE);
				ivCatDisable.setVisibility(View.VISIBLE);
				elvSports.collapseGroup(groupPosition);
				sportsGroupItem.setWeight("");
				deleteRegistro(sportsGroupItem.getObjId());

			}
		});
		// Select: marks the sport with weight "1", the middle intensity, expands its child row and
		// POSTs using getId and getName, whereas PUT and DELETE use getObjId.
		ivUncheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.setSharedPreference(_context, "show_config_card", false);

				ivCheck.setVisibility(View.VISIBLE);
				ivUncheck.setVisibility(View.GONE);
				ivCat.setVisibility(View.VISIBLE);
				ivCatDisable.setVisibility(View.INVISIBLE);
				elvSports.expandGroup(groupPosition);
				sportsGroupItem.setWeight("1");
				cadastraRegistro(sportsGroupItem.getId(), sportsGroupItem.getWeight(), sportsGroupItem.getName());
				
				/*********** Google Analytics for each button click of sports **********/
				
				if(sportsGroupItem.getName().equals("skating")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Skate",
							"button_press",
							"Pref_Esco_Skate",
							null)
							.build());			   
				}
				if(sportsGroupItem.getName().equals("surf")){
				 easyTracker = EasyTracker.getInstance(_context);
				 easyTracker.send(MapBuilder.createEvent("Pref_Esco_Surfe",
		         "button_press",
		         "Pref_Esco_Surfe",
		          null)
		         .build());
				}
				
				if(sportsGroupItem.getName().equals("tennis")){
					  easyTracker = EasyTracker.getInstance(_context);
					  easyTracker.send(MapBuilder.createEvent("Pref_Esco_Tenis",
			          "button_press",
			          "Pref_Esco_Tenis",
			           null)
			          .build());				  
				}
				
				if(sportsGroupItem.getName().equals("running")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Corrida",
					"button_press",
					"Pref_Esco_Corrida",
					null)
	                .build());
				}
				
				if(sportsGroupItem.getName().equals("basket")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Basquete",
							     "button_press",
							     "Pref_Esco_Basquete",
							     null)
							    .build());
				}
				
				if(sportsGroupItem.getName().equals("volley")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Volei",
						     "button_press",
						     "Pref_Esco_Volei",
						      null)
						     .build());
				}
				
				if(sportsGroupItem.getName().equals("soccer")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Futebol",
					"button_press",
					"Pref_Esco_Futebol",
					null)
				    .build());
				}
				
				if(sportsGroupItem.getName().equals("biking")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Ciclismo",
					"button_press",
					"Pref_Esco_Ciclismo",
					null)
				    .build());
				}
				
				if(sportsGroupItem.getName().equals("swimming")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Natacao",
					"button_press",
					"Pref_Esco_Natacao",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("walking")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Caminhada",
					"button_press",
					"Pref_Esco_Caminhada",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("summer")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Verao",
					"button_press",
					"Pref_Esco_Verao",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("dance")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Danca",
					"button_press",
					"Pref_Esco_Danca",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("gym")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Academia",
					"button_press",
					"Pref_Esco_Academia",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("fighting")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Lutas",
					"button_press",
					"Pref_Esco_Lutas",
					null)
			        .build());
				}
				
				if(sportsGroupItem.getName().equals("climbing")){
					easyTracker = EasyTracker.getInstance(_context);
					easyTracker.send(MapBuilder.createEvent("Pref_Esco_Montanhismo",
					"button_press",
					"Pref_Esco_Montanhismo",
					null)
			        .build());
				}

			}
		});

		// Both images are bound on every bind; the visibility block below chooses which one shows.
		ftm.putImageElement(ivCat, false);
		ftm.putImageElement(ivCatDisable, true);
		// Relies on firstUpper, so the description must be non-empty.
		lblListHeader.setText(firstUpper(sportsGroupItem.getDescriptionPt()));
		// Selection is derived from the weight alone; calling expandGroup or collapseGroup during
		// binding keeps the child row in step with it.
		if (sportsGroupItem.getWeight() != null && !sportsGroupItem.getWeight().equals("")) {

			ivCheck.setVisibility(View.VISIBLE);
			ivUncheck.setVisibility(View.GONE);
			ivCat.setVisibility(View.VISIBLE);
			ivCatDisable.setVisibility(View.INVISIBLE);
			elvSports.expandGroup(groupPosition);

		} else {
			ivUncheck.setVisibility(View.VISIBLE);
			ivCheck.setVisibility(View.GONE);
			ivCatDisable.setVisibility(View.VISIBLE);
			ivCat.setVisibility(View.INVISIBLE);
			elvSports.collapseGroup(groupPosition);
		}

		// Overwritten on every bind, so it holds whichever view was last bound for this position.
		groupViews[groupPosition] = v;

		Util.overrideFonts(v.getContext(), v);

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are selectable so their labels and range bar receive touches.
		return true;
	}

	/**
	 * Upper-cases only the first character, for example "corrida" becomes "Corrida"; an empty
	 * string makes charAt(0) throw.
	 */
	private String firstUpper(String str) {
		return new StringBuilder(String.valueOf(Character.toUpperCase(str.charAt(0)))).append(str.substring(1))
				.toString();
	}

	/**
	 * Sends the weight, and the range when it is not the empty literal, as a form-encoded PUT to
	 * the preference's URL; the call returns before the request finishes.
	 */
	public void atualizaRegistro(String id, String weight, String range) throws ClientProtocolException, IOException {

		AssistenteFragment.updadeAssist = true;

		// Builds the client from EsportesFragment.context, not from _context.
		client = LiteHttpClient.newApacheHttpClient(EsportesFragment.context);
		asyncExcutor = HttpAsyncExecutor.newInstance(client);
		// The user hash in shared preferences identifies the caller in the X-EUATLETA-ID header of
		// all three request methods.
		String euAtletaId = Util.getSharedPreference(_context, "euatleta_hash");
		String url = "https://api.sportsprefs.example/me/prefs/" + id;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		Request req = new Request(url).setMethod(HttpMethod.Put);

		params.put("weight", weight);
		if(range!=""){
			params.put("range", range);
		}

		req.addHeader("Content-Type", "application/x-www-form-urlencoded");
		req.addHeader("X-EUATLETA-ID", euAtletaId);
		req.addHeader("X-Origin", "android");
		req.addHeader("Accept", "application/vnd.example.sportsprefs.api-v2.0+json");
		
		req.setParamMap(params);
		
		// A success response is ignored; a failure is only logged.
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
    
			}

			@Override
			protected void onFailure(Response res, HttpException e) {

				Log.d("","resposta = "+res);
			}

		});
		
	}

	/**
	 * DELETEs the preference by object id with the same headers as the PUT; success uses the
	 * default handler, and a failure logs the status, headers and body.
	 */
	public void deleteRegistro(String id) {

		AssistenteFragment.updadeAssist = true;

		String euAtletaId = Util.getSharedPreference(_context, "euatleta_hash");

		AsyncHttpClient clientItens = new AsyncHttpClient();

		clientItens.addHeader("Content-Type", "application/x-www-form-urlencoded");
		clientItens.addHeader("X-EUATLETA-ID", euAtletaId);
		clientItens.addHeader("X-Origin", "android");
		clientItens.addHeader("Accept", "application/vnd.example.sportsprefs.api-v2.0+json");

		clientItens.delete("https://api.sportsprefs.example/me/prefs/" + id, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				Log.d("RESPOSTA", "response code = " + statusCode);
				Log.d("RESPOSTA", "header = " + headers);
				Log.d("RESPOSTA", "response binary = " + responseBody);

				super.onFailure(statusCode, headers, responseBody, error);
			}

		});
	}

	/**
	 * POSTs a new sports preference; the weight parameter is sent as "1" whatever weight is
	 * passed, and the only caller here has just set it to "1".
	 */
	public void cadastraRegistro(String id, String weight, String name) {

		AssistenteFragment.updadeAssist = true;

		String euAtletaId = Util.getSharedPreference(_context, "euatleta_hash");

		AsyncHttpClient clientItens = new AsyncHttpClient();

		clientItens.addHeader("Content-Type", "application/x-www-form-urlencoded");
		clientItens.addHeader("X-EUATLETA-ID", euAtletaId);

		RequestParams param = new RequestParams();
		param.add("preference_id", id);
		param.add("type", "sports");
		param.add("weight", "1");
		param.add("name", name);

		clientItens.addHeader("X-Origin", "android");
		clientItens.addHeader("Accept", "application/vnd.example.sportsprefs.api-v2.0+json");
		clientItens.post("https://api.sportsprefs.example/me/prefs", param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
              
				// Parses the JSON reply as a MySportsItem and points the adapter at the list
				// Lists.replaceSport returns, so later binds read the server's item.
				_listDataHeader = Lists.replaceSport(_listDataHeader,new Gson().fromJson(response, MySportsItem.class));
			    
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// Failure only logs the status, headers and body and then defers to the default
				// handler.
				Log.d("RESPOSTA", "response code = " + statusCode);
				Log.d("RESPOSTA", "header = " + headers);
				Log.d("RESPOSTA", "response binary = " + responseBody);

				super.onFailure(statusCode, headers, responseBody, error);
			}

		});
	}

}
