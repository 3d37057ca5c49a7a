package com.obvivio.reportcast.common;

/**
 * Choice lists of the options and scheduling pages.
 */
public class AcConstants {

	/** The views a user can pick for the file list. */
	public static final String[] VIEWS = { "Details", "List", "Icons" };

	/**
	 * Pixel spacings, matched index for index with the display names below; add or remove entries
	 * in both arrays together.
	 */
	public static final String[] DASHBOARD_GRID_SPACING_VALUE = { "5", "10", "15", "20", "25" };

	/**
	 * Labels of the values above, at the same index.
	 */
	public static final String[] DASHBOARD_GRID_SPACING_DISPLAY_NAME = { "5 px", "10 px", "15 px", "20 px", "25 px" };

	/** Recurring schedule days as the scheduling pages name them (upper case). */
	public static final String[] JSPRC_RECURRING_SCHEDULES = { "EVERYDAY", "WEEKDAYS", "MONDAY", "TUESDAY", "WEDNESDAY",
			"THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY", "FIRSTDAYOFMONTH", "LASTDAYOFMONTH" };

	/** The same days as older versions named them, index for index. */
	public static final String[] JSPRC_RECURRING_SCHEDULES_OLD = { "Every day", "Weekdays", "Mondays", "Tuesdays", "Wednesdays",
			"Thursdays", "Fridays", "Saturdays", "Sundays", "First day of month", "Last day of month" };
}
