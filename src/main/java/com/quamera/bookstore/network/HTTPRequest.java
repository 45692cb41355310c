/*
 * Small HTTP client over HttpURLConnection. Each public method builds a form-encoded body or query
 * string, calls request, and parses the whole reply either as an org.json object or through Gson.
 * Any exception, whether from the network, a status error or bad JSON, is caught and becomes null,
 * so callers cannot tell the causes apart.
 */
package com.quamera.bookstore.network;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Sends form-encoded POST or GET requests and returns the reply parsed as JSON. Every method
 * returns null when the request or the parse fails.
 */
public class HTTPRequest {

	public JSONObject getJSONFromUrl_POST(String url, List<NameValuePair> params) {
		try {
			return new JSONObject(request(url, URLEncodedUtils.format(params, "UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The reply is parsed by Gson into an instance of type.
	 */
	public <T> T getJSONFromUrl_POST(String url, List<NameValuePair> params, Class<T> type) {
		try {
			// Gson fills fields by their JSON names and leaves any missing from the reply at null
			// or 0.
			return new Gson().fromJson(request(url, URLEncodedUtils.format(params, "UTF-8")), type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * params may be null; otherwise they are appended to the url's query.
	 */
	public <T> T getJSONFromUrl_GET(String url, List<NameValuePair> params, Class<T> type) {
		try {
			if (params != null)
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
			return new Gson().fromJson(request(url, null), type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * POSTs body when it is not null, else GETs. A reply status of 400 or more throws.
	 */
	private String request(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				// setDoOutput makes HttpURLConnection send a POST; with body null no output stream
				// is opened and the request stays a GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				// The body is written and its stream closed before the reply is read.
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// The \\A delimiter makes next() return the whole stream as one token. getInputStream
			// throws for a status of 400 or more, and an empty reply makes next() throw; both end
			// as null in the callers.
			return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} finally {
			// disconnect runs even when reading throws, so the connection is always released.
			connection.disconnect();
		}
	}
}
