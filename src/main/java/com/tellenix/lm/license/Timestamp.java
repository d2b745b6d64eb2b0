/*
 * Holds a long value together with a unit: seconds, milliseconds, microseconds, or a sequence
 * number with no time meaning. Getters and setters convert between the time units. Long.MAX_VALUE
 * marks a permanent time and is never scaled. Text is parsed as a raw decimal or hex value, or as
 * one of two US date forms. Timestamps compare by microseconds, or by raw value when either side
 * is a sequence. advanceToPeriodEnd moves the time to the last millisecond of a day, hour or
 * minute.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.ExpirationUnits;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropTimeUnits;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timestamp implements Comparable {

    /**
     * Sentinel for a time that never expires. toDate gives null for it and toString prints
     * PERMANENT.
     */
    public static long PERMANENT = Long.MAX_VALUE;

    public Timestamp() {
        this(PropTimeUnits.SECONDS);
    }

    public Timestamp(Timestamp from) {
        this(from.getValue(), from.getUnit());
    }

    public Timestamp(PropTimeUnits unit) {
        this(new Date(), unit);
    }

    public Timestamp(Date date) {
        this(date, PropTimeUnits.SECONDS);
    }

    /**
     * The unit must be set before setMilliseconds, because the conversion depends on it.
     */
    public Timestamp(Date date, PropTimeUnits unit) {
        setUnit(unit);
        setMilliseconds(date.getTime());
    }

    /**
     * The value is stored raw in the given unit, with no conversion.
     */
    public Timestamp(long value, PropTimeUnits unit) {
        setValue(value);
        setUnit(unit);
    }

    public Timestamp(long value) {
        this(value, PropTimeUnits.SECONDS);
    }

    /**
     * isUtc selects GMT instead of the default zone for date-form text.
     */
    public Timestamp(String text, PropTimeUnits unit, boolean isUtc) throws ParseException {
        setValue(parse(text, unit, isUtc));
        setUnit(unit);
    }

    public Timestamp(String text, PropTimeUnits unit) throws ParseException {
        setValue(parse(text, unit, false));
        setUnit(unit);
    }

    public Timestamp(String text) throws ParseException {
        this(text, PropTimeUnits.SECONDS, false);
    }

    /**
     * Reads the raw value and unit id from a serialized property map, the reverse of toRecord.
     */
    Timestamp(PropertyMap m) {
        value = m.getLong(PropName.TIMESTAMP_LOW);
        setUnit(PropTimeUnits.fromId(m.getInt(PropName.TIMESTAMP_UNITS)));
    }

    PropertyMap toRecord() {
        PropertyMap timestamp = new PropertyMap();
        timestamp.setLong(PropName.TIMESTAMP_LOW, value);
        timestamp.setInt(PropName.TIMESTAMP_UNITS, getUnit().toInt());
        return timestamp;
    }

    public static Timestamp now() {
        return new Timestamp(PropTimeUnits.SECONDS);
    }

    public static Timestamp permanent(PropTimeUnits unit) {
        return new Timestamp(PERMANENT, unit);
    }

    public Date toDate() {
        // Sequences and permanent values have no calendar date, so both give null.
        return (unit == PropTimeUnits.SEQUENCE || value == PERMANENT) ? null : new Date(getMilliseconds());
    }

    public static Date dateOf(long value, PropTimeUnits unit) {
        return new Timestamp(value, unit).toDate();
    }

    public String toString() {
        if (unit == PropTimeUnits.SEQUENCE)
            return Long.toString(value);
        Date date = toDate();
        return date == null ? "PERMANENT" : DateUtils.formatDateTime(date);
    }

    /**
     * Decimal or 0x-prefixed hex text is returned as the raw value, with no unit conversion. A
     * sequence accepts only these forms. Other text must be M/d/yy, or that plus h:mm AM|PM. Its
     * epoch milliseconds are then scaled, for example "1/2/25" in seconds becomes milliseconds /
     * 1000.
     */
    public static long parse(String text, PropTimeUnits unit, boolean isUtc) throws ParseException {
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        } else if (text.matches("0[xX][0-9a-fA-F]+")) {
            return Long.parseLong(text.substring(2), 16);
        } else if (unit == PropTimeUnits.SEQUENCE)
            throw new ParseException("Not a recognized sequence format: " + text, 0);
        else {
            long value;
            if (text.matches("\\d+/\\d+/\\d+")) {
                // The US short date style expects month/day/year.
                DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
                value = parseDate(fmt, text, isUtc);
            } else if (text.matches("\\d+/\\d+/\\d+\\s+\\d+:\\d+\\s+(AM|PM)")) {
                DateFormat fmt = new java.text.SimpleDateFormat("M/d/yy h:mm a", Locale.US);
                value = parseDate(fmt, text, isUtc);
            } else
                throw new ParseException("Not a recognized date format: " + text, 0);
            // Millisecond and sequence units keep the milliseconds unchanged.
            if (unit == PropTimeUnits.SECONDS)
                value /= 1000L;
            else if (unit == PropTimeUnits.MICROSECONDS)
                value *= 1000L;
            return value;
        }
    }

    public static long parse(String text, PropTimeUnits unit) throws ParseException {
        return parse(text, unit, false);
    }

    public static long parse(String text) throws ParseException {
        return parse(text, PropTimeUnits.SECONDS, false);
    }

    public int compareWith(Timestamp other) {
        long result;
        // A sequence has no time scale, so raw values are compared.
        if (unit == PropTimeUnits.SEQUENCE || other.unit == PropTimeUnits.SEQUENCE)
            result = value - other.value;
        else
            result = getMicroseconds() - other.getMicroseconds();
        // Collapses the difference to -1, 0 or 1.
        return result < 0 ? -1 : (result == 0 ? 0 : 1);
    }

    public static Timestamp earliest(Timestamp... ofThese)
    {
        Timestamp earliest = null;
        if (ofThese != null) {
            for (Timestamp ts : ofThese) {
                // On ties the first argument wins. A null array gives null.
                if (earliest == null || ts.compareWith(earliest) < 0)
                    earliest = ts;
            }
        }
        return earliest;
    }

    public static Timestamp latest(Timestamp... ofThese)
    {
        Timestamp latest = null;
        if (ofThese != null) {
            for (Timestamp ts : ofThese) {
                if (latest == null || ts.compareWith(latest) > 0)
                    latest = ts;
            }
        }
        return latest;
    }

    public boolean equals(Object obj) {
        // Equality is by compared time, so 1 SECONDS equals 1000 MILLISECONDS.
        return obj instanceof Timestamp ? compareWith((Timestamp) obj) == 0 : super.equals(obj);
    }

    public long getMicroseconds() {
        // PERMANENT is returned unscaled in every getter, so it stays the maximum.
        if (value == PERMANENT)
            return value;
        switch (unit) {
            case MICROSECONDS:
                return value;
            case MILLISECONDS:
                return value * 1000L;
            case SECONDS:
                return value * 1000000L;
            default:
                // Sequence values are returned raw.
                return value;
        }
    }

    public void setMicroseconds(long microseconds) {
        switch (unit) {
            case MICROSECONDS:
                value = microseconds;
                break;
            case MILLISECONDS:
                // Division truncates, so 1999 microseconds stored as milliseconds becomes 1.
                value = microseconds / 1000L;
                break;
            case SECONDS:
                value = microseconds / 1000000L;
                break;
            default:
                value = microseconds;
                break;
        }
    }

    public long getMilliseconds() {
        if (value == PERMANENT)
            return value;
        switch (unit) {
            case MICROSECONDS:
                return value / 1000L;
            case MILLISECONDS:
                return value;
            case SECONDS:
                return value * 1000L;
            default:
                return value;
        }
    }

    public void setMilliseconds(long milliseconds) {
        switch (unit) {
            case MICROSECONDS:
                value = milliseconds * 1000L;
                break;
            case MILLISECONDS:
                value = milliseconds;
                break;
            case SECONDS:
                value = milliseconds / 1000L;
                break;
            default:
                value = milliseconds;
                break;
        }
    }

    public long getSeconds() {
        if (value == PERMANENT)
            return value;
        switch (unit) {
            case MICROSECONDS:
                return value / 1000000L;
            case MILLISECONDS:
                return value / 1000L;
            case SECONDS:
                return value;
            default:
                return value;
        }
    }

    public void setSeconds(long seconds) {
        switch (unit) {
            case MICROSECONDS:
                value = seconds * 1000000L;
                break;
            case MILLISECONDS:
                value = seconds * 1000L;
                break;
            case SECONDS:
                value = seconds;
                break;
            default:
                value = seconds;
                break;
        }
    }

    public long getValueIn(PropTimeUnits destUnit)
    {
        switch(destUnit)
        {
            case SECONDS: return getSeconds();
            case MILLISECONDS: return getMilliseconds();
            case MICROSECONDS: return getMicroseconds();
            default: break;
        }
        // Sequence as the target unit returns the raw value.
        return value;
    }

    public long getValue() { return value; }

    public boolean isPermanent() {
        return value == PERMANENT;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public PropTimeUnits getUnit() {
        return unit;
    }

    public void setUnit(PropTimeUnits unit) {
        this.unit = unit;
    }

    /**
     * With SECOND units the time only moves forward by timeCount seconds.
     */
    public void advanceToPeriodEnd(int timeCount) {
        advanceToPeriodEnd(timeCount, ExpirationUnits.SECOND);
    }

    public void advanceToPeriodEnd(int timeCount, ExpirationUnits timeUnit) {
        advanceToPeriodEnd(timeCount, timeUnit, null);
    }

    /**
     * Adds timeCount seconds plus one period minus one second, cuts the result back to the start
     * of its period, then steps back one millisecond. For example, 10:20:00 with HOUR and 0 gives
     * 11:19:59, then 11:00:00.000, then 10:59:59.999. A null zone uses the default zone, which
     * sets where days and hours begin.
     */
    public void advanceToPeriodEnd(int timeCount, ExpirationUnits timeUnit, TimeZone zone) {
        Calendar calendar = zone == null ? Calendar.getInstance() : Calendar.getInstance(zone);
        calendar.setTimeInMillis(getMilliseconds());
        long seconds = timeCount;
        switch (timeUnit) {
            case DAY:
                seconds += 60L * 60L * 24L - 1L;
                break;
            case HOUR:
                seconds += 60L * 60L - 1L;
                break;
            case MINUTE:
                seconds += 60L - 1L;
                break;
        }
        // Calendar.add takes an int, so the offset is capped at Integer.MAX_VALUE.
        seconds = Math.min(seconds, Integer.MAX_VALUE);
        calendar.add(Calendar.SECOND, (int) seconds);
        switch (timeUnit) {
            case DAY:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // Fall through to set minutes, seconds, and milliseconds.
            case HOUR:
                calendar.set(Calendar.MINUTE, 0);
                // Fall through to set seconds and milliseconds.
            case MINUTE:
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.MILLISECOND, -1);  // Set to the last millisecond before the end of the period
        }
        // Storing back in seconds truncates the .999 milliseconds.
        setMilliseconds(calendar.getTimeInMillis());
    }

    private static long parseDate(DateFormat fmt, String text, boolean isUtc) throws ParseException {
        // Without isUtc the format keeps its default zone.
        if (isUtc)
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = fmt.parse(text);
        return d.getTime();
    }

    public int compareTo(Object obj) {
        // A non-Timestamp argument throws ClassCastException.
        return compareWith((Timestamp)obj);
    }

    private long value;
    private PropTimeUnits unit;
}
