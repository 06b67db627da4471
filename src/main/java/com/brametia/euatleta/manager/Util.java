/*
 * Static helpers shared across screens: string preferences in one private SharedPreferences file,
 * share sentences and share intents, a PNG share image on external storage, polyline decoding and
 * per-kilometre marker points for routes, and height animations that expand and collapse views.
 * The share image links these parts: loadBitmapFromView and captureMapScreen write it, and
 * shareInstagram and shareEmail attach it, so one of the writers has to run before a share.
 */
package com.brametia.euatleta.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.model.SubTypes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers: preferences, fonts, sharing, route drawing and view animations.
 */
public class Util {

	/**
	 * Every getter and setter here uses this one file name, so all values written through Util can
	 * be read back through Util.
	 */
	private static final String PREFS_NAME = "euAtletaSharedPreferences";


	public interface Callback {
		void onFinish();
	}

	/* Preferences */

	/** The stored string, or "" when the key is missing. */
	public static String getSharedPreference(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setSharedPreference(Context context, String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the value is saved.
		editor(context).putString(key, value).commit();
	}

	public static void setSharedPreference(Context context, String key, boolean value) {
		editor(context).putBoolean(key, value).commit();
	}

	public static void setSharedPreference(Context context, String key, long value) {
		editor(context).putLong(key, value).commit();
	}

	private static SharedPreferences.Editor editor(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	/* Strings and numbers */

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The largest value, or 0 when there is none. */
	public static double getMaiorDouble(double[] valores) {
		if (valores == null || valores.length == 0) {
			return 0;
		}
		// The search starts from the first element rather than from 0, so an array of only
		// negative values returns its true maximum: {-3, -1} gives -1.
		double maior = valores[0];
		for (double v : valores) {
			if (v > maior) {
				maior = v;
			}
		}
		return maior;
	}

	/**
	 * The share sentence for an activity, e.g. "Corri 5.2km em 00'30'00''". The distance is left
	 * out when it is empty or zero.
	 */
	public static String compartilhamentoPorModalidade(String modalidade, String distancia, String duracao) {
		// A subtype gives the sentence of the sport it belongs to.
		for (SportsPrefItem sport : CategoryLists.catsSports) {
			if (sport.getSubtypes() != null) {
				for (SubTypes sub : sport.getSubtypes()) {
					// When modalidade matches a subtype, it is replaced by the name of the sport
					// that lists it, so a subtype of running gets "Corri". The subtype name must
					// not be null.
					if (sub.getName().equals(modalidade)) {
						modalidade = sport.getName();
					}
				}
			}
		}
		String frase;
		if ("running".equals(modalidade)) {
			frase = "Corri";
		} else if ("walking".equals(modalidade)) {
			frase = "Caminhei";
		} else if ("biking".equals(modalidade)) {
			frase = "Pedalei";
		} else if ("swimming".equals(modalidade)) {
			frase = "Nadei";
		} else if ("skating".equals(modalidade)) {
			frase = "Patinei";
		} else if ("surf".equals(modalidade)) {
			frase = "Surfei";
		} else if ("soccer".equals(modalidade)) {
			frase = "Joguei futebol";
		} else if ("tennis".equals(modalidade)) {
			frase = "Joguei tênis";
		} else if ("basket".equals(modalidade)) {
			frase = "Joguei basquete";
		} else if ("volley".equals(modalidade)) {
			frase = "Joguei vôlei";
		} else if ("gym".equals(modalidade)) {
			frase = "Treinei na academia";
		} else if ("summer".equals(modalidade)) {
			frase = "Pratiquei esportes de verão";
		} else if ("fighting".equals(modalidade)) {
			frase = "Treinei luta";
		} else if ("climbing".equals(modalidade)) {
			frase = "Escalei";
		} else if ("dance".equals(modalidade)) {
			frase = "Dancei";
		} else {
			// An unknown name falls back to "Pratiquei" followed by the raw name; a null name
			// gives "Pratiquei " with a trailing space.
			frase = "Pratiquei " + nullToEmpty(modalidade);
		}
		// Only the exact text "0km" counts as zero; any other non-empty distance is appended.
		if (!isEmpty(distancia) && !distancia.equals("0km")) {
			frase += " " + distancia;
		}
		return frase + " em " + nullToEmpty(duracao);
	}

	/* Fonts (no font asset: the platform sans-serif) */

	public static void overrideFonts(Context context, View v) {
		setTypeface(v, Typeface.create("sans-serif", Typeface.NORMAL));
	}

	public static void overrideFontsBold(Context context, View... views) {
		// One Typeface is created and shared by all the given views.
		Typeface bold = Typeface.create("sans-serif", Typeface.BOLD);
		for (View v : views) {
			setTypeface(v, bold);
		}
	}

	/** Sets the typeface on v, or on every TextView under it. A null view is skipped. */
	private static void setTypeface(View v, Typeface typeface) {
		// Recurses depth-first through nested groups, so TextView subclasses such as Button and
		// EditText change too; other views are left as they are.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setTypeface(vg.getChildAt(i), typeface);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeface);
		}
	}

	/* Images for sharing: <external storage>/euAtleta/tmp.png */

	/**
	 * Draws the view into a width x height bitmap and saves it as the share image. Returns null,
	 * saving nothing, when the view has no size yet.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height, Activity activity) throws IOException {
		// A view that has not been laid out has a width or height of 0, and createBitmap throws on
		// that, which is why this returns null early.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// salvaImagem replaces any share image written earlier.
		salvaImagem(b);
		return b;
	}

	/** As above, then calls callback.onFinish(). */
	public static Bitmap loadBitmapFromView(View v, int width, int height, Activity activity, Callback callback)
			throws IOException {
		Bitmap b = loadBitmapFromView(v, width, height, activity);
		// onFinish runs even when nothing was drawn and null is returned, but not when saving
		// throws.
		callback.onFinish();
		return b;
	}

	/** Saves a snapshot of the map as the share image (asynchronously, when the map delivers it). */
	public static void captureMapScreen(GoogleMap map) {
		// snapshot returns at once and the file exists only after onSnapshotReady, so a share
		// started right after this call may send the previous image.
		map.snapshot(new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				try {
					salvaImagem(snapshot);
				} catch (IOException e) {
					// The callback cannot throw to the caller, so a save failure is only logged.
					Log.e("Util", "captureMapScreen: " + e.getMessage());
				}
			}
		});
	}

	/** The share image, also read by ActivityFacebook. */
	private static File tmpImage() {
		return new File(Environment.getExternalStorageDirectory(), "euAtleta/tmp.png");
	}

	private static void salvaImagem(Bitmap b) throws IOException {
		File f = tmpImage();
		// mkdirs creates the euAtleta folder when it is missing; its result is not checked, and
		// FileOutputStream throws if the folder still does not exist.
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			// close sits in finally so the file is released even when compress or flush throws.
			fos.close();
		}
	}

	/* Sharing */

	public static void updateStatusWhatsApp(String texto, View v) {
		Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		// setPackage sends the intent straight to that app with no chooser; if the app is not
		// installed, startActivity catches the ActivityNotFoundException and nothing happens.
		whatsappIntent.setPackage("com.whatsapp");
		whatsappIntent.putExtra(Intent.EXTRA_TEXT, texto);
		startActivity(v, whatsappIntent);
	}

	/** Sends the image at imageUri and the text to the app with that package name. */
	public static void share(String pacote, String imageUri, String texto, View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setPackage(pacote);
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		// imageUri must be a Uri string; shareInstagram passes the file Uri of the share image.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
		startActivity(v, intent);
	}

	public static void shareInstagram(String texto, View v) {
		share("com.instagram.android", Uri.fromFile(tmpImage()).toString(), texto, v);
	}

	/** Lets the user pick a mail app; the share image goes as an attachment. */
	public static void shareEmail(String texto, View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "EuAtleta");
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpImage()));
		startActivity(v, Intent.createChooser(intent, "Enviar e-mail"));
	}

	private static void startActivity(View v, Intent intent) {
		try {
			// The view's context starts the activity, so the view should belong to an activity;
			// starting from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
			v.getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	/* Routes */

	/** Decodes a Google encoded polyline (1e5 precision). Returns an ArrayList. */
	public static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		// Each point is two values in the encoded polyline format. Each value arrives in 5-bit
		// groups, each char is offset by 63, and 0x20 marks every group except the last. The
		// lowest bit carries the sign, and the values are deltas added into lat and lng. Example:
		// 'A' decodes to +1 and '@' decodes to -1, that is, plus or minus 0.00001 degrees.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// The string has to be a complete encoding, otherwise charAt runs past the end and
				// throws.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// lat and lng are running totals in units of 1e-5 degrees, so dividing by 1E5 gives
			// degrees.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/** The point where each further kilometre of the route is passed (same rule as GPSService). */
	public static ArrayList<LatLng> setMarkerKM(ArrayList<LatLng> pontos) {
		ArrayList<LatLng> km = new ArrayList<LatLng>();
		float distancia = 0;
		float[] results = new float[1];
		for (int i = 1; i < pontos.size(); i++) {
			LatLng anterior = pontos.get(i - 1);
			LatLng ponto = pontos.get(i);
			// distanceBetween writes the metres between the two points into results[0], and the
			// same array is reused for every pair.
			Location.distanceBetween(anterior.latitude, anterior.longitude, ponto.latitude, ponto.longitude, results);
			distancia += results[0];
			// A marker is added only when the total passes the next whole kilometre, with at most
			// one per segment. Totals of 0.8, 1.3, 1.9 and 2.4 km at points 1 to 4 add points 2
			// and 4. A segment that jumps several kilometres adds only one marker.
			if ((distancia / 1000f) > (km.size() + 1)) {
				km.add(ponto);
			}
		}
		return km;
	}

	/** The drawable with the text (a km number) drawn in white at its centre. */
	public static Bitmap writeTextOnDrawable(Context context, int drawableId, String text) {
		// decodeResource gives an immutable bitmap, so copy makes a mutable one that the Canvas
		// can draw on.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId)
				.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(bm.getHeight() / 3f);
		Canvas canvas = new Canvas(bm);
		// The text is a third of the image height. The baseline is shifted by half of ascent plus
		// descent to centre the glyphs vertically: an ascent of -30 and a descent of 8 give y =
		// h/2 + 11.
		float y = bm.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text, bm.getWidth() / 2f, y, paint);
		return bm;
	}

	/* View animations */

	/** Shows v, growing its height to its natural height (wrap_content) over duration ms. */
	public static void expand(final View v, int duration) {
		// The view is measured against the parent's width when that width is known, so wrapped
		// content gets its real height; an unmeasured parent leaves the width unconstrained.
		View parent = (View) v.getParent();
		int largura = parent != null && parent.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(largura, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int alturaFinal = v.getMeasuredHeight();

		// 1, not 0: a view of height 0 is not drawn, so its animation would not run.
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame switches to WRAP_CONTENT, so later content changes resize the
				// view instead of leaving it at the animated pixel height.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (alturaFinal * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that the animation changes the view's bounds,
				// so layout is redone each frame.
				return true;
			}
		};
		a.setDuration(duration);
		v.startAnimation(a);
	}

	/** Shrinks v's height to 0 over duration ms, then hides it (GONE) with its height restored. */
	public static void collapse(final View v, int duration) {
		// Starts from the last measured height, so the view should already be laid out;
		// alturaOriginal keeps the layout value, such as WRAP_CONTENT, to restore once the view is
		// hidden.
		final int alturaInicial = v.getMeasuredHeight();
		final int alturaOriginal = v.getLayoutParams().height;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
					// Restoring the original height after GONE means a later expand, or simply
					// making the view visible, shows it at its normal size.
					v.getLayoutParams().height = alturaOriginal;
				} else {
					// Subtracting the truncated product counts down from alturaInicial toward 0:
					// 200 px at t = 0.25 gives 150.
					v.getLayoutParams().height = alturaInicial - (int) (alturaInicial * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(duration);
		v.startAnimation(a);
	}
}
