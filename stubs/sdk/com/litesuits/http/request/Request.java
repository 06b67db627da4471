// Stand-in for litesuits lite-http Request: url, method, headers and the form parameters.
package com.litesuits.http.request;

import com.litesuits.http.request.param.HttpMethod;

import java.util.LinkedHashMap;

public class Request {

	private final String url;
	private HttpMethod method;
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> paramMap;

	public Request(String url) {
		this.url = url;
	}

	public Request setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setParamMap(LinkedHashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public LinkedHashMap<String, String> getHeaders() {
		return headers;
	}

	public LinkedHashMap<String, String> getParamMap() {
		return paramMap;
	}
}
