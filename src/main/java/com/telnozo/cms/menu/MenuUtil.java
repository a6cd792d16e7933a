/*
 * Fetches the menu list with an HTTP GET, turns the JSON reply into MenuBean objects, stores them
 * through MenuManager.saveToFlash and returns them. get does the network work and passes the body
 * to parseJsonToList, which calls parseJsonToMenuBean for each array item. get blocks on the
 * network, so it cannot run on the Android main thread.
 */
package com.telnozo.cms.menu;

import android.util.Log;

import com.telnozo.sdk.param.Parameter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuUtil {

	private static final String TAG = "ColumnUtil";

	public static ArrayList<MenuBean> get(){
		String jsonResult = null ;
		ArrayList<MenuBean> list = null ;
		HttpClient httpClient = null;
		
		try {
			
			String url = "http://"+ Parameter.getUriMediaWidthVer() + "/api/get_menu";
			Log.i(TAG, "get() url = "+ url);
			
			HttpParams httpParameters = new BasicHttpParams();
			// The connect and read timeouts are each 10000 ms, so a stalled server makes get give
			// up and return null.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpRequest);
			Log.i(TAG, "get() StatusCode = "+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream input = entity.getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(input, "utf-8"));
				StringBuffer sbResult = new StringBuffer();
				String data = null;
				// readLine drops line breaks, so the joined body is the JSON with its newlines
				// removed, which JSON parsing accepts.
				while ((data = bufferedReader.readLine()) != null) {
					sbResult.append(data);
				}
				input.close();
				jsonResult = sbResult.toString();
				Log.d(TAG, "get() jsonResult = " + jsonResult);
				
				if(jsonResult != null){
					list = parseJsonToList(jsonResult);
					// The parse result, which is null when code is 0, is passed to saveToFlash as
					// is.
					MenuManager.saveToFlash(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// also closes the connection when reading the answer failed
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// This is null unless the status was 200 and nothing threw.
		return list ;
	}
	
	private static ArrayList<MenuBean> parseJsonToList(String jsonResult) {
		ArrayList<MenuBean> list = new ArrayList<MenuBean>();

		try {
			JSONObject jsoo = new JSONObject(jsonResult);

			// A missing code also reads as 0 through optInt, so such replies return null too.
			if(jsoo.optInt("code") == 0){
				return null ;
			}
			
			// A missing or non-array list throws here, and the catch below then returns the empty
			// list.
			JSONArray jsa = jsoo.getJSONArray("list");
			JSONObject item;
			for (int i = 0; i < jsa.length(); i++) {
				item = jsa.optJSONObject(i);
				if(item != null){
					// Entries that are not objects are skipped, but an object without cid adds a
					// null element.
					list.add(parseJsonToMenuBean(item));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Missing string keys read as empty strings and missing numbers as 0, except listtype, which
	 * defaults to 1.
	 */
	public static MenuBean parseJsonToMenuBean(JSONObject jsso) {

		return (jsso != null && jsso.has("cid")
						? new MenuBean(
								jsso.optString("name"),
								jsso.optString("icon"),
								jsso.optString("pics"),
								jsso.optString("url"),
								jsso.optInt("cid"),
								jsso.optInt("pid"),
								jsso.optInt("position"),
								jsso.optInt("menutype"),
								jsso.optInt("listtype",1),
								jsso.optInt("upstatus"),
								jsso.optInt("commentstatus"),
								jsso.optInt("adstatus")
								 )
								 
						: null);

	}

}
