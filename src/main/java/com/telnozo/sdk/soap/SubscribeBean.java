package com.telnozo.sdk.soap;

import org.w3c.dom.Element;

/**
 * One subscription (product package) of a subscriber. The service id's prefix is the package
 * kind: PALL_ everything, PLIVE_ live channels, PVOD_ on demand and catch-up.
 */
public class SubscribeBean {
	private String service_id;

	SubscribeBean(Element e) {
		service_id = SoapClient.text(e, "service_id");
	}

	public String getService_id() {
		return service_id;
	}
}
