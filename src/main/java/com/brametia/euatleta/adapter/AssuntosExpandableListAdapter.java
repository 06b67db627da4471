/*
 * Adapter for an expandable list of topic preferences, where each group is an AssuntoPrefItem and
 * its single child is a three-level intensity picker. An item's weight holds the state: null or ""
 * means the topic is not selected, and "0", "1" or "2" mean selected at low, medium or high
 * intensity. Group views read the weight to show a check or uncheck icon and to expand or collapse
 * the group, and child views read it to highlight one level. Tapping the icons creates or deletes
 * the preference on the server, while tapping a level saves the new weight with a PUT. Every
 * network call first sets the static flag AssistenteFragment.updadeAssist to true.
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

import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.fragment.EsportesFragment;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.MyPrefItem;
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
import org.apache.http.client.ClientProtocolException;

/**
 * Implements Strings, so it can use that interface's constants without a prefix; the items in
 * _listDataHeader are changed in place by the click listeners.
 */
public class AssuntosExpandableListAdapter extends BaseExpandableListAdapter implements Strings{
	private Context _context;
    List<AssuntoPrefItem> _listDataHeader;
	View groupViews[];
	
	private LiteHttpClient client;
	private HttpAsyncExecutor asyncExcutor;
	private static Tracker easyTracker;
  
    public AssuntosExpandableListAdapter(Context context, List<AssuntoPrefItem> listDataHeader) {
        this._context = context;
        this._listDataHeader = listDataHeader;
       
        // The array is sized once from the list given to the constructor, and getGroupView fills
        // slot groupPosition with the row it returns.
        groupViews = new View[_listDataHeader.size()];
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Child rows get their data from the group item through _listDataHeader, so no separate
        // child object is returned.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Because getChildrenCount is always 1, this id is always 0.
        return childPosition;
    }

	@SuppressWarnings("deprecation")
	@Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
     
