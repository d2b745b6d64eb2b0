/*
 * Encodes and decodes a short-code body holding a host ID and its HostIdType encoding. Reads and
 * writes follow one fixed order: a header byte with version and presence flags, the encoding ID as
 * a length field, the UTF-8 host ID, then the base class's optional value and bytes.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.LicenseException;

import java.io.IOException;

/**
 * Short-code carrying a host ID string and its encoding type.
 */
public class HostIdShortCode extends ShortCode
{
	public HostIdType getEncoding() {
		return encoding;
	}
	public void setEncoding(HostIdType encoding) {
		this.encoding = encoding;
	}
	
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	@Override
	protected void readBody() throws LicenseException, IOException {
		// The step order must match writeBody exactly, because the header sets hasValue and
		// hasBytes before readValue and readBytes run.
		readHeader();
		readPayload();
		readValue();
		readBytes();
	}

	@Override
	protected void writeBody() throws LicenseException, IOException {
		if (hostId == null || hostId.length() == 0)
			throw new LicenseException("flxErr.shortCodeMissingHostId");
		writeHeader();
		writePayload();
		writeValue();
		writeBytes();
	}
	
	private void readHeader() throws LicenseException, IOException
	{
		int flags = reader.readByte();
		// Bits 4 to 6 hold the version: flags 0x02 gives version 0 with hasValue set, while 0x12
		// gives version 1 and is rejected.
		int version = (flags >> 4) & 7;
		if (version != VERSION)
			throw new LicenseException("flxErr.shortCodeBadVersion", version);

		hasValue = (flags & 0x02) != 0;
		hasBytes = (flags & 0x01) != 0;
	}
	
	private void writeHeader() throws IOException
	{
		writer.writeByte(VERSION << 4
			| (hasValue ? 0x02 : 0) | (hasBytes ? 0x01 : 0));
	}
	
	private void readPayload() throws IOException, LicenseException
	{
		setEncoding(HostIdType.fromId(readLength()));
		setHostId(reader.readNullTerminated("UTF-8"));
	}

	private void writePayload() throws IOException
	{
		writeLength(encoding.toInt());
		writer.writeString(hostId, "UTF-8");
	}
	
	private HostIdType encoding = HostIdType.STRING;
	private String hostId;
	
	/** Version of short-code that this software can read/write. */
	private static final int VERSION = 0;
}
