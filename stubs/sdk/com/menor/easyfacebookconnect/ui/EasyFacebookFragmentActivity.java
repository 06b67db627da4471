// Stand-in for easyfacebookconnect EasyFacebookFragmentActivity: signs in one local user and keeps wall posts in the files dir.
package com.menor.easyfacebookconnect.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.menor.easyfacebookconnect.EasyActionListener;
import com.menor.easyfacebookconnect.EasyLoginListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class EasyFacebookFragmentActivity extends FragmentActivity {

	private static String userId;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean isConnected() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	// The signed-in id is the system property facebook.user.id; set to "" the login is cancelled.
	public void connect(final EasyLoginListener listener) {
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Session session = new Session();
				Session.setActiveSession(session);
				listener.onCreated(session, SessionState.CREATED, null);
				String id = System.getProperty("facebook.user.id", "100000000000001");
				if (id.isEmpty()) {
					listener.onClosedLoginFailed(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("Login cancelled"));
				} else {
					session.open();
					userId = id;
					listener.onSuccess(new Response());
				}
				listener.onFinish();
			}
		});
	}

	public void disconnect() {
		Session.getActiveSession().closeAndClearTokenInformation();
		userId = null;
	}

	public String getUserId_2() {
		return userId;
	}

	public void postPhotoToWall(Bitmap bitmap, String text, EasyActionListener listener) {
		post(bitmap, text, listener);
	}

	public void postStatusToWall(String text, EasyActionListener listener) {
		post(null, text, listener);
	}

	// Post n is kept as facebook_post_<n>.txt (the text) and, with a picture, facebook_post_<n>.png.
	private void post(final Bitmap bitmap, final String text, final EasyActionListener listener) {
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
					listener.onError(new FacebookRequestError("An active access token must be used to post."), null);
				} else {
					// Nothing reaches Facebook: the post only lands in local files, where the
					// library publishes it to the user's wall.
					try {
						int n = 1;
						while (new File(getFilesDir(), "facebook_post_" + n + ".txt").exists()) {
							n++;
						}
						if (bitmap != null) {
							try (OutputStream out = new FileOutputStream(new File(getFilesDir(), "facebook_post_" + n + ".png"))) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							}
						}
						try (OutputStream out = new FileOutputStream(new File(getFilesDir(), "facebook_post_" + n + ".txt"))) {
							out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
						}
						listener.onSuccess(new Response());
					} catch (IOException e) {
						listener.onError(null, e);
					}
				}
				listener.onFinish();
			}
		});
	}
}
