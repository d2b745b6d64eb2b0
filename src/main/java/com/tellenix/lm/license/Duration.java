/*
 * Holds a time interval as a count plus a unit from seconds to weeks. It can be built from text
 * such as "90m", from separate count and unit-name strings, or from a plain number of seconds.
 * Either field may be null, and then toSeconds, toString and describe all return null. toString
 * yields the same compact form the text constructor parses, and unitsBySymbol serves both symbol
 * lookup and the largest-unit-first search.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.messages.Messages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Duration
{
    private Integer count;
    private Unit unit;

    public enum Unit
    {
        SECONDS('s', 1),
        MINUTES('m', 60),
        HOURS('h', 60 * 60),
        DAYS('d', 60 * 60 * 24),
        WEEKS('w', 60 * 60 * 24 * 7);
        private char symbol;
        private int seconds;

        Unit( char symbol, int seconds)
        {
            this.symbol = symbol;
            this.seconds = seconds;
        }

        public char getSymbol()
        {
            return symbol;
        }

        public String getLabel()
        {
            return Messages.get( getDescriptionKey());
        }

        /**
         * Uses the constant name, e.g. HOURS gives "enum.Duration.HOURS.description".
         */
        private String getDescriptionKey()
        {
            return "enum.Duration." + toString() + ".description";
        }
    }

    public Duration( String text, String errorSubject) throws LicenseException
    {
        // Blank text leaves count and unit null instead of failing.
        if ( Codecs.isBlank( text))
        {
            return;
        }

        Matcher matcher = intervalPattern.matcher( text);
        if ( !matcher.matches())
            throw new LicenseException( "flxErr.badInterval", errorSubject, text);
        unit = Unit.SECONDS;
        // Without a suffix the unit stays seconds. The suffix is lower-cased because the pattern
        // matches it case-insensitively, so "2H" gives 2 hours.
        if ( matcher.group( 2) != null)
            unit = unitsBySymbol.get( matcher.group( 2).toLowerCase().charAt( 0));

        count = Integer.valueOf( matcher.group( 1));
    }

    public Duration( Integer seconds)
    {
        if ( seconds == null)
            return;

        // Picks the largest unit that divides exactly, e.g. 7200 gives 2 hours and 90 gives 90
        // seconds. The fallback below is reached only for zero, since every nonzero value divides
        // by one second.
        if ( seconds != 0)
        {
            for ( Unit unit: unitsBySymbol.values())
            {
                int s = unit.seconds;
                if ( seconds % s == 0)
                {
                    this.unit = unit;
                    count = seconds / s;
                    return;
                }
            }
        }

        unit = Unit.SECONDS;
        count = seconds;
    }

    public Duration( Integer count, Unit unit)
    {
        this.count = count;
        this.unit = unit;
    }

    /**
     * Either argument may be null, leaving that field null. The unit name must match a constant
     * name in any case, e.g. "hours", while a symbol such as "h" is rejected.
     */
    public static Duration parse( String count, String unitName, String msgKey) throws LicenseException
    {
        Integer c = null;
        try
        {
            if ( count != null)
                c = Integer.valueOf( count);
        } catch ( NumberFormatException nfe)
        {
            throw new LicenseException( "flxErr.badInterval", msgKey, count);
        }

        Unit u = null;
        try
        {
            if ( unitName != null)
                u = Unit.valueOf( unitName.toUpperCase());
        } catch ( Exception ex)
        {
            throw new LicenseException( "flxErr.badInterval", msgKey, unitName);
        }

        return new Duration( c, u);
    }

    public Integer toSeconds()
    {
        // e.g. 3 days gives 3 × 86400 = 259200.
        return unit == null || count == null? null: Integer.valueOf( count * unit.seconds);
    }

    public Integer getCount()
    {
        return count;
    }

    public Unit getUnit()
    {
        return unit;
    }

    @Override
    public String toString()
    {
        return count == null || unit == null? null: Integer.toString( count) + unit.symbol;
    }

    public String describe()
    {
        if (count == null || unit == null)
            return null;

        // Builds e.g. "3 days" from the count and the lower-cased label from Messages.
        return Integer.toString( count) + ' ' + unit.getLabel().toLowerCase();
    }

    private static Pattern intervalPattern =
        Pattern.compile( "\\s*(\\d+)([smhdw])?\\s*", Pattern.CASE_INSENSITIVE);

    private static Map<Character, Unit> unitsBySymbol =
        new LinkedHashMap<Character, Unit>()
        {
            {
                addUnit( Unit.WEEKS);
                addUnit( Unit.DAYS);
                addUnit( Unit.HOURS);
                addUnit( Unit.MINUTES);
                addUnit( Unit.SECONDS);
            }

            public void addUnit( Unit interval)
            {
                put( interval.symbol, interval);
            }
        };
}
