// Stand-in for litesuits lite-http HttpStatus: a response's status code and reason.
package com.litesuits.http.data;

public class HttpStatus {

	private final int code;
	private final String reason;

	public HttpStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " " + reason;
	}
}
