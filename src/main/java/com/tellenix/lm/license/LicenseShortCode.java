package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Short-code carrying a signature, an optional expiration date
 * and an optional number of copies.
 */
public class LicenseShortCode extends ShortCode
{
	/** Get signature bytes. */
	public byte[] getSignature() {
		return signature;
	}
	/** Set signature bytes. */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/** Get license expiration date string, or "permanent" or null for none. */
	public String getDate() {
		return date;
	}
	/** Set license expiration date, formatted as D-MMM-YYYY, or "permanent" or null for none. */
	public void setDate(String date) {
		this.date = date;
		// A null date clears the flag, so no expiry field is written.
		this.hasDate = (date != null);
	}
	
	/** Get number of copies, or 1 by default. */
	public int getCopies() {
		return copies;
	}
	/** Set number of copies, which must not be negative. */
	public void setCopies(int copies) {
		this.copies = copies;
		// One copy is the default and is left out of the stream; any other count sets the flag and
		// is written.
		this.hasCopies = copies != 1;
	}

    /** Read body fields from input stream. */
	@Override
	protected void readBody() throws LicenseException, IOException {
		// The order must match writeBody exactly, since each field's presence depends on the flags
		// read first.
		readFlags();
		readSignature();
		readValue();
		readBytes();
		readExpiry();
		readCopies();
	}

    /** Write body fields to output stream. */
	@Override
	protected void writeBody() throws LicenseException, IOException {
		if (copies < 0)
			throw new LicenseException("flxErr.shortCodeInvalidCopies", copies);
		if (signature == null || signature.length == 0)
			throw new LicenseException("flxErr.shortCodeMissingSignature");
		writeFlags();
		writeSignature();
		writeValue();
		writeBytes();
		writeExpiry();
		writeCopies();
	}
	
	private void readFlags() throws LicenseException, IOException
	{
		int flags = reader.readByte();
		// The flag bits are 0x08 copies, 0x04 value, 0x02 date and 0x01 bytes. This layout differs
		// from the one in HostIdShortCode.
		hasCopies = (flags & 0x08) != 0;
		hasValue = (flags & 0x04) != 0;
		hasDate = (flags & 0x02) != 0;
		hasBytes = (flags & 0x01) != 0;
	}
	
	private void writeFlags() throws IOException
	{
		int flags = (hasCopies ? 0x08 : 0)
				| (hasValue ? 0x04 : 0)
				| (hasDate ? 0x02 : 0)
				| (hasBytes ? 0x01 : 0);
		writer.writeByte(flags);
	}

	private void readSignature() throws IOException, LicenseException
	{
		int size = reader.readByte();
		// A size below 0x80 takes one byte. A larger size sets the top bit and spreads over two
		// bytes, high byte first. For example, 300 is 0x81 0x2C, read back as (0x01 << 8) | 0x2C.
		// The two-byte form carries sizes up to 0x7FFF.
		if (size > 0x7F)
			size = (size & 0x7F) << 8 | reader.readByte();
		signature = reader.readBytes(size);
	}

    private void writeSignature() throws IOException
	{
		int size = signature.length;
		if (size < 0x80)
			writer.writeByte(size);
		else
			writer.writeShort(0x8000 | size);
		writer.writeBytes(signature);
	}

    /** Expiry is stored as a day count from the start of 2012, 0 meaning permanent. */
    private void readExpiry() throws IOException, LicenseException
	{
		if (hasDate)
		{
			int days = reader.readShort();
			if (days == 0)
				setDate("permanent");
			else
			{
				// Day count N means N days after 1 January 2012, so 1 reads back as 2-jan-2012 and
				// 397 as 1-feb-2013.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, 2012);
				calendar.set(Calendar.DAY_OF_YEAR, 1);
				calendar.add(Calendar.DAY_OF_YEAR, days);
				
				int d = calendar.get(Calendar.DATE);
				int m = calendar.get(Calendar.MONTH);
				int y = calendar.get(Calendar.YEAR);
				// The result uses a lower-case month with no day padding, for example
				// "1-feb-2013".
				setDate(d + "-" + MONTHS[m] + "-" + y);
			}
		}
	}
    
    private void writeExpiry() throws IOException, LicenseException
	{
		if (hasDate)
		{
			try
			{
				Date date = DateUtils.parseDate(this.date, false);
				// A null parse result is written as 0, which reads back as "permanent".
				if (date == null)
					writer.writeShort(0);
				else
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int dayCount = -1;
					// This sums the day-of-year for each year back to 2012, starting from -1. For
					// 1-feb-2013 that is -1 + 32 + 366 = 397.
					while (calendar.get(Calendar.YEAR) >= 2012)
					{
						int julianDay = calendar.get(Calendar.DAY_OF_YEAR);
						dayCount += julianDay;
						calendar.add(Calendar.DAY_OF_YEAR, -julianDay);
					}
					// Zero is reserved for permanent and the count must fit in 16 bits, so dates
					// run from 2-jan-2012 onward.
					if (dayCount < 1 || dayCount > 0xFFFF)
						throw new LicenseException("flxErr.shortCodeDateOutOfRance", this.date);
					writer.writeShort(dayCount);
				}
			}
			catch (ParseException e)
			{
				throw new LicenseException(e, "flxErr.shortCodeBadDate", this.date);
			}
		}
	}

	private void readCopies() throws IOException, LicenseException {
		if (hasCopies)
		{
			copies = readLength();
		}
	}

	private void writeCopies() throws IOException {
		if (hasCopies)
		{
			writeLength(copies);
		}
	}

	private static String MONTHS[] = {
		"jan", "feb", "mar", "apr", "may", "jun", "jul",
		"aug", "sep", "oct", "nov", "dec"
	};
	
	private byte[] signature;
	private int copies = 1;
	private boolean hasCopies;
	private String date;
	private boolean hasDate;
}
