package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date utility functions
 */
public class DateUtils
{
	/**
	 * Yield the start of the current local day, placed at midnight GMT
	 * 
	 * @return Date representation of today
	 */
	public static Date today() {
		// The day is taken from the local clock but placed in GMT; at 23:30 local in a zone at
		// GMT-5 it is already the next day in GMT, yet this still yields the local day at 00:00
		// GMT.
		return adjustToBoundary(new Date(), null, GMT, DayBoundary.START);
	}
	/**
	 * Yield a Date instance corresponding to the specified year, month, and day of month
	 * 
	 * @param year Calendar year to return
	 * @param month 0-based month number
	 * @param day Date of the month
	 * @return A Date instance representing the start of the specified day, in GMT
	 */
	public static Date dateOf(int year, int month, int day) {
		// Calendar.getInstance starts from the current instant, so every field down to the
		// millisecond is set to drop the time of day; with a lenient calendar, day 32 rolls into
		// the next month.
		Calendar calendar = Calendar.getInstance(GMT);

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();
		return date;
	}
	/**
	 * Yield the time zone used for license dates
	 * @return A reference to GMT
	 */
	public static TimeZone getZone() {
		return GMT;
	}
    
    /**
     * Format an expiry date in GMT, reporting yesterday for an expiry that falls
     * on the current day. A null date is treated as today.
     * <p>
     * Synonymous with formatDate(date, true) for expiries not on the current day.
     * 
     * @param inputDate The local-time stamp for a date
     * @return String formatting of the adjusted date
     */ 
    public static String formatExpiry(Date inputDate) {
        Date date = inputDate;
        if (date == null) {
            date = today();
        }
        Date adjusted = shiftBackIfToday(date);
        return formatDate(adjusted, true);
    }

    /**
     * Format the expiry, reporting a null date as a permanent expiry. GMT is assumed.
     * <p>
     * Synonymous with formatDate(date, true) for non-permanent expiries.
     * 
     * @param date The local-time stamp for a date or null (permanent)
     * @return String formatting of the date, or "permanent"
     */
    public static String formatExpiryOrPermanent(Date date) {
        if (date == null) {
            return "permanent";
        }
        return formatDate(date, true);
    }

    /**
     * Verify the indicated arbitrary date is valid and, unless allowed, not in the past;
     * handle "permanent" as special
     * 
     * @param inputDate Input date
     * @param allowPast If true, a date in the past is accepted
     * @return The date, formatted to our usual form; "permanent"; or null for blank input
     * @throws LicenseException If violations are detected
     */
    public static String parseExpiry(String inputDate, boolean allowPast) throws LicenseException {
        // Blank input returns null, which callers can tell apart from "permanent".
        if (inputDate == null || inputDate.trim().length() == 0) {
            return null;
        }

        Date date;
        try {
            date = parseDate(inputDate.trim(), true);
        } catch (ParseException pe) {
            throw new LicenseException(pe, "flxErr.invalidExpirationDate", inputDate);
        }

        // A null date here can only come from the permanent or zero-year match.
        if (date == null) { // "permanent"
            return "permanent";
        }

        // isPast compares against the start of today in GMT, so an expiry of today is accepted.
        if (!allowPast && isPast(date)) {
            throw new LicenseException("flxErr.expirationDateInPast", inputDate);
        }

        return formatDate(date, true);
    }    

    /**
     * Format a Date using our usual date syntax, with the optional allowance
     * for the application of GMT as the time zone. When not, the Java default
     * time zone is used.
     * 
     * @param inputDate The local-time stamp for a date
     * @param gmt If true, GMT is applied as the time zone
     * @return Formatting of the date as d-mon-yyyy
     */ 
    public static String formatDate(Date inputDate, boolean gmt) {
        return formatDateInZone(inputDate, gmt ? GMT : null);
    }    

    /**
     * Format a Date in the d-mon-yyyy form using the indicated time zone. Pass a null for
     * a default interpretation.
     * 
     * @param inputDate The time stamp for a date
     * @param zone Optional time zone
     * @return Formatting of the date as d-mon-yyyy
     */
    public static String formatDateInZone(Date inputDate, TimeZone zone) {
        if (inputDate == null) {
            return null;
        }

        // The "MMM" pattern yields names like "Mar", which are lowercased to "mar" to match the
        // accepted input form.
        return dateFormatterFor(zone).format(inputDate).toLowerCase();
    } 

    /*
     * Pattern for "permanent" or a date with an all-zero year, such as "1-jan-00"
     */
    private static Pattern EXPIRY_PATTERN = Pattern.compile(
        "(?i:permanent|\\d+-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-0+)");

