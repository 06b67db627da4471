// Stand-in for litesuits lite-http HttpException: a failed request (no answer, or a status outside 2xx).
package com.litesuits.http.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
