/*
 * Displays a news page in a WebView and lets the reader go on to the next story or share the
 * current one. onCreate reads the page URL, thumbnail URL, next-story title, next URL and next id
 * from the intent extras. Tapping the next-story title fetches that story's JSON by id, builds the
 * same set of extras one step further along, starts a new instance of this activity and finishes
 * this one. Choosing a share target downloads the thumbnail on a worker thread and writes it to
 * external storage, then runs the share on the UI thread, picked by the index of the chosen
 * target.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.News;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

public class NoticiaInternaActivity extends Activity implements Strings {

	WebView webview;
	
	/**
	 * The field is static and is reassigned in each onCreate, so the share listener builds its
	 * dialogs and intents from the view of the most recently created instance.
	 */
	static View mainView;

	String url;
	String titulo_atual;
	String titulo;	
	String thumb;
	
	/**
	 * The share worker thread writes this field, and the same thread compresses it to the file.
	 */
	Bitmap thumbBitmap;
	
	
	
	static LayoutInflater inflator;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setIcon(android.R.color.transparent);
		View homeIcon = findViewById(android.R.id.home);
		
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		final View v = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ab_noticia_interna_custom, null);

		v.findViewById(R.id.relativeLayout1).setBackgroundColor(getResources().getColor(R.color.basicOrange));
		
		v.findViewById(R.id.ivIcone).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The refresh icon is hidden in the shared action-bar layout and is shown only here, where
		// it reloads the current page.
		v.findViewById(R.id.ivRefresh).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ivRefresh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
		
		v.findViewById(R.id.ivShareIcon).setOnClickListener(onShareClick);
		
		actionbar.setCustomView(v);

		
		mainView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_noticia_interna, null);
		setContentView(mainView);
		Intent i = getIntent();
		Bundle params = i.getExtras();
		// These keys match the ones the next-story handler below puts into the new intent, so each
		// instance passes the chain forward.
		this.url = (String) params.getSerializable("URL");
		this.titulo_atual = (String) params.getSerializable("TITULO_ATUAL");

		this.thumb = (String) params.getSerializable("THUMB");
		this.titulo = (String) params.getSerializable("TITULO");
		
		
		// url_next and id are final so that the anonymous click handler can capture them.
		final String url_next = (String) params.getSerializable("URL_NEXT");
		final String id = (String) params.getSerializable("ID_NEXT");
		
		Log.d("", "parametros = "+params);
		Log.d("", "id next = "+id);

		
		TextView tvProximaNoticia = (TextView)findViewById(R.id.conteudoNovaNoticia);
		// TITULO holds the next story's title, so this text works as a link forward, not as a
		// heading for the page shown.
		tvProximaNoticia.setText(this.titulo);
		Util.overrideFontsBold(this, tvProximaNoticia);
		tvProximaNoticia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("X-Origin", "android");
				client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
				client.get("http://api.sports-news.example/news/"+id, new AsyncHttpResponseHandler(){
		            @Override
		            public void onSuccess(String response) {
		            	
		            	JsonParser parser = new JsonParser();
		            	JsonObject object = (JsonObject) parser.parse(response);
		            	
		            	// The body must contain a "news" object, which Gson maps onto News.
		            	JsonObject itens = object.getAsJsonObject("news");
		            	Gson gson = new Gson();
		        		News item = gson.fromJson(itens, News.class);
		        		

						Bundle params = new Bundle();
						
						// The new screen loads the url_next this instance received, while its
						// THUMB, URL_NEXT, TITULO and ID_NEXT come from the fetched item. If this
						// screen got ID_NEXT 42, the item fetched for 42 supplies the id passed on
						// as the new ID_NEXT, so the chain moves on by one story.
						params.putSerializable("URL", url_next);
						params.putSerializable("THUMB", item.getThumb());
						params.putSerializable("URL_NEXT", item.getUrlNext());
						// An empty title is replaced with a placeholder, but a null title is
						// passed on as is.
						params.putSerializable("TITULO", "".equals(item.getTituloProximaNoticia())?"sem titulo":item.getTituloProximaNoticia());		
						params.putSerializable("ID_NEXT", item.getIdNext());
						
						Intent i = new Intent(getApplicationContext(),NoticiaInternaActivity.class);

						// The intent is started from the application context rather than from the
						// activity, which is why it carries the new-task flag.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtras(params);
						startActivity(i);
						// Finishing this instance keeps the back stack from growing with every hop
						// to a next story.
						finish();
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.d("RESPOSTA","response code = "+statusCode);

						Log.d("RESPOSTA","header = "+headers);

						Log.d("RESPOSTA","response binary = "+responseBody);

		            	// A failure is only logged, so the reader sees nothing happen and the
		            	// current story stays on screen.
		            	super.onFailure(statusCode, headers, responseBody, error);
		            }
		        });
			
			}
		});
		
		// This dialog is a local, unlike the field in other screens, so it is reachable only from
		// the two WebView callbacks that capture it.
		final ProgressDialog pd = new ProgressDialog(this);   
		pd.setMessage("carregando..."); 
		webview = (WebView)  findViewById(R.id.noticiaWebView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		// Overview mode together with a wide viewport zooms the page out to fit the screen width,
		// and pinch zoom stays on without the on-screen buttons.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		
		webview. setWebViewClient( new  WebViewClient(  ) {

			@Override
			public  void  onPageStarted(  WebView  view,  String  url,  Bitmap favicon  )  { 
				pd.show();
				super.onPageStarted(view, url, favicon);
			} 
		} 
				); 
		webview. setWebChromeClient(new  WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress  ) {
				// Any progress update above 70 dismisses the dialog, so it closes before the page
				// has fully loaded.
				if (newProgress > 70)		
				pd.dismiss();	
				super.onProgressChanged(view, newProgress);
			}
		});
		webview.loadUrl(url);
		
	}

	OnClickListener onShareClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainView.getContext());
            dialogBuilder.setTitle("Compartilhar...");
		    
            // The index which picks a case in the switch below, so the order of the names in
            // APPS_TO_SHARE_NAME must match cases 0 to 4.
            dialogBuilder.setItems(APPS_TO_SHARE_NAME, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, final int which) {
					// The thumbnail download runs off the main thread, where Android rejects
					// network calls. When the file write has finished or failed, the thread
					// hands the share back to the main thread.
					Thread thread = new Thread(new Runnable() {

					    @Override
					    public void run() {
					        try {
					            URL url = new URL(thumb);
					            thumbBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					            // A stream that does not decode to an image is turned into an
					            // IOException so that it takes the same catch path as a failed
					            // download.
					            if (thumbBitmap == null) throw new IOException("not an image: " + thumb);
					         
					            String storagePath = Environment.getExternalStorageDirectory().toString();
					            File mFolder = new File(storagePath + "/euAtleta");

					        	if (!mFolder.exists())
					        	{
					        		mFolder.mkdir();
					        	}

					        	// Every share overwrites the same file, and the Twitter case
					        	// refers to it through a fixed path under /sdcard/euAtleta.
					        	File f = new File(mFolder.getAbsolutePath(), "tmp.png");
					        	
					        	FileOutputStream fos;
					        	/* WRITES */
					        	
					        	fos = new FileOutputStream(f);
					        	thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					        	   
					        	fos.flush();
					        	fos.close();
					            }
					        catch(MalformedURLException e) {
					            e.printStackTrace(); 
					        }
					        catch(IOException e) {
					            e.printStackTrace();
					        }
					        // This runs whether or not the download succeeded, so the share still
					        // goes ahead when no fresh image was written.
					        runOnUiThread(new Runnable() {

					            @Override
					            public void run() {
									// url here is the activity's page URL field, because the local
									// URL object exists only inside the try block; the link to the
									// page is what gets shared.
									String comp = url;
									switch (which) {

							    	case 0:
							    		Intent fb = new Intent(mainView.getContext(), ActivityFacebook.class);
							    		fb.putExtra("share", true);
							    		fb.putExtra("url_to_share", comp);
							    		fb.putExtra("image_to_share", true);

							    		startActivity(fb);
							    		break;
							    	case 1:
							    		Util.updateStatusWhatsApp(comp, mainView);			
							    		break;
							    	case 2: 					
							    		// Only this target is given the image file path; the other
							    		// cases receive just the page URL and the view.
							    		Util.share("com.twitter.android", "file:///sdcard/euAtleta/tmp.png", comp, mainView);
							    		break;
							    	case 3:
							    		Util.shareInstagram(comp, mainView);
							    		break;
							    	case 4:
							    		Util.shareEmail(comp, mainView);
							    	default:
							    		break;
							    	}
						
					            }
					        });

					    }      
					});

					thread.start();

				}
			});

			dialogBuilder.show();


			
				
		}
	};

	@Override
	protected void onResume() { 
	 // The analytics calls bracket the time the screen is in the foreground, paired with the exit
	 // call in onPause.
	 comScore.onEnterForeground(); 
	 super.onResume(); 
	}
	
	@Override
	protected void onPause() { 
	 comScore.onExitForeground(); 
	 super.onPause(); 
	}

}
