/*
 * Links and unlinks the user's Facebook account, and posts a saved image to the user's Facebook
 * wall. Every path goes through the Facebook helper base class: onCreate either posts at once or
 * calls connect(). connect() logs out when a session is open and logs in otherwise. After a logout
 * or a successful login, it sends a PATCH to the server carrying the Facebook id, which is empty
 * for a logout. The static MainActivity.facebookId is kept in step with the session, and the login
 * listener's onFinish picks what happens next.
 */
package com.brametia.euatleta.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.helper.MyAsyncHttpClient;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.menor.easyfacebookconnect.EasyActionListener;
import com.menor.easyfacebookconnect.EasyLoginListener;
import com.menor.easyfacebookconnect.ui.EasyFacebookFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class ActivityFacebook extends EasyFacebookFragmentActivity implements Strings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Caso a intent seja para compartilhar a imagem no perfil do usuário
		if (getIntent().getBooleanExtra("share", false)) {
			// With the share flag set and a session already open, the image is posted right away.
			// Without a session, login runs first and the post is made later, in the login
			// listener's onFinish.
			if (isConnected()) {
				Bitmap mbmpImage;
				try {
					// The image is read where Util saves it on external storage. If it cannot be
					// read, the error is only logged and the activity closes.
					mbmpImage = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "euAtleta/tmp.png")));
					uploadPhotoToWall(mbmpImage, getIntent().getStringExtra("url_to_share"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					finish();
				}
			} else {
				connect();
			}
		} else {
			// Without the share flag, the activity acts as a toggle, because connect() disconnects
			// an open session.
			connect();
		}

	}

	/**
	 * Posts the bitmap with the text as its caption. onError shows the Facebook error message when
	 * the library supplies one, and otherwise the exception's message. onFinish closes the
	 * activity, so this post is the last step of the share path.
	 */
	private void uploadPhotoToWall(Bitmap b, String text) {
		postPhotoToWall(b, text, new EasyActionListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Response response) {
				super.onSuccess(response);
				Toast.makeText(ActivityFacebook.this, "Imagem compartilhada", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookRequestError error, Exception exception) {
				super.onError(error, exception);
				if (error != null) {
					Log.d("", "error = " + error);
					Log.d("", "exception = " + exception);
					Toast.makeText(ActivityFacebook.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivityFacebook.this, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ActivityFacebook.this.finish();
			}
		});
	}

	/**
	 * Posts a text-only status. An indeterminate progress dialog is shown from onStart until
	 * onFinish, which dismisses it and closes the activity.
	 */
	private void uploadStatusToWall(String text) {
		postStatusToWall(text, new EasyActionListener() {
			ProgressDialog progressDialog;

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new ProgressDialog(ActivityFacebook.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.uploading_status_wall));
				progressDialog.show();
			}

			@Override
			public void onSuccess(Response response) {
				super.onSuccess(response);
				Toast.makeText(ActivityFacebook.this, getString(R.string.upload_status_wall_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookRequestError error, Exception exception) {
				super.onError(error, exception);
				if (error != null) {
					Toast.makeText(ActivityFacebook.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivityFacebook.this, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is created in onStart, so this dismiss depends on onStart having run
				// before onFinish.
				progressDialog.dismiss();
				ActivityFacebook.this.finish();
			}
		});
	}

	private void connect() {

		// An open session means the user is disconnecting. The session is closed locally and the
		// static id is cleared, then the server gets the same PATCH that is sent after a login.
		if (isConnected()) {
			disconnect();
			MainActivity.facebookId = "";

			MyAsyncHttpClient asyncHttpClient = new MyAsyncHttpClient();
			RequestParams params = new RequestParams();

			String url = "https://api.sports-app.example/me";

			// facebook.id is sent empty, the counterpart of the id sent after login (loopj drops a null value).
			params.add("facebook.id", "");
			asyncHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
			asyncHttpClient.addHeader("X-Origin", "android");
			asyncHttpClient.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
			// The ID header carries the value saved in shared preferences under "euatleta_hash",
			// and the login request sends the same header.
			asyncHttpClient.addHeader("X-EUATLETA-ID", Util.getSharedPreference(getApplicationContext(), "euatleta_hash"));

			asyncHttpClient
			.patch(getApplicationContext(), url, params, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					Toast.makeText(ActivityFacebook.this, "Desconectado do Facebook", Toast.LENGTH_LONG).show();
					Log.d("", "status = " + statusCode);
					Log.d("", "response = " + responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.d("FAILURE", "Status code = " + statusCode);
					Log.d("FAILURE", "headers = " + headers);
					super.onFailure(statusCode, headers, responseBody, error);
				}
			});
			// The request runs asynchronously, so the activity finishes before the response
			// arrives. The response handlers only show a toast and log.
			finish();
		} else {
			// No session is open, so the Facebook login starts. Its listener shows a progress
			// dialog, reports the new id to the server on success, and decides in onFinish whether
			// to share or just close.
			connect(new EasyLoginListener() {
				ProgressDialog progressDialog;

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new ProgressDialog(ActivityFacebook.this);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Carregando...");
					progressDialog.show();
				}

				@Override
				public void onSuccess(Response response) {
					super.onSuccess(response);
					// getUserId_2() is read once for the static field and again for the request
					// parameter below.
					MainActivity.facebookId = getUserId_2();

					// Comunicando conexao
					MyAsyncHttpClient asyncHttpClient = new MyAsyncHttpClient();
					RequestParams params = new RequestParams();

					String url = "https://api.sports-app.example/me";

					// Same endpoint and headers as the disconnect request; only the facebook.id
					// value differs.
					params.add("facebook.id", getUserId_2());
					asyncHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
					asyncHttpClient.addHeader("X-EUATLETA-ID", Util.getSharedPreference(getApplicationContext(), "euatleta_hash"));
					asyncHttpClient.addHeader("X-Origin", "android");
					asyncHttpClient.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

					asyncHttpClient
					.patch(getApplicationContext(), url, params, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Toast.makeText(ActivityFacebook.this, "Conectado ao Facebook", Toast.LENGTH_LONG).show();
							Log.d("", "status = " + statusCode);
							Log.d("", "response = " + responseBody);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Log.d("FAILURE", "Status code = " + statusCode);
							Log.d("FAILURE", "headers = " + headers);
							super.onFailure(statusCode, headers, responseBody, error);
						}
					});

				}

				@Override
				public void onError(FacebookRequestError error) {
					super.onError(error);
				}

				@Override
				public void onClosedLoginFailed(Session session, SessionState state, Exception exception) {
					super.onClosedLoginFailed(session, state, exception);
					// A login that ends with the session closed also closes the activity, so no
					// share or card removal follows.
					finish();
				}

				@Override
				public void onCreated(Session session, SessionState state, Exception exception) {
					super.onCreated(session, state, exception);
				}

				@Override
				public void onClosed(Session session, SessionState state, Exception exception) {
					super.onClosed(session, state, exception);
				}

				@Override
				public void onFinish() {
					// Any share post happens here because a share request that found no session in
					// onCreate waited for this login to end.
					super.onFinish();
					progressDialog.dismiss();
					if (getIntent().getBooleanExtra("share", false)) {
						if (isConnected()) {
							if (getIntent().getBooleanExtra("share", false)) {
								Bitmap mbmpImage;
								try {
									mbmpImage = MediaStore.Images.Media.getBitmap(ActivityFacebook.this.getApplicationContext().getContentResolver(), Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "euAtleta/tmp.png")));
									uploadPhotoToWall(mbmpImage, getIntent().getStringExtra("url_to_share"));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									finish();
								} catch (IOException e) {
									e.printStackTrace();
									finish();
								}
							}
						} else {
							// The login did not leave an open session, so the share is dropped and
							// the user is told.
							Toast.makeText(ActivityFacebook.this, "N\u00e3o conectado ao Facebook", Toast.LENGTH_LONG).show();
							finish();
						}
					} else {
						// On a plain login, the Facebook card is removed from the assistant only
						// when the session actually opened. The activity closes either way.
						if (isConnected()) {
							// Removendo assistente facebook
							AssistenteFragment.removeFacebookCard();
						}
						finish();
					}
				}
			});
		}

	}

	/**
	 * Returns true only when an active Facebook session exists and is open, and false when there
	 * is none.
	 */
	public static boolean verificaConexao() {
		boolean conectado = false;
		// Reads the library's static active session rather than this activity's state, so the
		// check needs no instance.
		Session session = Session.getActiveSession();
		if (session == null) {
			return conectado;
		} else
			conectado = session.isOpened();
		return conectado;
	}
}
