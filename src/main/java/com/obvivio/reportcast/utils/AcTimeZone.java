package com.obvivio.reportcast.utils;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A user time zone: a Java time zone with the name the pages show (its long English name, for
 * example "Pacific Standard Time").
 */
public class AcTimeZone extends TimeZone {

	private static final long serialVersionUID = 1L;

	private final TimeZone zone;

	public AcTimeZone(TimeZone zone) {
		// A clone, so setRawOffset here never changes the zone that was passed in.
		this.zone = (TimeZone) zone.clone();
		setID(zone.getID());
	}

	public String getName() {
		// Always the standard-time name in English, whatever the page locale or season.
		return zone.getDisplayName(false, TimeZone.LONG, Locale.ENGLISH);
	}

	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
		return zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
	}

	public int getOffset(long date) {
		return zone.getOffset(date);
	}

	/**
	 * Changes only the copy; the id stays the same.
	 */
	public void setRawOffset(int offsetMillis) {
		zone.setRawOffset(offsetMillis);
	}

	public int getRawOffset() {
		return zone.getRawOffset();
	}

	public int getDSTSavings() {
		return zone.getDSTSavings();
	}

	public boolean useDaylightTime() {
		return zone.useDaylightTime();
	}

	public boolean inDaylightTime(Date date) {
		return zone.inDaylightTime(date);
	}
}
