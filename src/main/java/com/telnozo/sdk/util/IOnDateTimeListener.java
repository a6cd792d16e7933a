package com.telnozo.sdk.util;

/** Receives the date and time picked in AlertUtils.showDateTimeDialog1. */
public interface IOnDateTimeListener {
	/** @param dateTimeMs the picked local date and time, in ms since the epoch (seconds zero) */
	void onDateTimeClick(long dateTimeMs);
}
