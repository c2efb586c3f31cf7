/*
 * Posts form parameters to BASE_URL plus a relative path through one shared AsyncHttpClient, and
 * the given handler receives the reply.
 */
package com.evdavan.mykikfinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Client {

	// the app's server; the stand-in in stubs/ listens here
	public static String BASE_URL = "http://localhost:8080/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		client.post(BASE_URL + url, params, responseHandler);
	}
}