    /*
     * Pattern for expiration date syntax, as d-MMM-yyyy
     */
    private static Pattern PARSE_PATTERN = Pattern.compile(
        "\\d+-(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-\\d{1,4}");

    /**
     * Parse a Date from a String in the d-mon-yyyy form.
     * 
     * @param inputDate Date to parse (d-mon-yyyy) or "permanent"
     * @param gmt If true, the date is parsed in GMT; otherwise in the default time zone
     * @return The parsed time stamp for a date or null if "permanent"
     * @throws ParseException If the date string is malformed
     */ 
    public static Date parseDate(String inputDate, boolean gmt) 
    	throws ParseException {

    	// Short-circuit only for a zero-year date and "permanent"
    	// Even then, must be one of those exactly
        Matcher matcher = EXPIRY_PATTERN.matcher(inputDate);
        // matches() needs the whole string; any day with a year of only zeros, such as
        // "1-jan-0000", counts as permanent, in any letter case.
        if (matcher.matches()) {
            return null;
        }
        
    	// The year may have at most four digits; an impossible day such as 32-jan passes the
    	// pattern but the non-lenient formatter rejects it.
    	matcher = PARSE_PATTERN.matcher(inputDate);
    	if (!matcher.matches()) {
    		throw new ParseException(inputDate, 0);
    	}

        return inputDate == null || inputDate.length() == 0
        		? null : dateFormatFor(gmt).parse(inputDate);
    }  
  

    /**
     * Return true if the date indicated is in the past
     * 
     * @param strDate Date representation
     * @return True if the date is in the past; false if it cannot be parsed
     */ 
    public static boolean isExpired(String strDate) {
    	try {
    		// "permanent" parses to null, which isPast never treats as expired.
    		return isPast(parseDate(strDate, true));
    	} catch (ParseException e) {
    		// An unparsable date is not reported as expired
    		return false;
    	}
    }

    /**
     * Return true if the date indicated is in the past; a null input reports a Permanent
     * expiry, which is never in the past.
     * 
     * @param date Date
     * @return True if the date is in the past
     */	
	public static boolean isPast(Date date) {
		if (date != null && date.before(today())) {
			return true;
		}

		return false;
	}

    /**
     * Back the given date up one day if it falls on today
     * 
     * @param date A date
     * @return Unchanged date, or yesterday if the input is for today
     */	
	public static Date shiftBackIfToday(Date date) {
		if (date == null) {
			return null;
		}

		// today() is midnight GMT, so reading it in a GMT calendar gives back the local calendar
		// date; the input date's fields are also read in GMT.
		Calendar today = Calendar.getInstance(getZone());
		today.setTime(today());
		int todayYear = today.get(Calendar.YEAR);
		int todayMonth = today.get(Calendar.MONTH);
		int todayDay = today.get(Calendar.DAY_OF_MONTH);
		
		today.setTime(date);
		if ((today.get(Calendar.YEAR) == todayYear) && (today.get(Calendar.MONTH) == todayMonth)
				&& (today.get(Calendar.DAY_OF_MONTH) == todayDay)) 
		{
			// Only the day changes; the input's time of day is kept.
			today.add(Calendar.DATE, -1);
			return today.getTime();
		} else {
			return date;
		}
	}

	/**
	 * Return a date value indicating the last moment of the calendar day of the date input,
	 * in the local time zone.
	 * 
	 * @param date Date of interest
	 * @return Time stamp at 11:59:59.999 pm for the current local time zone
	 */
	public static Date endOfDayLocal(Date date) {
		return endOfDay(date, false);
	}

	/**
	 * Return a date value indicating the last moment of the calendar day of the date input,
	 * reading the date in GMT when the gmt flag is set or in the local time zone otherwise;
	 * the boundary is placed in the local time zone.
	 * 
	 * @param date Date of interest
	 * @param gmt If true, the input date is read in GMT; otherwise in the local time zone
	 * @return Time stamp at 11:59:59.999 pm for the local time zone
	 */
	public static Date endOfDay(Date date, boolean gmt) {
		return adjustToBoundary(date, gmt ? GMT : null, null, DayBoundary.END);
	}	

