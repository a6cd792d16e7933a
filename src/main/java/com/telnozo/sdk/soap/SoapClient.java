/*
 * Sends subscriber-service operations as SOAP envelopes and reads the replies with a
 * namespace-aware DOM parser. Each public method passes its arguments to call() as name/value
 * pairs, gets back the operation's response element, and builds beans from matching descendants;
 * the beans read their own fields through text(). Elements are matched by local name under any
 * namespace, so the reply's prefixes do not matter.
 */
package com.telnozo.sdk.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import android.util.Log;

import com.telnozo.cms.CmsHttp;
import com.telnozo.sdk.param.Parameter;

/**
 * The subscriber service (SOAP 1.1 over HTTP): profile, subscriptions and recharge records. The
 * calls block, so callers run them on a pool thread. Every request carries the terminal type and
 * language of the settings. A call that gets no answer or a SOAP fault returns null.
 */
public class SoapClient {
	private static final String TAG = SoapClient.class.getSimpleName();
	private static final String NAMESPACE = "urn:telnozo:subscriber";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * Applied separately to connecting and to each read, in ms.
	 */
	private static final int TIMEOUT = 10000;

	/** The answer of getUserInfo: statusCode 200 with the profile, otherwise no bean. */
	public static class UserBeanResponse {
		public int statusCode;
		public UserBean bean;
	}

	public static UserBeanResponse getUserInfo(String user) {
		Element answer = call("getUserInfo", "user", user);
		if (answer == null)
			return null;
		UserBeanResponse response = new UserBeanResponse();
		try {
			// A missing statusCode reads as "" and, like any other non-number, makes the whole
			// answer null.
			response.statusCode = Integer.parseInt(text(answer, "statusCode"));
		} catch (NumberFormatException e) {
			return null;
		}
		// The search covers all descendants, so a profile nested deeper than one level is found
		// too; the first one wins.
		NodeList profiles = answer.getElementsByTagNameNS("*", "profile");
		if (response.statusCode == 200 && profiles.getLength() > 0)
			response.bean = new UserBean((Element) profiles.item(0));
		return response;
	}

	/** flag 1: the subscriptions valid now; 0: all of them, ended ones included. */
	public static ArrayList<SubscribeBean> getSubscribeList(String user, int flag) {
		Element answer = call("getSubscribeList", "user", user, "flag", String.valueOf(flag));
		if (answer == null)
			return null;
		ArrayList<SubscribeBean> list = new ArrayList<SubscribeBean>();
		// An answer without subscribe elements gives an empty list, unlike the null of a failed
		// call.
		NodeList items = answer.getElementsByTagNameNS("*", "subscribe");
		for (int i = 0; i < items.getLength(); i++)
			list.add(new SubscribeBean((Element) items.item(i)));
		return list;
	}

	/** The recharge records from start to end (seconds), page pageIndex (from 1) of pageSize. */
	public static ArrayList<AssetBean> getAssetList(String user, long start, long end,
			int pageIndex, int pageSize) {
		Element answer = call("getAssetList", "user", user, "start", String.valueOf(start),
				"end", String.valueOf(end), "pageIndex", String.valueOf(pageIndex),
				"pageSize", String.valueOf(pageSize));
		if (answer == null)
			return null;
		ArrayList<AssetBean> list = new ArrayList<AssetBean>();
		NodeList items = answer.getElementsByTagNameNS("*", "asset");
		for (int i = 0; i < items.getLength(); i++)
			list.add(new AssetBean((Element) items.item(i)));
		return list;
	}

	/** The text of the first child element with this local name, or "" without one. */
	static String text(Element parent, String name) {
		// Only direct children are searched, so a same-named element further down is not picked;
		// the text is trimmed.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n)))
				return n.getTextContent().trim();
		}
		return "";
	}

	private static String localName(Node n) {
		// getLocalName is null for nodes built without namespace awareness; the node name is used
		// then.
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	/** Sends operation with its name/value pairs; the operation's response element or null. */
	private static Element call(String operation, String... pairs) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
				.append("<").append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// Pairs are read two at a time, and a trailing name without a value is ignored; for
		// example ("user", "u", "flag", "1") adds <user>u</user><flag>1</flag>.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			element(body, pairs[i], pairs[i + 1]);
		// These two come after the caller's pairs in every request, and are empty when the
		// settings lack them.
		element(body, "terminal_type", Parameter.get("terminal_type"));
		element(body, "language", Parameter.get("language"));
		body.append("</").append(operation).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(CmsHttp.api("sdk_soap")).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAPAction is the quoted namespace, a '#' and the operation name.
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "#" + operation + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("utf-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200 ends the call with null before the body is read.
			if (status != 200) {
				// a SOAP fault comes back as 500
				Log.i(TAG, operation + " status " + status);
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the "*" wildcard searches by local name.
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(
					new ByteArrayInputStream(readAll(conn.getInputStream())));
			// The first element named operation plus "Response" is taken; a reply without one
			// yields null.
			NodeList answers = doc.getElementsByTagNameNS("*", operation + "Response");
			return answers.getLength() > 0 ? (Element) answers.item(0) : null;
		} catch (Exception e) {
			// Any failure, such as connecting, a timeout or parsing, is logged and reported as
			// null, the same as a fault.
			Log.i(TAG, operation + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void element(StringBuilder body, String name, String value) {
		// Escaping &, < and > keeps a value from breaking the XML; null becomes an empty element.
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		body.append("<").append(name).append(">").append(v).append("</").append(name).append(">");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
