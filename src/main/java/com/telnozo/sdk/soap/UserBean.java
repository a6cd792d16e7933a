/*
 * Holds the subscriber profile read from the first profile element of a getUserInfo reply.
 */
package com.telnozo.sdk.soap;

import org.w3c.dom.Element;

/**
 * The subscriber profile of the subscriber service.
 */
public class UserBean {
	private String user;
	private String name;
	private String state;
	private int balance;

	UserBean(Element e) {
		user = SoapClient.text(e, "user");
		name = SoapClient.text(e, "name");
		state = SoapClient.text(e, "state");
		try {
			// A missing balance, or one that is not a whole number such as "12.50", becomes 0.
			balance = Integer.parseInt(SoapClient.text(e, "balance"));
		} catch (NumberFormatException ex) {
			balance = 0;
		}
	}

	public String getUser() {
		return user;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	/** Balance in fen. */
	public int getBalance() {
		return balance;
	}
}
