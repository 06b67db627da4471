// Stand-in for litesuits lite-http Response: status, headers and body of an answer, or the failure.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

public class Response {

	private final HttpStatus httpStatus;
	private final NameValuePair[] headers;
	private final String string;
	private final HttpException exception;

	public Response(HttpStatus httpStatus, NameValuePair[] headers, String string, HttpException exception) {
		this.httpStatus = httpStatus;
		this.headers = headers;
		this.string = string;
		this.exception = exception;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public NameValuePair[] getHeaders() {
		return headers;
	}

	public String getString() {
		return string;
	}

	public HttpException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return httpStatus + " " + string;
	}
}
