/*
 * Holds one subscription read from a subscribe element; every field is text, "" when missing, and
 * the start and end times are kept unparsed, as the service sends them.
 */
package com.telnozo.sdk.soap;

import org.w3c.dom.Element;

/**
 * One subscription (product package) of a subscriber. The service id's prefix is the package
 * kind: PALL_ everything, PLIVE_ live channels, PVOD_ on demand and catch-up.
 */
public class SubscribeBean {
	private String service_id;
	private String name;
	private String start_time;
	private String end_time;

	/**
	 * Package-private; built by SoapClient.getSubscribeList.
	 */
	SubscribeBean(Element e) {
		service_id = SoapClient.text(e, "service_id");
		name = SoapClient.text(e, "name");
		start_time = SoapClient.text(e, "start_time");
		end_time = SoapClient.text(e, "end_time");
	}

	public String getService_id() {
		return service_id;
	}

	public String getName() {
		return name;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}
}
