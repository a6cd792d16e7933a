package com.telnozo.sdk.epg;

import java.io.Serializable;

/**
 * One programme of a channel's EPG. The app only hands the one playing now on in a message
 * Bundle (hence Serializable), so its fields are not read.
 */
public class EPGBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