    /**
     * Return a date value indicating the last moment of the calendar day of the date input,
     * reading the date in the start zone and placing the boundary in the end zone.
     * Null zones stand for the local time zone.
     * 
     * @param date Date of interest
     * @param startZone Time zone of the input date
     * @param endZone Time zone of the result
     * @return Time stamp at 11:59:59.999 pm for the end zone
     */
    public static Date endOfDayBetweenZones(Date date, TimeZone startZone, TimeZone endZone) {
        return adjustToBoundary(date, startZone, endZone, DayBoundary.END);
    }    
	/**
	 * Return a date value indicating the first moment of the calendar day of the date input,
	 * in GMT when the gmt flag is set or in the local time zone otherwise.
	 * @param gmt If true, period starting is in GMT; otherwise in the local time zone
	 * @return Time stamp at 12:00 am for the indicated time zone
	 */
	public static Date startOfDay(Date date, boolean gmt) {
		// The input is always read in the local zone; the flag picks only the zone of the result.
		return adjustToBoundary(date, null, gmt ? GMT : null, DayBoundary.START);
	}

	/**
	 * Return a date value indicating the first moment of the calendar day of the date input,
	 * in the given time zone, or the local time zone if null.
	 * @return Time stamp at 12:00 am for the indicated time zone
	 */
	public static Date startOfDayInZone(Date date, TimeZone zone) {
		return adjustToBoundary(date, null, zone, DayBoundary.START);
	}

	/** Shifts a date value to the starting or ending boundary of the associated day,
	 *  optionally changing the time zone.
	 *  
	 * @param argDate Input date
	 * @param inputZone Current time zone of the input date or null
	 * @param targetZone Target zone or null
	 * @param boundary DayBoundary.START or END
	 * @return Date repositioned at the boundary
	 */
	private static Date adjustToBoundary(Date argDate, TimeZone inputZone, TimeZone targetZone,
			DayBoundary boundary) {
			
		if (argDate == null) {
			return null;
		}
		
		TimeZone inZone = inputZone != null ? inputZone : TimeZone.getDefault();
		TimeZone outZone = targetZone != null ? targetZone : TimeZone.getDefault();
		
		Calendar calendar = calendarFor(argDate, inZone);
		/*
		 * Carry the calendar day of the input zone over to the target zone
		 */
		if (!inZone.equals(outZone)) {
			// Year and day of year must be read before setTimeZone, because afterwards the fields
			// are computed in the new zone.
			int year = calendar.get(Calendar.YEAR);
			int doy = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTimeZone(outZone);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_YEAR, doy);
		}
		
		return boundary.apply(calendar);
	}
    
    /**
     * Format a date/time stamp for informative purposes, using the UI format with the
     * locale in scope
     * 
     * @param date Date/time to format
     * @return Its string form
     */
    public static String formatDateTime(Date date) {
        return dateTimeFormat().format(date);
    }  
    
    /**
     * Format a millisecond value as a date, using the UI format
     * with the locale in scope
     * 
     * @param millis Milliseconds since the epoch
     * @return Its string form
     */
    public static String formatMillis(long millis) {
        return dateTimeFormat().format(new Date(millis));
    }     
    
    // Yield the default medium-style date-time format
    private static DateFormat dateTimeFormat() {
        // Uses the default locale and default time zone, unlike the license date format.
        int style = DateFormat.MEDIUM;
        return DateFormat.getDateTimeInstance(style, style);        
    }
    
	// Yield a normal date-of-month format
	private static DateFormat dateFormatFor(boolean gmt) {
		return dateFormatterFor(gmt ? GMT : null);
	}
	// Yield a normal date-of-month format with optional time zone
	private static DateFormat dateFormatterFor(TimeZone zone) {
		// A new formatter is made for each call because SimpleDateFormat is not thread-safe;
		// Locale.US keeps the English month names whatever the default locale.
		DateFormat fmt = new SimpleDateFormat("d-MMM-yyyy", Locale.US);
		if (zone != null) {
			fmt.setTimeZone(zone);
		}
		// Non-lenient parsing rejects dates such as 31-feb instead of rolling them into the next
		// month.
		fmt.setLenient(false);
		return fmt;
	}	
	
	// Yield a calendar for the indicated date in the indicated zone
	private static Calendar calendarFor(Date date, TimeZone zone) {
		Calendar calendar = zone != null ? Calendar.getInstance(zone) : Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	
	private static TimeZone GMT = TimeZone.getTimeZone("GMT");
	
	private enum DayBoundary {
		START(0, 0, 0, 0),
		END(23, 59, 59, 999);
		
		private DayBoundary(int hour, int minutes, int seconds, int millis) {
			this.hour = hour;
			this.minutes = minutes;
			this.seconds = seconds;
			this.millis = millis;
		}
		
		public Date apply(Calendar calendar) {			
			// Changes the given calendar in place.
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, seconds);
			calendar.set(Calendar.MILLISECOND, millis);
			return calendar.getTime();
		}
		
		private int hour;
		private int minutes;
		private int seconds;
		private int millis;
	}
	
}