    	// A recycled row is reused as is, so every text color below is set again for the current
    	// group.
    	View row = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.intensity_item, null);
        }
     
        final TextView tvPouco = (TextView) row.findViewById(R.id.tvPouco);
        final TextView tvMedio = (TextView) row.findViewById(R.id.tvMedio);
        final TextView tvMuito = (TextView) row.findViewById(R.id.tvMuito);
        
        // With one child per group, the child row reads and edits its group's item directly.
        final AssuntoPrefItem  assuntoGroupItem = _listDataHeader.get(groupPosition);
    
        // One listener serves all three levels and finds the clicked one by view id. Each case
        // turns the chosen level orange and the other two gray, stores weight "0", "1" or "2", and
        // sends an analytics screen view named after the topic and level; a name other than the
        // four listed sends no event.
        View.OnClickListener intensityOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvPouco:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
					assuntoGroupItem.setWeight("0");
					
					if(assuntoGroupItem.getName().equals("nutrition")){
						// The tracker is kept in a static field and fetched again on each click.
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_NutrPouco");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("training")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_TreinPouco");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("health")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_SaudPouco");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("gear")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_EquiPouco");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					break;
				case R.id.tvMedio:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
					assuntoGroupItem.setWeight("1");
					
					if(assuntoGroupItem.getName().equals("nutrition")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_NutriMedio");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("training")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_TreinMedio");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("health")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_SaudMedio");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("gear")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_EquiMedio");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					break;
				case R.id.tvMuito:
					tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
					tvMuito.setTextColor(_context.getResources().getColor(R.color.basicOrange));
					assuntoGroupItem.setWeight("2");
					
					if(assuntoGroupItem.getName().equals("nutrition")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_NutriMuito");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("training")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_TreinMuito");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("health")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_SaudMuito");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					if(assuntoGroupItem.getName().equals("gear")){
						easyTracker = EasyTracker.getInstance(_context);
						easyTracker.set("&cd", "Pref_Esco_EquiMuito");
						easyTracker.send(MapBuilder.createAppView().build());
					}
					break;
				}
				
				// Runs after any of the three cases, so the weight just set is sent to the server
				// under the item's objId.
				try {
					Log.d("", "pai = " + assuntoGroupItem.getName());
					
					atualizaRegistro(assuntoGroupItem.getObjId(), assuntoGroupItem.getName(), assuntoGroupItem.getWeight());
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
		
		
		// The highlight is rebuilt from the stored weight on each bind. For example, weight "1"
		// gives Medio orange and the other two gray, and null or "" leaves all three gray.
		if (assuntoGroupItem.getWeight() == null || assuntoGroupItem.getWeight().equals("")) {
			tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
			tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
			tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
					
		}else{
			if (assuntoGroupItem.getWeight().equals("0")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicOrange));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
				
			}else if (assuntoGroupItem.getWeight().equals("1")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicOrange));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicGray));
			
			}else if (assuntoGroupItem.getWeight().equals("2")) {
				tvPouco.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMedio.setTextColor(_context.getResources().getColor(R.color.basicGray));
				tvMuito.setTextColor(_context.getResources().getColor(R.color.basicOrange));
			}
			
		}
		
		Util.overrideFonts(row.getContext(), row);
        return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group: the intensity row.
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
		return groupPosition;
	}
	
	@Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
     
        View row = convertView;
        // The list view is found through parent, and the group-click listener is set only when a
        // new row is inflated.
        final ExpandableListView elvAssuntos = (ExpandableListView) parent.findViewById(R.id.elvAssuntos);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.assuntos_group, null);
            elvAssuntos.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				// Consume header taps; groups are expanded/collapsed only through the check icons
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
        }
     
        TextView lblListHeader = (TextView) row.findViewById(R.id.lblListHeader);
        final ImageView ivCheck = (ImageView) row.findViewById(R.id.ivCheck);
        final ImageView ivUncheck = (ImageView) row.findViewById(R.id.ivUncheck);
        
        // Captured as final so the icon listeners below change this same list item.
        final AssuntoPrefItem assuntoGroupItem = _listDataHeader.get(groupPosition);
     
        
        // The check icon means the topic is selected, so tapping it deselects it: the weight is
        // cleared, the icons swap, the group collapses and the preference is deleted on the server
        // by objId.
        ivCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both icon taps set the show_config_card preference to false.
				Util.setSharedPreference(_context, "show_config_card", false);
				assuntoGroupItem.setWeight("");
				ivCheck.setVisibility(View.GONE);
				ivUncheck.setVisibility(View.VISIBLE);
				elvAssuntos.collapseGroup(groupPosition);
				
				Log.d("", "id Delecao = " + assuntoGroupItem.getObjId());
				
				deleteRegistro(assuntoGroupItem.getObjId());
			}
		});
      
        // Tapping the uncheck icon selects the topic with the medium weight "1" and expands its
        // group to show the intensity row. The POST uses getId, not objId; the server reply then
        // updates the list through cadastraRegistro.
        ivUncheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.setSharedPreference(_context, "show_config_card", false);
				
				assuntoGroupItem.setWeight("1");
				ivCheck.setVisibility(View.VISIBLE);
				ivUncheck.setVisibility(View.GONE);
				elvAssuntos.expandGroup(groupPosition);
             
				Log.d("", "ID MODALIDADE = " + assuntoGroupItem.getId());
				Log.d("", "PREFERENCIA = " + String.valueOf(_listDataHeader.get(groupPosition)));
				
				cadastraRegistro(assuntoGroupItem.getId(), assuntoGroupItem.getWeight(), assuntoGroupItem.getName());
			}
		});
        
        // firstUpper needs a non-empty description, because charAt(0) throws on an empty string.
        lblListHeader.setText(firstUpper(assuntoGroupItem.getDescriptionPt()));
        
        // The icons and the expanded state are derived from the weight on every bind, with the
        // same null-or-empty rule used by the child row.
        if (assuntoGroupItem.getWeight() == null || assuntoGroupItem.getWeight().equals("")) {
        	ivUncheck.setVisibility(View.VISIBLE);
        	ivCheck.setVisibility(View.GONE);
        	elvAssuntos.collapseGroup(groupPosition);
        	
		}else{
			ivCheck.setVisibility(View.VISIBLE);
			ivUncheck.setVisibility(View.GONE);
			elvAssuntos.expandGroup(groupPosition);

		}
        
		// Slots are indexed by position within the array created in the constructor.
		groupViews[groupPosition] = row;
        
        Util.overrideFonts(row.getContext(), row);
        return row;
    }
	
	

	@Override
	public boolean hasStableIds() {
		// Ids are list positions, so they do not stay with an item if the list changes.
		return false;
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are selectable, though the intensity choice itself is handled by the text
		// views' own click listeners.
		return true;
	}
	
	/**
	 * Uppercases only the first character and keeps the rest unchanged, e.g. "treino" becomes
	 * "Treino"; an empty string throws StringIndexOutOfBoundsException and null throws
	 * NullPointerException.
	 */
	private String firstUpper(String s) {
	    return String.valueOf(Character.toUpperCase(s.charAt(0))) + s.substring(1);
	}
	

	/**
	 * Sends a PUT to /me/prefs/{id} with weight as a form-encoded parameter and the user hash read
	 * from shared preferences as a header. The response is only logged, because the item's weight
	 * was already changed before this call.
	 */
	public void atualizaRegistro(String id, String name, String weight) throws ClientProtocolException, IOException{

		// Set before the request is sent, so it stays true even if the request fails.
		AssistenteFragment.updadeAssist = true;

		// A new client and executor are built on every call, replacing the ones in the fields; the
		// client uses the static EsportesFragment.context rather than _context.
		client = LiteHttpClient.newApacheHttpClient(EsportesFragment.context);
		asyncExcutor = HttpAsyncExecutor.newInstance(client);

		final String url = "https://api.athleteapp.example/me/prefs/" + id;

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		Request req = new Request(url).setMethod(HttpMethod.Put);

		params.put("weight", weight);
		
		req.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// Every call in this class sends the same four headers, and this one takes its value from
		// the euatleta_hash shared preference.
		req.addHeader("X-EUATLETA-ID", Util.getSharedPreference(_context, "euatleta_hash"));
		req.addHeader("X-Origin", "android");
		req.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

		req.setParamMap(params);

		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				Log.d("", "resposta = " + res + ", status = " + status + ", header = " + headers);

			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				Log.d("", "resposta = " + res);
			}

		});
	}
	
	/**
	 * Sends a DELETE to /me/prefs/{id} with the same headers as the update. Success needs no
	 * handling, because the item's weight was already cleared before the call.
	 */
	public void deleteRegistro(String id) {

		AssistenteFragment.updadeAssist = true;

		// A new AsyncHttpClient is created for each call, so headers added here apply only to this
		// request.
		AsyncHttpClient clientItens = new AsyncHttpClient();
		clientItens.addHeader("Content-Type", "application/x-www-form-urlencoded");
		clientItens.addHeader("X-EUATLETA-ID", Util.getSharedPreference(_context, "euatleta_hash"));
		Log.d("", "link do delete = https://api.athleteapp.example/me/prefs/" + id);
		clientItens.addHeader("X-Origin", "android");
		clientItens.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");


		clientItens.delete("https://api.athleteapp.example/me/prefs/" + id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("RESPOSTA", "response code = " + statusCode);
				Log.d("RESPOSTA", "header = " + headers);
				Log.d("RESPOSTA", "response binary = " + responseBody);
				// After logging, the failure is passed on to the library's default handler.
				super.onFailure(statusCode, headers, responseBody, error);
			}



		});

	}
	
	/**
	 * Sends a POST to /me/prefs that creates a section-type preference for the given preference id
	 * and name. The weight argument is not used, and the form always sends "1", the same value the
	 * uncheck tap stores.
	 */
	public void cadastraRegistro(String id, String weight, String name) {

		AssistenteFragment.updadeAssist = true;

		AsyncHttpClient clientItens = new AsyncHttpClient();
		clientItens.addHeader("Content-Type", "application/x-www-form-urlencoded");
		clientItens.addHeader("X-EUATLETA-ID", Util.getSharedPreference(_context, "euatleta_hash"));
		RequestParams param = new RequestParams();
		param.add("preference_id", id);
		param.add("type", "section");
		param.add("weight", "1");
		param.add("name", name);
		

		clientItens.addHeader("X-Origin", "android");
		clientItens.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

		clientItens.post("https://api.athleteapp.example/me/prefs", param ,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The response body is expected to be JSON for one MyPrefItem.
				Log.d("","response = " + response);
				
				// The list reference is replaced with the result of Lists.replaceAssunto, so later
				// calls to getGroup, getGroupView and getChildView read the new list; groupViews
				// keeps the size it got in the constructor.
				_listDataHeader = Lists.replaceAssunto(_listDataHeader, new Gson().fromJson(response, MyPrefItem.class));
				Log.d("LISTA", "" + _listDataHeader);
				
			}	

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged and passed to the default handler, so the local item
				// stays selected with weight "1".
				Log.d("RESPOSTA", "response code = " + statusCode);
				Log.d("RESPOSTA", "header = " + headers);
				Log.d("RESPOSTA", "response binary = " + responseBody);
				super.onFailure(statusCode, headers, responseBody, error);
			}



		});

	}
}
