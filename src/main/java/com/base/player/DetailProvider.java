/*
 * Splits a media detail's urls into two parallel lists and keeps only entries with a non-empty
 * serial, so one index gives both an episode's number and its UrlBean.
 */
package com.base.player;

import java.util.ArrayList;
import java.util.List;

import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.media.UrlBean;

/**
 * The episodes of a media detail for the player: serialList holds the episode numbers in play
 * order and urlBeanList the entry of each, at the same index.
 */
public class DetailProvider {
	public List<String> serialList = new ArrayList<String>();
	public List<UrlBean> urlBeanList = new ArrayList<UrlBean>();

	/** From a detail of MediaManager.detail(); urls without a serial are left out. */
	public DetailProvider(MediaBean detail) {
		// A null detail leaves both lists empty, and callers can still read them.
		if (detail == null)
			return;
		for (UrlBean url : detail.getUrls()) {
			// Both lists grow together here, which keeps their sizes equal and their indexes
			// aligned.
			if (url.getSerial() != null && url.getSerial().length() > 0) {
				serialList.add(url.getSerial());
				urlBeanList.add(url);
			}
		}
	}
}
