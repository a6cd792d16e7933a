/*
 * Holds one recharge record read from an asset element of the subscriber service; all fields stay
 * text, "" when the element lacks them.
 */
package com.telnozo.sdk.soap;

import org.w3c.dom.Element;

/**
 * One recharge record of a subscriber: amount in fen, time in Unix seconds.
 */
public class AssetBean {
	private String id;
	private String amount;
	private String time;
	private String channel;

	/**
	 * Package-private, so it is built within the soap package, here by SoapClient.getAssetList.
	 */
	AssetBean(Element e) {
		id = SoapClient.text(e, "id");
		amount = SoapClient.text(e, "amount");
		time = SoapClient.text(e, "time");
		channel = SoapClient.text(e, "channel");
	}

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}

	public String getChannel() {
		return channel;
	}
}
