/*
 * Static helpers that build API URLs, run GET and form POST requests with a new HttpClient for
 * each call, and check JSON answers. Every failure becomes null, so callers test for null instead
 * of catching exceptions.
 */
package com.telnozo.cms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import android.util.Log;

import com.telnozo.sdk.param.Parameter;

/**
 * Calls to the platform's API, the way MenuUtil makes them: 10 s timeouts, UTF-8 text back,
 * null on a non-200 status or any exception.
 */
public class CmsHttp {
	private static final String TAG = "CmsHttp";

	/** http://host[:port]/api/NAME on the platform named by Parameter.getUriMediaWidthVer(). */
	public static String api(String name) {
		// The host is read from Parameter on every call, so a change there applies to the next URL
		// built.
		return "http://" + Parameter.getUriMediaWidthVer() + "/api/" + name;
	}

	/** value encoded for a query string; null is sent as "". */
	public static String encode(String value) {
		try {
			// With UTF-8, a space becomes "+" and non-ASCII text is percent-encoded as UTF-8
			// bytes.
			return URLEncoder.encode(value == null ? "" : value, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * An answer text as JSON when its "code" is 1; null for no text, text that is not JSON or
	 * another code (logged with what and the answer's "msg").
	 */
	public static JSONObject answer(String text, String what) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			// A missing "code" reads as 0, so an answer without one is rejected as well.
			if (json.optInt("code") != 1) {
				Log.i(TAG, what + " " + json.optString("msg"));
				return null;
			}
			return json;
		} catch (Exception e) {
			Log.i(TAG, what + " " + e);
			return null;
		}
	}

	public static String get(String url) {
		return execute(new HttpGet(url));
	}

	public static String post(String url, Map<String, String> form) {
		HttpPost post = new HttpPost(url);
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : form.entrySet()) {
				// Null form values are sent as empty strings, so every field still reaches the
				// server.
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return execute(post);
	}

	private static String execute(HttpUriRequest request) {
		HttpParams params = new BasicHttpParams();
		// The client waits 10 000 ms to connect and 10 000 ms of silence while reading. Either
		// timeout lands in the catch and returns null.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			// Any status other than 200, such as 404 or 500, is logged with the URL and returns
			// null.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.i(TAG, request.getURI() + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line endings, so a body of several lines comes back joined into one.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			Log.i(TAG, request.getURI() + " " + e);
			return null;
		} finally {
			// This runs on success and failure alike, releasing the connections of this call's
			// client.
			client.getConnectionManager().shutdown();
		}
	}
}
