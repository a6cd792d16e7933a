/*
 * Shows a date picker whose choice opens a time picker; one Calendar carries the chosen date into
 * the time step and yields the result.
 */
package com.telnozo.sdk.util;

import java.util.Calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

/** Picker dialogs. */
public class AlertUtils {

	/**
	 * Asks for a date, then a time (24 hour), both starting at now and titled title. The listener
	 * hears the result only when both are set; cancelling either reports nothing.
	 */
	public static void showDateTimeDialog1(final Activity activity, final String title,
			final IOnDateTimeListener listener) {
		// Starts at now; the chosen date replaces year, month and day but keeps the current time
		// of day until the time step.
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// month is zero-based as in Calendar, so it goes in unchanged.
						calendar.set(year, month, day);
						TimePickerDialog timeDialog = new TimePickerDialog(activity,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view, int hour, int minute) {
										calendar.set(Calendar.HOUR_OF_DAY, hour);
										calendar.set(Calendar.MINUTE, minute);
										// Zeroing seconds and milliseconds puts the result on the
										// minute: hour 9, minute 30 gives 09:30:00.000 on the
										// chosen day.
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);
										if (listener != null) {
											listener.onDateTimeClick(calendar.getTimeInMillis());
										}
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
						timeDialog.setTitle(title);
						timeDialog.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle(title);
		dateDialog.show();
	}
}
