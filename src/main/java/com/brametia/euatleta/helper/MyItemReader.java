/*
 * Parses a JSON array of coordinate objects from a stream into MyItem points for the cluster
 * manager.
 */
package com.brametia.euatleta.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a JSON array of { "lat" : .., "lng" : .. } objects into cluster items.
 */
public class MyItemReader {

	public List<MyItem> read(InputStream inputStream) throws JSONException {
		List<MyItem> items = new ArrayList<MyItem>();
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream throws NoSuchElementException.
		String json = new Scanner(inputStream).useDelimiter("\\A").next();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			// getDouble throws JSONException when either key is missing, and that ends the whole
			// read.
			items.add(new MyItem(object.getDouble("lat"), object.getDouble("lng")));
		}
		return items;
	}
}
