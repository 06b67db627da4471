/*
 * Small helpers for lists. One sizes a ListView so it shows every row, one tests whether an array
 * holds a value, and two copy a server-assigned id into the catalogue item with the same
 * preference id.
 */
package com.brametia.euatleta.manager;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.MyPrefItem;
import com.brametia.euatleta.model.MySportsItem;
import com.brametia.euatleta.model.SportsPrefItem;

import java.util.Arrays;
import java.util.List;

/**
 * List helpers.
 */
public class Lists {

	/**
	 * Sets the list's height to the sum of its rows plus the dividers between them, so a list
	 * inside a ScrollView shows every row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int dividerHeight) {
		ListAdapter adapter = listView.getAdapter();
		// Rows are measured at the list's real width once it has been laid out, so wrapped text
		// gets its true height; before layout the width is left unconstrained.
		int largura = listView.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int altura = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row is inflated afresh with no recycled view, so the cost grows with the row
			// count.
			View item = adapter.getView(i, null, listView);
			item.measure(largura, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			altura += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 50 with a divider of 2 give 150 + 2*2 =
		// 154, and an empty adapter gives 0.
		params.height = altura + dividerHeight * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static boolean contains(String[] lista, String valor) {
		return Arrays.asList(lista).contains(valor);
	}

	/**
	 * Stores the id of a newly created sports preference in the catalogue item it belongs to. The
	 * item itself is changed, since the adapter's listeners hold it for the later PUT and DELETE.
	 */
	public static List<SportsPrefItem> replaceSport(List<SportsPrefItem> lista, MySportsItem pref) {
		for (SportsPrefItem item : lista) {
			// Every item with a matching id is updated, not only the first one, and getId() must
			// not be null.
			if (item.getId().equals(pref.getPreferenceId())) {
				item.setObjId(pref.getId());
			}
		}
		return lista;
	}

	/** The same as replaceSport, for sections. */
	public static List<AssuntoPrefItem> replaceAssunto(List<AssuntoPrefItem> lista, MyPrefItem pref) {
		for (AssuntoPrefItem item : lista) {
			if (item.getId().equals(pref.getPreferenceId())) {
				item.setObjId(pref.getId());
			}
		}
		return lista;
	}
}
