// Stand-in for litesuits lite-http LiteHttpClient: sends a Request through the Apache DefaultHttpClient.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiteHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient();
	}

	// The param map goes as a form body; a status outside 2xx is a failure.
	public Response execute(final Request request) {
		HttpEntityEnclosingRequestBase req = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return request.getMethod().name().toUpperCase(Locale.US);
			}
		};
		try {
			req.setURI(URI.create(request.getUrl()));
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				req.addHeader(header.getKey(), header.getValue());
			}
			if (request.getParamMap() != null) {
				List<org.apache.http.NameValuePair> form = new ArrayList<org.apache.http.NameValuePair>();
				for (Map.Entry<String, String> param : request.getParamMap().entrySet()) {
					form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				req.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			}
			HttpResponse res = client.execute(req);
			HttpStatus status = new HttpStatus(res.getStatusLine().getStatusCode(), res.getStatusLine().getReasonPhrase());
			Header[] all = res.getAllHeaders();
			NameValuePair[] headers = new NameValuePair[all.length];
			for (int i = 0; i < all.length; i++) {
				headers[i] = new NameValuePair(all[i].getName(), all[i].getValue());
			}
			String body = res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), "UTF-8");
			int code = status.getCode();
			HttpException e = code >= 200 && code < 300 ? null : new HttpException("HTTP " + status, null);
			return new Response(status, headers, body, e);
		} catch (IOException e) {
			return new Response(null, null, null, new HttpException(e.toString(), e));
		}
	}
}
