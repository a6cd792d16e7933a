/*
 * Turns null text into "" so callers can use it directly.
 */
package com.telnozo.sdk.util;

/** Small text helpers. */
public class Tools {

	/** null gives "", any other text is returned as it is. */
	public static String parseNull(String text) {
		return text == null ? "" : text;
	}
}
