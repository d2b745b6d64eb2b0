package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.CodedValue;
import com.tellenix.lm.LicenseException;
import com.tellenix.lm.messages.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Collection of static encoder/decoder methods */
public class Codecs
{
	/**
	 * Parse comma-separated list of long values.
	 */
	public static List<Long> parseIds(String csv)
	{
		List<Long> brandIds = new ArrayList<Long>();
		if (!isBlank(csv))
		{
			for (String item : csv.split(","))
				brandIds.add(Long.parseLong(item));
		}
		return brandIds;
	}

	/**
	 * Convert a list of long values into a comma-separated list.
	 */
	public static String joinIds(List<Long> brandIds)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < brandIds.size(); ++i)
		{
			result.append(brandIds.get(i));
			// No trailing comma is written; an empty list gives "".
			if (i < brandIds.size() - 1)
				result.append(",");
		}
		return result.toString();
	}

	/** Check whether string is null or blank after trimming */
	public static boolean isBlank(String value) {
		return value == null ? true : (value.trim().length() == 0);
	}
	
	/** Convert byte array to hexadecimal string */
	public static String toHex(byte[] value) {
		return toHexBuffer(value).toString();
	}
	
	/** Convert byte array to hexadecimal string for display, appending characters when printable */
	public static String toDisplayHex(byte[] value)
	{
		StringBuffer result = toHexBuffer(value);
		String ascii = new String(value);
		// The text is appended only when every character is a tab or printable ASCII, with an
		// optional single trailing NUL. For example, {0x41, 0x42} gives "4142 (AB)". Decoding uses
		// the platform default charset.
		if (ascii.matches("[\\t -~]*\\x00?"))
			result.append(" (").append(ascii).append(")");
		return result.toString();
	}
		
	/** Convert hexadecimal byte-pairs into byte array */ 
	public static byte[] fromHex(String source)
	{
        byte[] binary = new byte[source.length() / 2];
        int i = 0;
        while (i < source.length())
        {
        	try
        	{
	        	// On an odd-length input the last pair runs past the end and throws, so any odd
	        	// length or non-hex pair returns null. For example, "0aff" gives {0x0a, 0xff} and
	        	// "abc" gives null.
	        	String code = source.substring(i, i + 2);
	        	int value = Integer.parseInt(code, 16);
	        	binary[i / 2] = (byte)value;
	        	i += 2;
        	}
        	catch (Exception e) {	// NumberFormatException, Range, etc.
        		// if there's an odd pair, the end is most likely incomplete
        		return null;
        	}
        }
        return binary;
	}
	
	/** Parse byte array from hex or default string */
	public static byte[] parseBytes(String encoded)
	{
		byte[] bytes;
		// Only "0x" followed by hex digits is decoded as hex, so "0xABC" yields null through
		// fromHex. Anything else becomes raw bytes in the platform default charset.
		if (encoded.matches("(?i:0x[0-9a-f]+)"))	// case-insensitive
			bytes = fromHex(encoded.substring(2));
		else
			bytes = encoded.getBytes();
		return bytes;
	}

	/** Looks up enumeration values of a given type */
	private static class EnumLookup<T extends Enum>
	{
		/** Construct enumeration lookup for given type */
	    public EnumLookup(Class<T> enumType) {
	    	this.enumType = enumType;
	    }

	    /** Lookup enumeration value of given type from name */
	    public Enum parse(String value) {
	    	return Enum.valueOf(enumType, value);
	    }
	    
	    private Class<T> enumType;
	}

	/** Lookup enumeration value of given type from name */
	public static Enum parseEnum(Class type, String value) {
		// Enum.valueOf throws IllegalArgumentException when the name is not a constant of the
		// type.
		return new EnumLookup(type).parse(value);
	}
	
	/** Convert Enum to text name, using camel-case when no translation made */
	public static String toName(CodedValue enumValue)
	{
		// A translated description wins; camel case is only the fallback.
		String result = Messages.getOptional(enumValue.getDescriptionKey());
		if (result == null)
			result = toCamelCase(enumValue.toString());
		return result;
	}
	
	/** Convert uppercase name to camel case by separating by underscores;
	 * ensures ID is always all uppercase */
	public static String toCamelCase(String snake)
	{
		StringBuffer result = new StringBuffer();
		// For example, "SERVER_NAME" becomes "ServerName" and "HOST_ID" becomes "HostID". A
		// leading or doubled underscore yields an empty word, and substring then throws
		// StringIndexOutOfBoundsException.
		for (String word : snake.split("_"))
		{
			if (word.equals("ID"))
				result.append(word);
			else
			{
				result.append(word.substring(0, 1));
				if (word.length() > 1)
					result.append(word.substring(1).toLowerCase());
			}
		}
		return result.toString();
	}
	
	/** Convert byte array to hexadecimal string buffer */
	private static StringBuffer toHexBuffer(byte[] value)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length; ++i)
		{
			// Masking with 0xFF keeps negative bytes to two digits, so (byte) -1 gives "ff" rather
			// than "ffffffff". Single digits are zero-padded.
			String code = Integer.toHexString(value[i] & 0xFF);
			if (code.length() == 1)
				result.append('0');
			result.append(code);
		}				
		return result;
	}

	// UUID pattern, hyphens optional
	private static Pattern uuidPattern = Pattern.compile("(?i:([0-9a-f]{8})-?([0-9a-f]{4})-?([0-9a-f]{4})-?([0-9a-f]{4})-?([0-9a-f]{12}))");

	/** Convert byte array to UUID string */
	public static String toUuid(byte[] binary)
	{
		if (binary == null)
			return null;
		// Only 16 bytes (32 hex digits) come out hyphenated; any other length is returned as plain
		// hex.
		return normalizeUuid(toHex(binary));
	}
	
	/** Format UUID in lower-case hyphenated format, or return other strings unchanged */
	public static String normalizeUuid(String macUuid)
	{
		if (macUuid == null)
			return null;
		String result = macUuid;
		Matcher m = uuidPattern.matcher(macUuid);
		// This requires exactly 32 hex digits, with each hyphen optional. The output is lower-case
		// 8-4-4-4-12.
		if (m.matches())
			result = m.group(1).toLowerCase() + '-'
				+ m.group(2).toLowerCase() + '-'
				+ m.group(3).toLowerCase() + '-'
				+ m.group(4).toLowerCase() + '-'
				+ m.group(5).toLowerCase();
		return result;
	}

	/** Parse UUID (optionally hyphenated) into byte array */
	public static byte[] parseUuid(String uuid) throws LicenseException
	{
		if (uuid == null)
			return null;
		String normal = uuid.replace("-", "");
		// Hyphens are removed wherever they occur. Any even length of at least 2 is accepted, not
		// only 32.
		if (!normal.matches("[\\dA-Fa-f]*"))
			throw new LicenseException("flxErr.uuidNotHex", uuid);
		if (normal.length() < 2 || normal.length() % 2 != 0)
			throw new LicenseException("flxErr.uuidBadLength", uuid);
		return fromHex(normal);
	}

	/** Parse a duration such as "2h" into seconds; errorSubject names the value in error messages. */
	public static Integer parseDuration(String length, String errorSubject) throws LicenseException {
		return new Duration(length, errorSubject).toSeconds();
	}
	
	/** Format duration in presentation format. */
	public static String formatDuration(Integer duration) {
		return new Duration(duration).toString();
	}

	/** Format duration in shortened form. */
	public static String formatDurationShort(Integer duration) {
		return new Duration(duration).describe();
	}
	
	/** Encode string for URL, i.e., "foo bar" => "foo+bar". */
	public static String urlEncode(String value) {
		try {
			// If encoding fails, the input is returned unchanged.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always supported
		}
		return value;
	}

	/** Decode URL-encoded string, i.e., "foo+bar" => "foo bar". */
	public static String urlDecode(String value) {
		try {
			value = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always supported
		}
		return value;
	}

	/** Case-insensitive pattern for HTTP and HTTPS URLs. */
	private static Pattern httpUrlPattern = Pattern.compile("^https?://.*", Pattern.CASE_INSENSITIVE);
	
	/** Check if URL string is an HTTP or HTTPS URL. */
	public static boolean isHttpUrl(String value)
	{
		if (value == null)
			return false;
		else
			return httpUrlPattern.matcher(value).matches();
	}
	
	/**
	 * Units are listed from largest to smallest, and the LinkedHashMap keeps that order. A week is
	 * 60 * 60 * 24 * 7 = 604800 seconds.
	 */
	private static Map<String, Integer> unitSeconds = new LinkedHashMap<String, Integer>();
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
	private static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
	private static final int SECONDS_PER_WEEK = SECONDS_PER_DAY * 7;
	
	static
	{
		unitSeconds.put("w", SECONDS_PER_WEEK);
		unitSeconds.put("d", SECONDS_PER_DAY);
		unitSeconds.put("h", SECONDS_PER_HOUR);
		unitSeconds.put("m", SECONDS_PER_MINUTE);
		unitSeconds.put("s", 1);
	}
}
