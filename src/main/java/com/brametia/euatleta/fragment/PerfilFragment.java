/*
 * Shows the profile menu: the user's name, photo, weight, height, activity count and total
 * distance, plus links to events, preferences, Facebook and logout. onCreateView stores the views
 * in static fields and starts a Perfil task. The static perfilHandler later fills those fields
 * from the "userData" JSON in shared preferences and closes the loading dialog that showPD opened.
 * Logout clears the cached category lists and stored credentials and then moves on to the login
 * and logout activities.
 */
package com.brametia.euatleta.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.LoginActivity;
import com.brametia.euatleta.activity.LogoutActivity;
import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.PerfilItens;
import com.brametia.euatleta.tasks.Perfil;
import com.brametia.euatleta.util.RoundedTransformation;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class PerfilFragment extends Fragment implements Strings {
	/**
	 * These are static so that the static showPD and perfilHandler can update the last inflated
	 * view.
	 */
	static Context context;
	static ProgressDialog pd;
	static View mainView;
	
	// Obtem um Tracker para o seu app - Google Analytics
	private static Tracker easyTracker;
	
	// Objetos a serem manipulados
	static TextView tvNome, tvPeso, tvAltura, tvAtividades, tvDistanciaTotal;
	static ImageView imgUsuario;		
	
	// Converter o objeto JSON em um model PerfilItens
	static Gson gson = new Gson();



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated first because the context, the cached views and the preference reads all come
		// from mainView.
		mainView = inflater.inflate(R.layout.fragment_perfil, container, false);
		context = mainView.getContext();
		
		// Obtem um Tracker para o seu app - Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Menu");
		easyTracker.send(MapBuilder.createAppView().build());
		
		tvNome = (TextView) mainView.findViewById(R.id.nome);
		tvPeso = (TextView) mainView.findViewById(R.id.peso);
		tvAltura = (TextView) mainView.findViewById(R.id.altura);
		tvAtividades = (TextView) mainView.findViewById(R.id.atividades);
		tvDistanciaTotal = (TextView) mainView.findViewById(R.id.distancia);
		
		Button logout = (Button)mainView.findViewById(R.id.logOut);
		LinearLayout llPreferencias = (LinearLayout) mainView.findViewById(R.id.linearPreferencias);
		imgUsuario = (ImageView) mainView.findViewById(R.id.imgUsuario);
		
		LinearLayout llEventos = (LinearLayout) mainView.findViewById(R.id.linearEventos);
		llEventos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set because the activity is started from the application context
				// rather than from an Activity.
				Intent i = new Intent(getActivity().getApplicationContext(), CalendarioEventos.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				getActivity().getApplicationContext().startActivity(i);
			}
		});  
		
		llPreferencias.setOnClickListener(new  View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getActivity().getApplicationContext(), PreferenciasActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				getActivity().getApplicationContext().startActivity(i);		
			}			
		});	
		
		 logout.setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View v) {
         		
         		// Limpa as variaveis estaticas
         		CategoryLists.assistenteList.clear();
         		CategoryLists.placesList.clear();
         		CategoryLists.catsMaterias.clear();
         		CategoryLists.catsSports.clear();
         		
         		// Stores empty values for both keys, which blanks them before the login screen
         		// opens.
         		Util.setSharedPreference(mainView.getContext(), "GLBID", "");
				Util.setSharedPreference(mainView.getContext(), "euatleta_hash", "");
				
				// LoginActivity is started first and LogoutActivity after it, and then this
				// activity is finished so it does not stay on the back stack.
				Intent in = new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
             	
				Intent i = new Intent(getActivity(), LogoutActivity.class);
				startActivity(i);
				
				getActivity().finish();
         	}
        });

	      Perfil pf   = new Perfil("perfil");
	      String url  = "https://api.euatleta.example/me";
	      // This starts the profile request with the stored hash; the values on screen are filled
	      // later by perfilHandler.
	      pf.execute(url, Util.getSharedPreference(this.mainView.getContext(), "euatleta_hash"));
		
	      
	      // INICIO DA IMPLEMENTACAO DO FACEBOOK - INTEGRACAO COM O APP EuAtleta  
	      Button descFacebook = (Button) mainView.findViewById(R.id.descFacebook);
	    
	      // The disconnect button gets its listener only when Facebook is connected, either
	      // according to ActivityFacebook or the stored "FACEBOOK_CONNECT" flag.
	      if(ActivityFacebook.verificaConexao() || Util.getSharedPreference(mainView.getContext(), "FACEBOOK_CONNECT").equals("true") ) {
	    	  descFacebook.setVisibility(View.VISIBLE);
	    	  descFacebook.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
								
						Intent i = new Intent(getActivity().getApplicationContext(), ActivityFacebook.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						getActivity().getApplicationContext().startActivity(i);	
						// After handing off to ActivityFacebook, the button is hidden and the
						// default avatar is shown again.
						descFacebook.setVisibility(View.GONE);
						
						Picasso.with(getActivity().getApplicationContext())
							   .load(R.drawable.ic_usuario)
							   .resize(250, 250)
							   .transform(new RoundedTransformation(400, 0))
							   .into(imgUsuario);  
						// Setting the flag to "false" makes later perfilHandler runs show the
						// default icon instead of the Facebook picture.
						Util.setSharedPreference(getActivity().getApplicationContext(), "FACEBOOK_CONNECT", "false");
					}
	    	  });
	      }  
	      // FIM DA IMPLEMENTACAO DO FACEBOOK - INTEGRACAO COM O APP EuAtleta
	    
		Util.overrideFonts(mainView.getContext(), mainView);
		
		return mainView;
	}
	
	
	public static void showPD() {
		pd = new ProgressDialog(mainView.getContext());
		pd.setMessage("carregando...");
		pd.show();
	}
	
	
	/**
	 * Reads the stored profile and fills the cached views, converting the server units to the
	 * units shown. It dismisses pd, so showPD must have run first.
	 */
	public static void perfilHandler(){
		
		DecimalFormat df = new DecimalFormat("#,###.##");
		PerfilItens itemPerfil = gson.fromJson(Util.getSharedPreference(mainView.getContext(), "userData"), PerfilItens.class);
          	
		
          	// If the profile has no Facebook data, the image is left unchanged.
          	if( itemPerfil.getFacebookItens() != null){
          	    if( (itemPerfil.getFacebookItens().getId() != null) && Util.getSharedPreference(mainView.getContext(), "FACEBOOK_CONNECT").equals("true") ){
		          	URL urlFoto = null;
						try {
						    // The large profile picture is loaded by the Facebook id, and the
						    // default icon is shown while it loads.
						    urlFoto = new URL("https://graph.facebook.com/"+itemPerfil.getFacebookItens().getId()+"/picture?type=large");
	            	    
			            	Picasso.with(context)
				             	   .load(urlFoto.toString())
				             	   .placeholder(R.drawable.ic_usuario)
				             	   .resize(250, 250)
				             	   .transform(new RoundedTransformation(400, 0))
				            	   .into(imgUsuario);
						
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
	            	   
          	    }else{
          	 	   Picasso.with(context)
          	 	   .load(R.drawable.ic_usuario)
          	 	   .resize(250, 250)
          	 	   .transform(new RoundedTransformation(400, 0))
         		   .into(imgUsuario);  
          	    } 
          	} 

          	
            if(itemPerfil.getPeso() == null){
                tvPeso.setText("--");
            }	else{ 					
            	// Weight is stored in grams, e.g. 72500 is shown as "72.5Kg" in the default
            	// locale's number symbols.
            	String peso = df.format(itemPerfil.getPeso().doubleValue() / 1000);					
                tvPeso.setText(peso + "Kg");
            }
 
            if(itemPerfil.getAltura() == null){
                tvAltura.setText("--");
            }	else{ 					
            	// Height is stored in centimetres, e.g. 175 is shown as "1.75m".
            	tvAltura.setText(itemPerfil.getAltura().intValue()/100f + "m");
            }
              
              tvAtividades.setText(Integer.toString(itemPerfil.getTotalAtividades()));
              // Distance is stored in metres, e.g. 12345 is shown as "12.35km" with the
              // two-decimal pattern.
              tvDistanciaTotal.setText(df.format(itemPerfil.getDistanciaTotal().doubleValue() / 1000) + "km");  
              // Null name parts become empty, so a missing surname leaves only the first name and
              // a trailing space.
              tvNome.setText(Util.nullToEmpty(itemPerfil.getPrimeiroNome()) + " " + Util.nullToEmpty(itemPerfil.getSegundoNome()));
              
              pd.dismiss();
           
	}	
}
