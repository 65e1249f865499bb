package br.com.zennelio.delegates.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static date helpers. The private constructor keeps the class from being instantiated.
 */
public class CalendarUtil {

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor method.
	 */
	private CalendarUtil() {
	}

	/**
	 * 
	 * @param millis
	 *            Time in milliseconds.
	 * @return {@link Calendar} created from a given time in milliseconds.
	 */
	public static Calendar fromMillis(Long millis) {
		Calendar calendar;
		// A null time yields a null calendar, not the current time.
		if (millis == null) {
			calendar = null;
		} else {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
		}
		return calendar;
	}

	/**
	 * Format a {@link Calendar} into a string date, based on a format mask.
	 * 
	 * @param calendar
	 *            {@link Calendar} with the date data to format (if null a empty
	 *            date string will be returned).
	 * @param mask
	 *            Date format mask eg. dd/MM/yy HH:mm:ss
	 * @return Formated date string.
	 */
	public static String format(Calendar calendar, String mask) {
		String formatedDate = "";
		// A null calendar gives an empty string, never null.
		if (calendar != null) {
			formatedDate = format(calendar.getTimeInMillis(), mask);
		}
		return formatedDate;
	}

	/**
	 * Format a time (in milliseconds) into a string date based on a format
	 * mask.
	 * 
	 * @param millis
	 *            Date time in milliseconds.
	 * @param mask
	 *            Date format mask eg. dd/MM/yy HH:mm:ss
	 * @return Formated date string.
	 */
	public static String format(long millis, String mask) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. An
		// invalid mask throws IllegalArgumentException.
		DateFormat dateFormat = new SimpleDateFormat(mask,
				Locale.getDefault());
		return dateFormat.format(millis);
	}

	// -------------------------------------------------------------------------
	// Convert String to Time
	// -------------------------------------------------------------------------

	/**
	 * Convert a date string into time in milliseconds.
	 * 
	 * @param dateTime
	 *            String date to convert
	 * @param mask
	 *            Date format mask eg. dd/MM/yy HH:mm:ss
	 * @return time in milliseconds. If any ParseException occours or if a null
	 *         or empty dateTime string if given 0 will be returned.
	 */
	public static long dateStringToMillis(String dateTime, String mask) {
		// 0 is both the failure value and the epoch, so callers cannot tell them apart.
		long millis = 0L;
		Calendar calendar = dateStringToCalendar(dateTime, mask);
		if (calendar != null) {
			millis = calendar.getTimeInMillis();
		}
		return millis;
	}

	/**
	 * Convert a date string into a {@link Calendar} object.
	 * 
	 * @param dateTime
	 *            String date to convert
	 * @param mask
	 *            Date format mask eg. dd/MM/yy HH:mm:ss
	 * @return {@link Calendar} object. If any ParseException ocurrs or if a
	 *         null or empty dateTime string if given null will be returned.
	 */
	public static Calendar dateStringToCalendar(String dateTime, String mask) {
		Calendar calendar = null;
		try {
			// Null or empty input returns null without parsing or logging.
			if (dateTime != null && !dateTime.isEmpty()) {
				calendar = Calendar.getInstance();
				// The default formatter is lenient, so with "dd/MM/yy" an input of "32/01/15"
				// rolls over to the first of February instead of failing.
				SimpleDateFormat dateFormat = new SimpleDateFormat(mask);
				Date date = dateFormat.parse(dateTime);
				calendar.setTime(date);
			}
		} catch (ParseException ex) {
			// Drop the calendar created before parsing, so a failure returns null.
			calendar = null;
			SystemLog.log(ex);
		}
		return calendar;
	}

}
