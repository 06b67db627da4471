// Stand-in for litesuits lite-http HttpMethod: the app only sends PUT.
package com.litesuits.http.request.param;

public enum HttpMethod {
	Put
}
