/*
 * Reads, writes, prints, compares and signs license messages in a length-prefixed binary property
 * format. A LicenseMessage holds a list of PropertyMap records. On the wire each record is a
 * 12-byte header (total length, format version, checksum, unused word) followed by entries of
 * 4-byte length, 2-byte id, 1-byte type and a value, where STRUCT values hold further entries.
 * readMessage and readRecords build Property subclasses and append each record to the shared list,
 * while writeTo passes each record twice through a ChecksumSink, first to compute the checksum and
 * then to emit it. Signing and verification feed a canonical form of a record (sorted by id,
 * without lengths or SIGNATURE entries) into a Signer through SigningSink, while FormatOptions
 * drives text output and DiffReport collects what matches finds.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.ErrorFormatter;
import com.tellenix.lm.TellenixTypes;
import com.tellenix.lm.LicenseException;
import com.tellenix.lm.messages.Messages;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Binary reader/writer for license message records. */
public class LicenseMessage
    implements TellenixTypes
{
    // -----------------------------------------------------------------------
    // Reading, writing, & lists of records.
    // -----------------------------------------------------------------------

    // The header length is the 4-byte total size, the 2-byte format version,
    // the 2-byte checksum, and 4 unused bytes.
    public static final int HEADER_LENGTH = 12;

    /** The only supported version of binary properties. */
    public static final int FORMAT_VERSION = 0;

    /**
     * Message type that every record read afterwards must carry. addMessage sets it and
     * validateType checks it, and null means any type is accepted. It stays set for all later
     * reads on the same object, including readAll, which clears the records but not this field.
     */
    protected PropMessageType expectedType = null;

    /**
     * Reads the next record from the supplied input stream.
     *
     * @param input  A stream containing one or more stored records
     * @return  A Properties record, or null if the stream is empty
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public PropertyMap readMessage(InputStream input, String encoding) throws LicenseMessageException {
        // Any IOException raised by the stream at any step below is turned into a
        // LicenseMessageException that carries the I/O message as its argument.
        try {
            // The tap feeds each byte read through a fresh Fletcher-style counter, so the sum
            // compared below starts at this record's first header byte and covers nothing from
            // earlier records.
            TappedInputStream data = new TappedInputStream(input, new FletcherChecksum());

            int totalLength;
            try {
                totalLength = data.readInt();
            }
            catch (NotEnoughInputException ex) {
                // Running out of input before any byte of the length is a clean end of stream, so
                // null is returned, and readAll relies on this to stop. One to three bytes means a
                // cut-off record and is an error.
                if (ex.getBytesRead() >= 1)
                    throw new LicenseMessageException(ex.getKey());
                else
                    return null;
            }
            catch (LicenseException ex) {
                // Other read failures keep only their message key; any arguments of the original
                // exception are dropped.
                throw new LicenseMessageException(ex.getKey());
            }

            int format, checksum;
            try {
                format = data.readShort();
                checksum = data.readShort();
                // The unused header word is read and discarded so the stream sits at the first
                // property entry.
                data.readInt();
            }
            catch (LicenseException ex) {
                throw new LicenseMessageException(ex.getKey());
            }

            // Only format version 0 is accepted; the offending version is passed as the message
            // argument.
            if (format != FORMAT_VERSION)
                throw new LicenseMessageException("flxErr.binary.badVersion", format);

            // The smallest record the reader accepts is a header plus one empty entry: 12 + 7 = 19
            // bytes. Anything shorter is rejected before the body is touched.
            if (totalLength < HEADER_LENGTH + Property.HEADER_BYTES)
                throw new LicenseMessageException(
                    "flxErr.binary.impossiblySmall", totalLength, data.remaining());

            // The record is appended to records before its fields are parsed, so it is already in
            // the list if parsing throws later.
            PropertyMap properties = addEmptyMessage();

            // Only the bytes after the 12-byte header are handed on. For totalLength 30 that
            // leaves 18 bytes, enough for an INT entry (11) and an empty entry (7).
            readRecords(
                properties, data, totalLength - HEADER_LENGTH, encoding);

            // The checksum is checked only after the whole body has been consumed, so it covers
            // every byte of the record. The counter leaves out the values of the two checksum
            // bytes themselves.
            if (checksum != data.getByteCount())
                throw new LicenseMessageException(
                    "flxErr.binary.badChecksum", checksum, data.getByteCount());

            // The type check runs after the checksum, so a corrupt record reports the checksum
            // error rather than a wrong type.
            validateType(properties);

            // The subclass hook runs last, on a record that has passed the length, checksum and
            // type checks.
            onMessageRead(properties);

            return properties;
        }
        catch (IOException e) {
            throw new LicenseMessageException(
                e, "flxErr.binary.readingMessage", e.getLocalizedMessage());
        }
    }

    /**
     * Reads the next record from the supplied input stream.
     *
     * @param input  A stream containing one or more stored records
     * @return  A Properties record, or null if the stream is empty
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public PropertyMap readMessage(InputStream input) throws LicenseMessageException {
        // Uses the UTF-8 default for string values.
        return readMessage(input, LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Reads all records from <code>input</code>, replacing the
     * current record collection.
     *
     * @param input  A stream containing one or more stored records
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readAll(InputStream input) throws LicenseMessageException {
        readAll(input, LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Reads all records from <code>input</code>, replacing the
     * current record collection.
     *
     * @param    input  A stream containing one or more stored records
     * @param    encoding a String containing the name of the character encoding
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readAll(InputStream input, String encoding) throws LicenseMessageException {
        // Clearing first makes this a replacement rather than an append; each readMessage call
        // below appends one record.
        records.clear();
        // One buffered stream serves all iterations, so bytes buffered while reading one record
        // stay available for the next. Each readMessage call wraps it in its own tapped stream.
        java.io.BufferedInputStream reader = new java.io.BufferedInputStream(input);
        PropertyMap message;
        // Loops until readMessage returns null at a clean end of input. A truncated or corrupt
        // record throws instead and leaves the records read so far in place, including the partly
        // filled one.
        do {
            message = readMessage(reader, encoding);
        } while (message != null);
    }

    /**
     * Reads all records from <code>dataBuffer</code>, replacing the
     * current record collection.
     *
     * @param    dataBuffer the byte array
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readAll(byte[] dataBuffer) throws LicenseMessageException {
        readAll(dataBuffer, LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Reads all records from <code>dataBuffer</code>, replacing the
     * current record collection.
     *
     * @param    dataBuffer the byte array
     * @param    encoding a String containing the name of the character encoding
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readAll(byte[] dataBuffer, String encoding) throws LicenseMessageException {
        // Wraps the array in a stream and reads it the same way as any other input.
        readAll(new ByteArrayInputStream(dataBuffer), encoding);
    }

    /**
     * Reads the next record from the supplied input stream.
     *
     * @param input  A stream containing one or more stored records
     * @return  A Properties record, or null if the stream is empty
     * @throws IOException    If the data cannot be read
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     */
    public PropertyMap readMessage2(InputStream input, String encoding) throws LicenseMessageException, IOException {
        // The variants ending in 2 delegate unchanged and differ only in their throws clause;
        // readMessage already wraps I/O failures into LicenseMessageException.
        return readMessage(input, encoding);
    }

    /**
     * Reads the next record from the supplied input stream.
     *
     * @param input  A stream containing one or more stored records
     * @return  A Properties record, or null if the stream is empty
     * @throws IOException    If the data cannot be read
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     */
    public PropertyMap readMessage2(InputStream input) throws IOException, LicenseMessageException {
        return readMessage(input);
    }

    /**
     * Reads all records from <code>input</code>, replacing the
     * current record collection.
     *
     * @param input  A stream containing one or more stored records
     * @throws IOException    If the data cannot be read
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     */
    public void readAll2(InputStream input, String encoding) throws IOException, LicenseMessageException {
        readAll(input, encoding);
    }

    /**
     * Reads all records from <code>input</code>, replacing the
     * current record collection.
     *
     * @param input  A stream containing one or more stored records
     * @throws IOException    If the data cannot be read
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     */
    public void readAll2(InputStream input) throws IOException, LicenseMessageException {
        readAll(input);
    }

    /**
     * Reads all records from <code>dataBuffer</code>, replacing the
     * current record collection.
     *
     * @param    dataBuffer the byte array
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     * @throws IOException
     */
    public void readAll2(byte[] dataBuffer) throws IOException, LicenseMessageException {
        readAll(dataBuffer);
    }

    /**
     * Reads all records from <code>dataBuffer</code>, replacing the
     * current record collection.
     *
     * @param    dataBuffer the byte array
     * @param    encoding a String containing the name of the character encoding
     * @throws LicenseMessageException  If the data is corrupt, or truncated
     * @throws IOException
     */
    public void readAll2(byte[] dataBuffer, String encoding) throws IOException, LicenseMessageException {
        readAll(dataBuffer, encoding);
    }

    /** Allows subclasses to access messages after they've been read. */
    protected void onMessageRead(PropertyMap message) {
    }

    /** Adds a new <code>Properties</code> record to the top level. */
    public PropertyMap addMessage(PropMessageType kind) {
        // Besides creating a record stamped with kind, this sets expectedType, so every message
        // read later by this object must carry the same type.
        PropertyMap record = new PropertyMap();
        expectedType = kind;
        record.setMessageType(kind);
        return addRecord(record);
    }

    /**
     * Appends a record with no properties; the readers use it as the target for the parsed fields.
     */
    public PropertyMap addEmptyMessage() {
        return addRecord(new PropertyMap());
    }

    protected void clearRecords() {
        records.clear();
    }

    public int recordCount() {
        return records.size();
    }

    public PropertyMap getRecord(int index) {
        return records.get(index);
    }

    /**
     * True only when exactly one record exists and it carries the given MESSAGE_TYPE. An empty or
     * multi-record message is never of a type.
     */
    public boolean isOfType(PropMessageType kind) {
        if (recordCount() != 1) return false;
        return getRecord(0).isMessageType(kind);
    }

    /**
     * Appends an existing map as is, sharing it rather than copying it; PropertyMap.toBytes uses
     * this to serialise itself.
     */
    protected void insertRecord(PropertyMap record) {
        addRecord(record);
    }

    private PropertyMap addRecord(PropertyMap properties) {
        records.add(properties);
        return properties;
    }

    protected void removeRecord(PropertyMap record) {
        // ArrayList.remove uses equals, which on PropertyMap is a full property comparison. The
        // first equal record is therefore removed even if it is a different object.
        records.remove(record);
    }

    protected void validateType(PropertyMap record) throws LicenseMessageException {
        // Passes when no type is expected. Otherwise a record lacking MESSAGE_TYPE, or holding
        // another value, fails, and the message names both the expected and the found type.
        if ((expectedType != null) && !record.isMessageType(expectedType))
            throw new LicenseMessageException("flxErr.binary.badType",
                                              Codecs.toName(expectedType),
                                              Codecs.toName(record.getMessageType()));
    }

    // -----------------------------------------------------------------------
    // Writing.
    // -----------------------------------------------------------------------

    /**
     * Writes all records to the specified output stream.
     *
     * @param    output  The stream to write records to
     */
    public void writeTo(OutputStream output) throws IOException, SignerException {
        // Uses the UTF-8 default for string values.
        writeTo(output, LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Writes all records to the specified output stream.
     *
     * @param    output  The stream to write records to
     * @param    encoding a String containing the name of the character encoding
     */
    public void writeTo(OutputStream output, String encoding) throws IOException, SignerException {
        // The subclass hook runs before any byte is written, so changes it makes to the records
        // appear in the output; it may abort the write with SignerException.
        beforeWrite();
        for (PropertyMap record : records) {
            // Each record gets its own sink. The first pass runs in checksum mode and writes
            // nothing to output. The call to checksum() switches the sink to pass-through, and the
            // second pass writes the bytes together with the computed sum.
            ChecksumSink checksum = new ChecksumSink(output);
            // Writing 0 as a placeholder works because the counter skips the values of the two
            // checksum bytes, so both passes produce the same sum.
            writeRecord(checksum, record, 0, encoding);
            writeRecord(checksum, record, checksum.checksum(), encoding);
        }
    }

    /**
     * Writes all records and closes the specified output stream.
     *
     * @param output    Stream to write records to
     */
    public void writeAndClose(OutputStream output) throws LicenseException {
        writeAndClose(output, LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Writes all records and closes the specified output stream.
     *
     * @param output    Stream to write records to
     * @param    encoding a String containing the name of the character encoding
     */
    public void writeAndClose(OutputStream output, String encoding) throws LicenseException {
        // try-with-resources on the existing stream closes it whether writing succeeds or throws.
        try (output) {
            writeTo(output, encoding);
        }
        catch (IOException ex) {
            // An IOException becomes a LicenseException with a formatted message. SignerException
            // is declared by writeTo and passes through unchanged.
            throw new LicenseException(ex, "flxErr.binary.writingMessage", ErrorFormatter.format(ex));
        }
    }

    /** @return    The records as bytes */
    public byte[] toBytes() throws SignerException {
        return toBytes(LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * @param    encoding a String containing the name of the character encoding
     * @return    The records as bytes
     */
    public byte[] toBytes(String encoding) throws SignerException {
        // Writes into memory, so an IOException here can come only from the writing code itself,
        // and it is reported as a SignerException.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            writeTo(output, encoding);
        }
        catch (IOException ex) {
            throw new SignerException(ex, "flxErr.signer.internal", ex.getLocalizedMessage());
        }
        return output.toByteArray();
    }

    /**
     * @return    The records as bytes
     * @throws IOException
     */
    public byte[] toBytes2() throws IOException, SignerException {
        return toBytes();
    }

    /**
     * @param    encoding a String containing the name of the character encoding
     * @return    The records as bytes
     * @throws IOException
     */
    public byte[] toBytes2(String encoding) throws IOException, SignerException {
        return toBytes(encoding);
    }

    protected void beforeWrite() throws SignerException {
    }

    /**
     * Emits the 12-byte header and then the entries in insertion order. The size is computed with
     * the same encoding as the write, so the length field matches the bytes that follow. A record
     * with one INT entry gives 12 + 11 = 23.
     */
    private void writeRecord(DataWriter output, PropertyMap record,
                             int checksum, String encoding) throws IOException {
        output.writeInt(record.encodedSize(encoding));
        output.writeShort(FORMAT_VERSION);
        output.writeShort(checksum);
        output.writeInt(-1); // Unused. Presently always 0xffffffff
        record.writeFields(output, encoding);
    }

    public int encodedSize() {
        return encodedSize(DEFAULT_ENCODING);
    }

    /**
     * Sum of each record's full size, including its 12-byte header; zero when there are no
     * records.
     */
    public int encodedSize(String encoding) {
        int total = 0;
        for (PropertyMap record : records)
            total += record.encodedSize(encoding);
        return total;
    }

    // -----------------------------------------------------------------------
    // Formatting and printing.
    // -----------------------------------------------------------------------

    @Override
    public String toString() {
        // Pretty style, with the default skipped properties left out.
        return format(Style.PRETTY);
    }

    public String format(Style style) {
        return format(new FormatOptions(style));
    }

    /**
     * Prints into memory as UTF-8 and decodes with the same charset, so non-ASCII labels survive.
     * The fallback uses the platform default charset for both steps.
     */
    public String format(FormatOptions options) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
        	print(new PrintStream(output, false, "UTF-8"), options);
        	return output.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
        	print(new PrintStream(output), options);
        	return output.toString();
        }
    }

    public void print(PrintStream output) {
        print(output, Style.PRETTY);
    }

    public void print(PrintStream output, Style style) {
        print(output, new FormatOptions(style));
    }

    /**
     * The flag suppresses the separator before the first record, so separators appear only between
     * records. Each separator is 32 dashes followed by the options' newline text, which is empty
     * by default.
     */
    public void print(PrintStream output, FormatOptions options) {
        boolean skipBreak = true;
        for (PropertyMap record : records) {
            if (skipBreak)
                skipBreak = false;
            else
                output.println("----------------" +
                               "----------------" + options.getNewline());
            record.print(output, "", options);
        }
    }

    // -----------------------------------------------------------------------
    // Reading internals.
    // -----------------------------------------------------------------------

    private void readRecords(PropertyMap record, TappedInputStream input,
                             int totalLength, String encoding)
        throws IOException, LicenseMessageException {
        // bytesRead counts whole entries, headers included, against the byte budget of this level;
        // nested structs get their own budget through recursion.
        int bytesRead = 0;
        try {
            while (bytesRead < totalLength) {
                // An entry's length includes its own 7-byte header, so dataLen is the value size:
                // an INT entry has length 11 and dataLen 4.
                int length = input.readInt();
                int dataLen = length - Property.HEADER_BYTES;

                // A length below 7 can't even cover the header and would give a negative dataLen.
                if (length < Property.HEADER_BYTES)
                    throw new LicenseMessageException(
                        "flxErr.binary.impossiblySmall",
                        length, input.remaining());

                // An entry may not run past the end of its enclosing record or struct. With a
                // budget of 18 and 11 bytes used, an entry longer than 7 fails here.
                if (length > totalLength - bytesRead)
                    throw new LicenseMessageException(
                        "flxErr.binary.propertyOverflow",
                        length, input.remaining());

                int idCode = input.readShort();
                // Unknown ids become UNDEFINED, but the raw code is restored below, so the entry
                // keeps its number for writing and for comparison.
                PropName id = PropName.fromId(idCode);
                if (id == null) id = PropName.UNDEFINED;

                int typeCode = input.readByte();
                PropType type = PropType.fromId(typeCode);
                // Unknown type codes are read as opaque bytes of length dataLen, so data of
                // unknown types is kept rather than rejected.
                if (type == null) type = PropType.BINARY;

                Property prop;
                switch (type) {
                    case INT: {
                        // INT reads exactly four bytes, whatever dataLen says.
                        prop = new IntProperty(id, input.readInt());
                    } break;
                    case STRING: {
                        prop = new StringProperty(id, input.readString(dataLen, encoding));
                    } break;
                    case STRUCT: {
                        PropertyMap subRecord = new PropertyMap();
                        prop = new StructProperty(id, subRecord);
                        // The struct's own entries must fill exactly dataLen bytes; the recursive
                        // call enforces this with the same checks.
                        readRecords(subRecord, input, dataLen, encoding);
                    } break;
                    case NONE: {
                        prop = new EmptyProperty(id);
                    } break;
                    default: {
                        prop = new BinaryProperty(id, input.readBytes(dataLen));
                    } break;
                }

                // Raw wire codes replace the ones the constructors derived from the enums. Unknown
                // ids and types are thus written back with their original numbers, and
                // reportUnsupported can flag them.
                prop.typeCode = typeCode;
                prop.idCode = idCode;
                record.addProperty(prop);
                bytesRead += length;
            }
        }
        catch (LicenseMessageException ex) {
            // This method's own exceptions pass through with their arguments intact. Other
            // LicenseExceptions from the stream, such as running short of bytes, keep only their
            // key.
            throw ex;
        }
        catch (LicenseException ex) {
            throw new LicenseMessageException(ex.getKey());
        }
    }

    // -----------------------------------------------------------------------
    // Verification utilities.
    // -----------------------------------------------------------------------

    public boolean hasSignatureFrom(PropSigSource source) {
        // True when any record, at any depth of nested structs, holds a signature from source.
        for (PropertyMap record : records) {
            if (hasSignatureFrom(record, source))
                return true;
        }
        return false;
    }

    /**
     * Depth-first: the record's own SIGNATURE structs first, then every struct-valued entry
     * recursively. Scalar entries return null from getStruct and are skipped.
     */
    private boolean hasSignatureFrom(PropertyMap record, PropSigSource source) {
        if (record.hasSignatureFrom(source))
            return true;

        for (ArrayList<Property> propertyList : record.getAllLists()) {
            for (Property property : propertyList) {
                PropertyMap subRecord = property.getStruct();
                if ((subRecord != null) && hasSignatureFrom(subRecord, source))
                    return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasSignatureFrom, this checks only the top-level records, not nested structs.
     */
    public boolean hasSignature() {
        for (PropertyMap record : records) {
            if (record.hasSignature())
                return true;
        }
        return false;
    }

    public boolean verifyRecords(Signer signer) throws SignerException {
        return verifyRecords(signer, PropSigSource.BACK_OFFICE);
    }

    /**
     * Every top-level record must carry a valid signature from source. The first failure returns
     * false, and an empty message returns true.
     */
    public boolean verifyRecords(Signer signer, PropSigSource source) throws SignerException {
        for (PropertyMap record : records) {
            if (!record.verifyOwnSignature(signer, source))
                return false;
        }
        return true;
    }

    public boolean verifyRecordsDeep(Signer signer) throws SignerException {
        return verifyRecordsDeep(signer, PropSigSource.BACK_OFFICE);
    }

    /**
     * Uses verifyAll, so unsigned records and structs pass, while any signature that is present
     * must verify.
     */
    public boolean verifyRecordsDeep(Signer signer, PropSigSource source) throws SignerException {
        for (PropertyMap record : records) {
            if (!record.verifyAll(signer, source))
                return false;
        }
        return true;
    }

    public boolean verifyRecordsFor(Signer signer,
                                    PropSigSource source,
                                    PropName id) throws LicenseException {
        // Top-level records are walked with a null parent id, so only structs held directly under
        // a property named id have their own signature checked. The top-level record itself is
        // checked only when id is null.
        for (PropertyMap record : records)
            if (!verifyRecordsFor(record, null, signer, source, id))
                return false;
        return true;
    }

    private boolean verifyRecordsFor(PropertyMap record, PropName parentId,
                                     Signer signer, PropSigSource source,
                                     PropName id) throws LicenseException {
        // Enum identity comparison. When it matches, a struct without a valid signature fails the
        // whole walk.
        if ((parentId == id) && !record.verifyOwnSignature(signer, source))
            return false;

        for (ArrayList<Property> propertyList : record.getAllLists()) {
            for (Property property : propertyList) {
                PropertyMap subRecord = property.getStruct();
                if (subRecord != null &&
                    !verifyRecordsFor(subRecord, property.getId(),
                                      signer, source, id))
                    return false;
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Debugging tools.
    // -----------------------------------------------------------------------

    @Override
    public boolean equals(Object object) {
        // Equality is a silent comparison with nothing excluded, so it stops at the first
        // difference.
        return object instanceof LicenseMessage && matches((LicenseMessage) object, null);
    }

    public boolean matches(LicenseMessage rhs, Set<PropName> excluded) {
        return matches(rhs, excluded, null);
    }

    public boolean matches(LicenseMessage rhs, Set<PropName> excluded, PrintWriter output) {
        return matches(rhs, excluded, null, output);
    }

    /**
     * Records are compared pairwise by position. With a null output the report is disabled and the
     * loop stops at the first mismatch; with an output it keeps going so every difference is
     * reported.
     */
    public boolean matches(LicenseMessage rhs,
                            Set<PropName> excluded, Set<Integer> excludedIds,
                            PrintWriter output) {
        DiffReport report = new DiffReport(output);

        if (recordCount() != rhs.recordCount()) {
            report.writeLine("Compared items have different number of records.");
            report.flush();
            return false;
        }

        // Numeric ids and named ids are merged into one set of codes. The set stays null when
        // neither is given, which makes PropertyMap compare every key.
        Set<Integer> mergedSkipped = null;
        if (excludedIds != null)
            mergedSkipped = new HashSet<Integer>(excludedIds);

        if (excluded != null) {
            if (mergedSkipped == null)
                mergedSkipped = new HashSet<Integer>();

            for (PropName id : excluded)
                mergedSkipped.add(id.toInt());
        }

        boolean matched = true;
        for (int i = 0; i < recordCount(); ++i) {
            if (!getRecord(i).matches(rhs.getRecord(i), mergedSkipped, report)) {
                matched = false;
                if (!report.isEnabled())
                    break;
            }
        }
        report.flush();
        return matched;
    }

    /**
     * Reports entries whose raw type code is none of the five known types, recursing through
     * structs; without an output it stops at the first one found.
     */
    public boolean hasUnsupportedTypes(PrintWriter output) {
        DiffReport report = new DiffReport(output);
        boolean hasUnsupported = false;

        for (int i = 0; i < recordCount(); ++i) {
            if (getRecord(i).reportUnsupported(report)) {
                hasUnsupported = true;
                if (!report.isEnabled())
                    break;
            }
        }
        report.flush();
        return hasUnsupported;
    }

    // -----------------------------------------------------------------------
    // Support routines for printing enumerations.
    // -----------------------------------------------------------------------

    private static String labelFor(String enumName, CodedValue value, int code,
                                   FormatOptions options) {
        // Decimal by default; only error response codes ask for hexadecimal.
        return labelFor(enumName, value, code, 10, options);
    }

    private static String labelFor(String enumName, CodedValue value, int code,
                                   int radix, FormatOptions options) {
        // With no enum constant for the code, the bare number is printed in the given radix; code
        // 255 in radix 16 gives ff.
        if (value == null)
            return Integer.toString(code, radix);

        String valueName = value.toString();
        String label = null;

        // XML and raw output use programmatic names, qualified by the enum name except for
        // property names: a status code prints as PropStatusCode.<name>, a property as just
        // <name>.
        if (options.isXml() || options.isRaw()) {
            if (enumName.equals("PropName"))
                label = valueName;
            else
                label = enumName + '.' + valueName;
        }
        else {
            // Other styles look up a display label in the messages bundle. In compact mode the
            // compact label is tried first, then the plain label, then the codec's name.
            if (options.isCompact())
                label = Messages.getOptional(enumName + "." + valueName + ".compactLabel");
            if (label == null)
                label = Messages.getOptional(enumName + "." + valueName);
            if (label == null)
                label = Codecs.toName(value);
        }

        // Labels containing a space or tab are quoted so they stay one token on the line.
        if (label.contains(" ") || label.contains("\t"))
            label = "\"" + label + "\"";

        return label;
    }

    // -----------------------------------------------------------------------
    // Reading a single message without the header checks.
    // -----------------------------------------------------------------------

    // Treats the whole remaining length as one property.
    private void readRecordsUnchecked(PropertyMap record, TappedInputStream input,
                             int totalLength, String encoding)
        throws IOException, LicenseMessageException {
        // Unlike readRecords, no per-entry length is read. The whole budget is taken as one
        // entry's length, so bytesRead reaches totalLength after the first pass and the loop body
        // runs once.
        int bytesRead = 0;
        try {
            while (bytesRead < totalLength) {
                int length = totalLength;
                int dataLen = length - Property.HEADER_BYTES;

                // A budget below 7 bytes can't hold the id and type that follow.
                if (length < Property.HEADER_BYTES)
                    throw new LicenseMessageException(
                        "flxErr.binary.impossiblySmall",
                        length, input.remaining());

                if (length > totalLength - bytesRead)
                    throw new LicenseMessageException(
                        "flxErr.binary.propertyOverflow",
                        length, input.remaining());

                // The bytes right after the leading length are taken as the entry's id and type;
                // there is no record header in between.
                int idCode = input.readShort();
                PropName id = PropName.fromId(idCode);
                if (id == null) id = PropName.UNDEFINED;

                int typeCode = input.readByte();
                PropType type = PropType.fromId(typeCode);
                if (type == null) type = PropType.BINARY;

                Property prop;
                switch (type) {
                    case INT: {
                        prop = new IntProperty(id, input.readInt());
                    } break;
                    case STRING: {
                        prop = new StringProperty(id, input.readString(dataLen, encoding));
                    } break;
                    case STRUCT: {
                        PropertyMap subRecord = new PropertyMap();
                        prop = new StructProperty(id, subRecord);
                        // Nested structs still go through the checked readRecords, so inside them
                        // each entry carries its own length.
                        readRecords(subRecord, input, dataLen, encoding);
                    } break;
                    case NONE: {
                        prop = new EmptyProperty(id);
                    } break;
                    default: {
                        prop = new BinaryProperty(id, input.readBytes(dataLen));
                    } break;
                }

                prop.typeCode = typeCode;
                prop.idCode = idCode;
                record.addProperty(prop);
                bytesRead += length;
            }
        }
        catch (LicenseMessageException ex) {
            throw ex;
        }
        catch (LicenseException ex) {
            throw new LicenseMessageException(ex.getKey());
        }
    }

    /**
     * Reads a message from the input stream without checking its format version
     * or checksum.
     *
     * @param input  A stream containing one or more stored records
     * @return  A Properties record, or null if the stream is empty
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public PropertyMap readMessageUnchecked(InputStream input, String encoding) throws LicenseMessageException {
        // Any IOException from the stream is wrapped the same way as in readMessage.
        try {
            TappedInputStream data = new TappedInputStream(input, new FletcherChecksum());

            int totalLength;
            try {
                // The leading int serves as the length of a single entry, and those four bytes
                // count toward it. No version, checksum or unused word follows; the tap is built,
                // but its sum is never compared.
                totalLength = data.readInt();
            }
            catch (NotEnoughInputException ex) {
                if (ex.getBytesRead() >= 1)
                    throw new LicenseMessageException(ex.getKey());
                else
                    return null;
            }
            catch (LicenseException ex) {
                throw new LicenseMessageException(ex.getKey());
            }

            // Appended before parsing, as in readMessage, so it stays in the list if parsing
            // fails.
            PropertyMap properties = addEmptyMessage();

            // The full length is passed unchanged because the entry's 7-byte header already counts
            // the length int that was just read.
            readRecordsUnchecked(
                properties, data, totalLength, encoding);

            // The expected-type check and the subclass hook still apply, even though the version
            // and checksum are not checked.
            validateType(properties);

            onMessageRead(properties);

            return properties;
        }
        catch (IOException e) {
            throw new LicenseMessageException(
                e, "flxErr.binary.readingMessage", e.getLocalizedMessage());
        }
    }

    /**
     * Reads one record from <code>dataBuffer</code>, appending it to
     * the record collection.
     *
     * @param    dataBuffer the byte array
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readMessageUnchecked(byte[] dataBuffer) throws LicenseMessageException {
        // The parsed record is not returned; callers reach it through getRecord after it has been
        // appended.
        readMessageUnchecked(new ByteArrayInputStream(dataBuffer),LicenseMessage.DEFAULT_ENCODING);
    }

    /**
     * Reads one record from <code>dataBuffer</code>, appending it to
     * the record collection.
     *
     * @param    dataBuffer the byte array
     * @param    encoding a String containing the name of the character encoding
     * @throws LicenseMessageException  If the data is corrupt, or truncated, or cannot be read
     */
    public void readMessageUnchecked(byte[] dataBuffer, String encoding) throws LicenseMessageException {
        readMessageUnchecked(new ByteArrayInputStream(dataBuffer), encoding);
    }

    /**
     * Top-level records in read or insertion order. readAll and clearRecords empty it, and every
     * read and add appends to it.
     */
    private ArrayList<PropertyMap> records = new ArrayList<>();

	/**
	 * Maps both the low and the high id code of each 64-bit pair to the same PropertyPair, so a
	 * lookup by either half finds its twin.
	 */
	private static Map<Integer, PropertyPair> rangePairs = new HashMap<Integer, PropertyPair>();

	static private class PropertyPair {
		/**
		 * Registers itself under both codes on construction, so creating the object is enough to
		 * enter it in rangePairs.
		 */
		public PropertyPair(PropName low, PropName high) {
			this.low = low;
			this.high = high;
			rangePairs.put(low.toInt(), this);
			rangePairs.put(high.toInt(), this);
		}

		public PropName low;
		public PropName high;
	}

	// Properties with values over 32 bits are stored as a low and a high property.
	static {
		// The pair objects are reachable only through rangePairs. For the count and overdraft
		// pairs the plain name is the low half.
		new PropertyPair(
				PropName.LAST_RESPONSE_TIME_LOW, PropName.LAST_RESPONSE_TIME_HIGH);
		new PropertyPair(
				PropName.TIMESTAMP_LOW, PropName.TIMESTAMP_HIGH);
		new PropertyPair(
				PropName.LICENSE_COUNT, PropName.LICENSE_COUNT_HIGH);
		new PropertyPair(
				PropName.LICENSE_MAX_COUNT, PropName.LICENSE_MAX_COUNT_HIGH);
		new PropertyPair(
				PropName.OVERDRAFT, PropName.OVERDRAFT_HIGH);
		new PropertyPair(
				PropName.USAGE_BASED_INFO_MSG_TIMESTAMP_LOW,
				PropName.USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH);
		new PropertyPair(
				PropName.USED_COUNT, PropName.USED_COUNT_HIGH);
	}

	/**
	 * Value that setDefaultProtocolVersion writes into PROTOCOL_VERSION.
	 */
	static private final int DEFAULT_PROTOCOL_VERSION = 6;
	static protected final String INDENT = "    ";
	/**
	 * Default wrap width for compact struct listings.
	 */
	static private final int DEFAULT_LINE_WIDTH = 80;
	static private final String EMPTY_PREFIX = "";
	static private final String EMPTY_SUFFIX = "";
	/**
	 * Default newline text, so by default println alone ends each printed line.
	 */
	static private final String EMPTY_SEPARATOR = "";
	protected static final String ENCODING = "UTF-8";
    protected static final String DEFAULT_ENCODING = "UTF-8";

	/*
	 * Properties left out of formatted output by default.
	 */
	static private Set<PropName> SKIPPED_PROPERTIES = new HashSet<PropName>();

	static {
		// The set is shared, not copied, by every Style constant and by FormatOptions defaults.
		// Adding to it through getSkipped changes the default for every later printout.
		SKIPPED_PROPERTIES.add(PropName.SIGNATURE);
		SKIPPED_PROPERTIES.add(PropName.OBFUSCATED_PUBLIC_KEY);
		SKIPPED_PROPERTIES.add(PropName.OBFUSCATED_SERVER_PUBLIC_KEY);
		SKIPPED_PROPERTIES.add(PropName.OBFUSCATED_SERVER_PRIVATE_KEY);
		SKIPPED_PROPERTIES.add(PropName.CRYPTOGRAPHIC_IDENTITY);
		SKIPPED_PROPERTIES.add(PropName.LAST_RESPONSE_TIME_HIGH);
		SKIPPED_PROPERTIES.add(PropName.UNDEFINED);
		SKIPPED_PROPERTIES.add(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY);
		SKIPPED_PROPERTIES.add(PropName.WRAPPED_SERVER_PRIVATE_KEY);
		SKIPPED_PROPERTIES.add(PropName.FNE_VERSION);
		SKIPPED_PROPERTIES.add(PropName.PROTOCOL_VERSION);
		SKIPPED_PROPERTIES.add(PropName.FEATURE);
		SKIPPED_PROPERTIES.add(PropName.INCREMENT);
		SKIPPED_PROPERTIES.add(PropName.CLIENT_PROFILE_TYPE);
		SKIPPED_PROPERTIES.add(PropName.FEATURE_ID);
	}

	/**
	 * Besides selecting the mode, each constant carries formatting defaults that
	 * FormatOptions(Style) copies. Enum constants are single instances per class loader, so the
	 * setters change those defaults for all later users of that style.
	 */
	public static enum Style {
		RAW,
		PRETTY,
		COMPACT,
		XML;

		@Deprecated
		public String getIndent() {
			return indent;
		}

		@Deprecated
		public void setIndent(String indent) {
			this.indent = indent;
		}

		@Deprecated
		public void setLineWidth(int width) {
			lineWidth = width;
		}

		@Deprecated
		public int getLineWidth() {
			return lineWidth;
		}

		@Deprecated
		public void setSkipped(Set<PropName> names) {
			skipped = names;
		}

		@Deprecated
		public Set<PropName> getSkipped() {
			return skipped;
		}

		@Deprecated
		public String getPrefix() {
			return prefix;
		}

		@Deprecated
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		@Deprecated
		public String getSuffix() {
			return suffix;
		}

		@Deprecated
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		@Deprecated
		public boolean isPlain() {
			return plain;
		}

		@Deprecated
		public void setPlain(boolean plain) {
			this.plain = plain;
		}

		/**
		 * Defaults shared by all four constants until a setter changes them; skipped points at the
		 * shared default set.
		 */
		private String indent = INDENT;
		private int lineWidth = DEFAULT_LINE_WIDTH;
		private Set<PropName> skipped = SKIPPED_PROPERTIES;
		private String prefix = "";
		private String suffix = "";
		private boolean plain = false;
	}

	/**
	 * Per-call formatting settings. The copy constructor copies every field, while the Style
	 * constructor leaves indentLength and newline at their field defaults.
	 */
	public static class FormatOptions {
		/**
		 * Same defaults as the field initialisers; skipped is assigned the shared default set
		 * again.
		 */
		public FormatOptions() {
			skipped = SKIPPED_PROPERTIES;
		}
		
		public FormatOptions(FormatOptions src) {
			raw = src.raw;
			xml = src.xml;
			compact = src.compact;
			plain = src.plain;
			indent = src.indent;
			lineWidth = src.lineWidth;
			skipped = src.skipped;
			prefix = src.prefix;
			suffix = src.suffix;
			indentLength = src.indentLength;
			newline = src.newline;
		}

		/**
		 * At most one of the three mode flags is set when built from a style; PRETTY leaves all
		 * three false.
		 */
		public FormatOptions(Style style) {
			raw = style == Style.RAW;
			xml = style == Style.XML;
			compact = style == Style.COMPACT;
			plain = style.plain;

			indent = style.indent;
			lineWidth = style.lineWidth;
			skipped = style.skipped;
			prefix = style.prefix;
			suffix = style.suffix;
		}

		public String getIndent() {
			return indent;
		}

		/**
		 * Keeps indentLength in step with the indent string; setIndentLength can override it
		 * afterwards.
		 */
		public void setIndent(String indent) {
			this.indent = indent;
			indentLength = indent.length();
		}

		public int getIndentLength() {
			return indentLength;
		}
		
		/**
		 * Displayed width of an indent string. In plain mode it is the character count. Otherwise
		 * whole indent units are counted and scaled by indentLength: an 8-character indent with a
		 * 4-character unit and indentLength 2 gives 2 × 2 = 4.
		 */
		public int widthOf(String indent) {
			if (plain)
				return indent.length();
			return (indent.length() / this.indent.length()) * indentLength;
		}

		public void setIndentLength(int length) {
			indentLength = length;
		}

		public void setLineWidth(int width) {
			lineWidth = width;
		}

		public int getLineWidth() {
			return lineWidth;
		}

		public void setSkipped(Set<PropName> names) {
			skipped = names;
		}

		public Set<PropName> getSkipped() {
			return skipped;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public String getSuffix() {
			return suffix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}
		
		/**
		 * In plain mode the prefix and suffix strings are removed before measuring, so with prefix
		 * <b> and suffix </b> the entry <b>NAME</b>=5 measures 6.
		 */
		private int visibleLength(String text) {
			if (plain) 
				return text.replace(prefix, "").replace(suffix, "").length();
			return text.length();
		}

		public String getNewline() {
			return newline;
		}

		public void setNewline(String newline) {
			this.newline = newline;
		}

		public boolean isPlain() {
			return plain;
		}

		public void setPlain(boolean plain) {
			this.plain = plain;
		}

		public boolean isCompact() {
			return compact;
		}

		public void setCompact(boolean compact) {
			this.compact = compact;
		}

		public boolean isRaw() {
			return raw;
		}

		public boolean isXml() {
			return xml;
		}

		public void setXml(boolean xml) {
			this.xml = xml;
		}

		public void setRaw(boolean raw) {
			this.raw = raw;
		}

		private String indent = INDENT;
		private int indentLength = INDENT.length();
		private int lineWidth = DEFAULT_LINE_WIDTH;
		private Set<PropName> skipped = SKIPPED_PROPERTIES;
		private String prefix = EMPTY_PREFIX;
		private String suffix = EMPTY_SUFFIX;
		/**
		 * Extra text printed just before each line end; empty by default.
		 */
		private String newline = EMPTY_SEPARATOR;
		private boolean compact = false;
		private boolean raw = false;
		private boolean xml = false;
		private boolean plain = false;
	}

    /**
     * Base of the five entry kinds. id and type are the enum views; idCode and typeCode are the
     * numbers written on the wire and may hold codes no enum knows.
     */
    public static abstract class Property {
		/**
		 * 4-byte length, 2-byte id and 1-byte type of each entry.
		 */
		public static final int HEADER_BYTES = 7;

    	/**
    	 * Codes come from the enums here; readRecords overwrites them with the raw codes read.
    	 */
    	protected Property(PropName id, PropType type) {
			this.id = id;
			this.type = type;
			this.idCode = id.toInt();
			this.typeCode = type.toInt();
		}

		public PropName getId() {
			return id;
		}

		public PropType getType() {
			return type;
		}

		public PropertyMap getStruct() {
			return null;
		}

		@Override
		public boolean equals(Object object) {
			// Compares with reporting disabled and nothing excluded.
			return object instanceof Property &&
					matchesHeader((Property) object, null, new DiffReport(null));
		}

		protected boolean matchesHeader(Property rhs, Set<Integer> excluded,
				DiffReport report) {
			// The type comparison runs before matches, and && stops on a mismatch, so subclass
			// matches can safely cast rhs to its own class.
			return id.toInt() == rhs.id.toInt() && type == rhs.type &&
					matches(rhs, excluded, report);
		}

		protected boolean matches(Property rhs, Set<Integer> excluded,
				DiffReport report) {
			return true;
		}

		/**
		 * Prints one line: indent, decorated label, value, then the options' newline text before
		 * the line end. StructProperty overrides printValue, so for a struct this prints only an
		 * opening parenthesis.
		 */
		protected void print(PrintStream output, String indent, FormatOptions options) {
			output.print(indent);
			output.print(formatLabel(options));
			printValue(output, options);
			output.println(options.getNewline());
		}

		protected void printValue(PrintStream output, FormatOptions options) {
			output.print(formatValue(null, options));
		}

		protected String formatEntry(Set<PropName> skipped, FormatOptions options) {
			return formatLabel(options) + formatValue(skipped, options);
		}

		protected String formatLabel(FormatOptions options) {
			return decorateLabel(labelFor("PropName", id, idCode, options), options);
		}

		/**
		 * Wraps a nonempty label in prefix and suffix, appends the raw code for UNDEFINED ids, and
		 * adds = only when the value has bytes. An UNDEFINED INT with code 900 prints as
		 * label(900)=, while an empty entry gets no =.
		 */
		protected String decorateLabel(String label, FormatOptions options) {
			String decorated = label;
			if (decorated.length() > 0)
				decorated = options.getPrefix() + decorated + options.getSuffix();
			if (id == PropName.UNDEFINED)
				decorated = decorated + '(' + idCode + ')';
			if ((decorated.length() > 0) && (valueSize(LicenseMessage.DEFAULT_ENCODING) > 0))
				decorated = decorated + '=';
			return decorated;
		}

		protected abstract String formatValue(Set<PropName> skipped, FormatOptions options);

		/**
		 * Hidden from compact struct listings only when the messages bundle sets
		 * PropName.<id>.compactHidden to true.
		 */
		protected boolean isCompactVisible(FormatOptions options) {
			return !"true".equals(Messages.getOptional("PropName." + id + ".compactHidden"));
		}

		/**
		 * The high half of a paired 64-bit value is hidden except in XML, since the low half
		 * already prints the combined value. Names in the skipped set are hidden in every style.
		 */
		protected boolean isIncluded(FormatOptions options) {
			Set<PropName> skipped = options.getSkipped();
			return (options.isXml() || !hiddenHalf) && (skipped == null || !skipped.contains(id));
		}

		/**
		 * Wire form: length header, id, type, then the value in the requested encoding.
		 */
		private void writeEntry(DataWriter output, String encoding) throws IOException {
			writeHeader(output, encoding);
			writeValue(output, encoding);
		}

		/**
		 * Canonical form for signing: no length, SIGNATURE entries left out, value in the default
		 * encoding. Because signatures are excluded, adding or replacing one doesn't change the
		 * bytes a signature covers.
		 */
		private void writeEntry(DataWriter output) throws IOException {
			if (id == PropName.SIGNATURE) return;
			output.writeShort(idCode);
			output.writeByte(typeCode);
			writeValue(output);
		}

		protected void writeValue(DataWriter output) throws IOException {
			writeValue(output, LicenseMessage.DEFAULT_ENCODING);
		}

		protected abstract void writeValue(DataWriter output, String encoding) throws IOException;

		private void writeHeader(DataWriter output, String encoding) throws IOException {
			// The length counts the 7 header bytes plus the value, e.g. 7 + 4 = 11 for an INT.
			output.writeInt(entrySize(encoding));
			output.writeShort(idCode);
			output.writeByte(typeCode);
		}

		private int entrySize(String encoding) {
			return HEADER_BYTES + valueSize(encoding);
		}

		protected abstract int valueSize(String encoding);

		protected PropName id;
		protected PropType type;
		protected int idCode;
		protected int typeCode;
		/**
		 * Set by PropertyMap.updatePairedValues on the high half of a pair; isIncluded reads it.
		 */
		protected boolean hiddenHalf;
	}

    public static class StructProperty extends Property {
    	protected StructProperty(PropName id, PropertyMap value) {
			super(id, PropType.STRUCT);
			// Null is rejected, so getStruct on a struct entry never returns null and callers can
			// use null to mean not a struct.
			if (value == null)
                throw new RuntimeException(
                    "Struct property, " + id + ", cannnot have null value");
			this.value = value;
    	}

    	public PropertyMap getValue() {
			return value;
		}

		@Override
		public PropertyMap getStruct() {
			return getValue();
		}

		@Override
		protected boolean matches(Property rhs, Set<Integer> excluded, DiffReport report) {
			StructProperty right = (StructProperty) rhs;

			// enter and leave bracket the nested comparison so any difference is reported under
			// this struct's path.
			report.enter(id);
			boolean matched = value.matches(right.getValue(), excluded, report);
			report.leave();
			return matched;
		}

		@Override
		protected void print(PrintStream output, String indent, FormatOptions options) {
			// The compact one-line listing is opt-in per property through
			// PropName.<id>.compactEnabled in the messages bundle.
			if (options.isCompact() && isCompactEnabled()) {
				boolean parens = hasBraces();
				String separator = getCompactSeparator();
				String label = formatLabel(options);
				output.print(indent);
				output.print(label);
				if (parens)
					output.print('(');
				// width tracks the columns used on the current line: the indent, the label and one
				// column for the opening parenthesis.
				int baseWidth = options.widthOf(indent);
				int width = baseWidth + options.visibleLength(label) + 1;
				int lineWidth = options.getLineWidth();
				Set<PropName> skipped = options.getSkipped();
				String after = "";
				for (ArrayList<Property> propertyList : value.properties.values()) {
					for (Property property : propertyList) {
						if (property.isCompactVisible(options) && property.isIncluded(options)) {
							String entry = property.formatEntry(skipped, options);
							int entryWidth = options.visibleLength(entry);
							// An entry that, with one separator column, would pass lineWidth
							// starts a new line one indent deeper, with no separator before it.
							// With lineWidth 80, width 75 and an entry of 6: 75 + 6 + 1 = 82 > 80,
							// so it wraps.
							if (width + entryWidth + 1 > lineWidth) {
								output.println(options.getNewline());
								output.print(indent + options.getIndent());
								width = baseWidth + options.getIndentLength();
							}
							else {
								// The first entry prints the empty separator. The separator counts
								// as one column whatever its actual length.
								output.print(after);
								++width;
							}
							after = separator;
							output.print(entry);
							width = width + entryWidth;
						}
					}
				}
				if (parens)
					output.println(')' + options.getNewline());
				else
					output.println(options.getNewline());
			} 
			else if (options.isCompact() && (isTimestamp() || isHostIdPair())) {
				output.println(indent + formatLabel(options) +
						formatValue(options.getSkipped(), options) + options.getNewline());
			}
			else {
				// Multi-line form: label and ( on the first line, the members one indent deeper,
				// then ) at this struct's indent.
				super.print(output, indent, options);
				value.print(output, indent + options.getIndent(), options);
				output.println(indent + ")" + options.getNewline());
			}
		}

		@Override
		protected void printValue(PrintStream output, FormatOptions options) {
			output.print('(');
		}

		@Override
		protected String formatValue(Set<PropName> skipped, FormatOptions options) {
			// In compact mode, timestamps and host id pairs render through their own classes and
			// are escaped like strings.
			if (options.isCompact() && isTimestamp())
				return StringProperty.escapeValue(
                        new Timestamp(value).toString(), options);
			else if (options.isCompact() && isHostIdPair())
				return StringProperty.escapeValue(
                        HostId.fromRecord(value).toString(), options);

			// Otherwise the visible members are joined with the separator, in the insertion order
			// of their ids, and nested structs recurse through formatEntry.
			boolean parens = hasBraces();
			String separator = getCompactSeparator();
			StringBuffer table = new StringBuffer();
			if (parens)
				table.append('(');
			String after = "";
			for (ArrayList<Property> propertyList : value.properties.values()) {
				for (Property property : propertyList) {
					if (property.isCompactVisible(options) && property.isIncluded(options)) {
						table.append(after);
						after = separator;
						table.append(property.formatEntry(skipped, options));
					}
				}
			}
			if (parens)
				table.append(')');
			return table.toString();
		}

		@Override
		protected void writeValue(DataWriter output, String encoding) throws IOException {
			// Nested entries in wire form with their own lengths; no record header is written for
			// a struct.
			value.writeFields(output, encoding);
		}

		@Override
		protected void writeValue(DataWriter output) throws IOException {
			// Nested entries in canonical signing form, sorted and without lengths.
			value.writeFields(output);
		}

		@Override
		protected int valueSize(String encoding) {
			// Total of the nested entries' full sizes, with no record header.
			return value.fieldsSize(encoding);
		}

		private boolean hasBraces() {
			return !"true".equals(Messages.getOptional("PropName." + id + ".compactNoBrace"));
		}

		private boolean isCompactEnabled() {
			return "true".equals(Messages.getOptional("PropName." + id + ".compactEnabled"));
		}

		private boolean isTimestamp() {
			return value.hasProperty(PropName.TIMESTAMP_UNITS)
					&& value.hasProperty(PropName.TIMESTAMP_LOW);
		}

		private boolean isHostIdPair() {
			// size counts distinct ids, so the struct must hold exactly these two ids and nothing
			// else; a repeated HOST_ID still counts as one.
			return value.size() == 2
					&& value.hasProperty(PropName.HOST_ID_TYPE)
					&& value.hasProperty(PropName.HOST_ID);
		}

		private String getCompactSeparator() {
			// A single space unless the messages bundle names another separator for this id.
			String separator = Messages.getOptional("PropName." + id + ".compactSeparator");
			return separator == null ? " " : separator;
		}

		private PropertyMap value;
    }

    public static class BinaryProperty extends Property {
    	protected BinaryProperty(PropName id, byte[] value) {
			super(id, PropType.BINARY);
			if (value == null)
                throw new RuntimeException(
                    "Binary property, " + id + ", cannnot have null value");
			this.value = value;
    	}

    	public byte[] getValue() {
			return value;
		}

		@Override
		protected boolean matches(Property rhs, Set<Integer> excluded, DiffReport report) {
			BinaryProperty right = (BinaryProperty) rhs;

			// Byte-by-byte comparison; a difference is reported in hex for both sides.
			if (Arrays.equals(getValue(), right.getValue()))
				return true;
			else {
				report.reportDifference(idCode,
				        Codecs.toHex(getValue()), Codecs.toHex(right.getValue()));
				return false;
			}
		}

		@Override
		protected String formatValue(Set<PropName> skipped, FormatOptions options) {
			// The messages bundle can set a display format per id. Without one the bytes print as
			// hex, uuid prints them as a UUID, and any other value prints hex with a note.
			String format = Messages.getOptional("PropName." + id + ".format");
			if (format == null)
				return Codecs.toHex(value);
			else if ("uuid".equalsIgnoreCase(format))
				return Codecs.toUuid(value);
			else
				return Codecs.toHex(value) + " (unknown format: " + format + ")";
		}

		/**
		 * Writing the value does not require an encoding, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected void writeValue(DataWriter output, String encoding) throws IOException {
			output.writeBytes(value);
		}

		/**
		 * The entry size calculation does not require input parameters, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected int valueSize(String encoding) {
			// Raw byte count, so the entry size is 7 plus the array length.
			return value.length;
		}

		private byte[] value;
    }

    public static class StringProperty extends Property {
    	protected StringProperty(PropName id, String value) {
			super(id, PropType.STRING);
			if (value == null)
                throw new RuntimeException(
                    "String property, " + id + ", cannnot have null value");
			this.value = value;
    	}

    	public String getValue() {
			return value;
		}

		@Override
		protected boolean matches(Property rhs, Set<Integer> excluded, DiffReport report) {
			StringProperty right = (StringProperty) rhs;

			// Exact string comparison.
			if (getValue().equals(right.getValue()))
				return true;
			else {
				report.reportDifference(idCode, getValue(), right.getValue());
				return false;
			}
		}

		@Override
		protected String formatValue(Set<PropName> skipped, FormatOptions options) {
			return escapeValue(value, options);
		}

		/**
		 * XML output takes the value as is. Otherwise values with spaces or tabs are quoted, and
		 * plain mode also escapes markup characters.
		 */
		private static String escapeValue(String value, FormatOptions options) {
			if (options.isXml())
				return value;
			else {
				boolean needsQuotes = value.contains(" ") || value.contains("\t");
				String escaped = value;
				if (needsQuotes)
					escaped = '"' + escaped + '"';
				if (options.isPlain())
					escaped = escaped.replaceAll("&", "&amp;").replaceAll("<", "&lt;").
							replaceAll(">", "&gt;");
				return escaped;
			}
		}

		@Override
		protected void writeValue(DataWriter output, String encoding) throws IOException {
			output.writeString(value, encoding);
		}

		@Override
		protected int valueSize(String encoding) {
			try {
				// Encoded byte count plus one, so "abc" in UTF-8 gives 4 and the entry is 11
				// bytes. This must match what writeString emits, or the length header won't match
				// the bytes written.
				return value.getBytes(encoding).length + 1;
			}
			catch (UnsupportedEncodingException ex) {
				// If the encoding is unknown, falls back to the character count plus one.
				return value.length() + 1;
			}
		}

		private String value;
    }

    public static class IntProperty extends Property {
    	protected IntProperty(PropName id, int value) {
			super(id, PropType.INT);
			this.value = value;
    	}

    	protected IntProperty(PropName id, String value) {
			this(id, parseValue(value));
    	}

    	public int getValue() {
			return value;
		}

		@Override
		protected boolean matches(Property rhs, Set<Integer> excluded, DiffReport report) {
			IntProperty right = (IntProperty) rhs;

			if (getValue() == right.getValue())
				return true;
			else {
				report.reportDifference(idCode, getValue(), right.getValue());
				return false;
			}
		}

		@Override
		protected String formatValue(Set<PropName> skipped, FormatOptions options) {
			try {
				// Ids whose value is an enumeration code print as that enum's label; the rest fall
				// to the numeric formats below.
				switch (id) {
				case MESSAGE_TYPE:
					return labelFor("PropMessageType", PropMessageType.
							fromId(value), value, options);
				case ERROR:
					return labelFor("BackOfficeServerError", BackOfficeServerError.
							fromId(value), value, options);
				case ERROR_RESPONSE_CODE:
					// Error response codes fall back to hex when no enum constant matches.
					return labelFor("ErrorCode", ErrorCode.
							fromId(value), value, 16, options);
				case SIGNATURE_TYPE:
					return labelFor("CryptoType", CryptoType.
							fromId(value), value, options);
				case SIGNATURE_SOURCE:
					return labelFor("PropSigSource", PropSigSource.
							fromId(value), value, options);
				case HOST_ID_TYPE:
				case REQUEST_HOST_ID_TYPE:
				case CAPABILITY_TRANSACTION_ID_TYPE:
				case CLIENT_ID_TYPE:
				case DEVICE_ID_TYPE:
				case TARGET_ID_TYPE:
				case SOURCE_ID_TYPE:
				case SERVER_ID_TYPE:
				case COLLECTED_HOST_ID_TYPE:
				case DEFAULT_COUNTING_HOST_ID_TYPE:
					return labelFor("HostIdType", HostIdType.
							fromId(value), value, options);
				case STATUS_CATEGORY:
					return labelFor("PropStatusCategory", PropStatusCategory.
							fromId(value), value, options);
				case STATUS_CODE:
					return labelFor("PropStatusCode", PropStatusCode.
							fromId(value), value, options);
				case TIMESTAMP_UNITS:
					return labelFor("PropTimeUnits", PropTimeUnits.
							fromId(value), value, options);
				case SERVED_STATUS:
					return labelFor("PropServedStatus", PropServedStatus.
							fromId(value), value, options);
				case EXPIRATION_GRANULARITY:
					return labelFor("ExpirationUnits", ExpirationUnits.
							fromId(value), value, options);
				case MACHINE_TYPE:
					return labelFor("MachineType", MachineType.
							fromId(value), value, options);
				case PUBLISHER_DEFINED_CRITERION:
					return labelFor("PropPubCriterion", PropPubCriterion.
							fromId(value), value, options);
				case CLIENT_PROFILE_TYPE:
					return labelFor("ClientProfileType", ClientProfileType.
							fromId(value), value, options);
				case SUPPORTED_LICENSE_MODEL:
					return labelFor("LicenseModelType", LicenseModelType.
							fromId(value), value, options);
				case TRUSTED_STORAGE_TYPE:
					return labelFor("TrustedStorageType", TrustedStorageType.
							fromId(value), value, options);
				case ANCHOR_TYPE:
					return labelFor("AnchorType", AnchorType.
							fromId(value), value, options);
				case REQUEST_OPERATION:
					return labelFor("RequestOperation", RequestOperation.
							fromId(value), value, options);
				case SYNC_VERSION:
					return labelFor("SyncVersion", SyncVersion.
							fromId(value), value, options);
				default:
					// XML shows only this entry's own 32-bit value in decimal, even for the low
					// half of a pair.
					if (options.isXml())
						return Integer.toString(value);

				    long longValue = value;
                    // For the low half of a pair, the high half's value fills the upper 32 bits
                    // and the low half is masked so its sign doesn't spread. Low -1 with high 1
                    // gives 0x1FFFFFFFF, which is 8589934591.
                    if (pairedId != null)
                        longValue = ((long) highValue << 32) | (longValue & 0xffffffffL);

					// With no format the number prints in decimal. Hex prints 32 bits unless
					// paired, and boolean tests for nonzero. Date treats the number as seconds
					// since the epoch and quotes the formatted date unless raw, while duration
					// casts back to int.
					String format = Messages.getOptional("PropName." + id + ".format");
					if (format == null)
						return Long.toString(longValue);
					else if ("hex".equalsIgnoreCase(format))
						return pairedId == null ?
						        Integer.toHexString(value) : Long.toHexString(longValue);
					else if ("boolean".equalsIgnoreCase(format))
						return longValue != 0 ? "true" : "false";
					else if ("date".equalsIgnoreCase(format))
						if (!options.isRaw())
							return '"' + DateUtils.formatDateTime(
							        new Date(longValue * 1000)) + '"';
						else
							return Long.toString(longValue);
					else if ("duration".equalsIgnoreCase(format))
						return '"' + Codecs.formatDurationShort(
						        (int)longValue) + '"';
					else
						return longValue + " (unknown format: " + format + ")";
				}
			}
			catch (IndexOutOfBoundsException ex) {
				// An IndexOutOfBoundsException raised while labelling becomes the raw number with
				// a note, instead of failing the whole printout.
				return value + " (enumeration out of bounds)";
			}
		}

		@Override
		protected String formatLabel(FormatOptions options) {
			// Raw output names both halves of a pair, low/high, because the printed value combines
			// them.
			if (options.isRaw() && pairedId != null)
				return decorateLabel(labelFor("PropName", id, idCode, options) + '/' +
									 labelFor("PropName", pairedId, pairedId.toInt(), options),
						             options);
			else
				return super.formatLabel(options);
		}

		/**
		 * Parses the text form. Enum.Name resolves through valueOf to its code, and anything else
		 * must be a decimal integer, so "42" gives 42. PropErrorType. and ExpirationValidation.
		 * are also accepted as prefixes for BackOfficeServerError and ExpirationUnits. An unknown
		 * name throws IllegalArgumentException, bad digits a NumberFormatException.
		 */
		private static int parseValue(String value) {
			if (value.startsWith("PropMessageType."))
				return PropMessageType.valueOf(value.substring("PropMessageType.".length())).toInt();
			else if (value.startsWith("PropErrorType."))
				return BackOfficeServerError.valueOf(value.substring("PropErrorType.".length())).toInt();
			else if (value.startsWith("BackOfficeServerError."))
				return BackOfficeServerError.valueOf(value.substring("BackOfficeServerError.".length())).toInt();
			else if (value.startsWith("ErrorCode."))
				return ErrorCode.valueOf(value.substring("ErrorCode.".length())).toInt();
			else if (value.startsWith("CryptoType."))
				return CryptoType.valueOf(value.substring("CryptoType.".length())).toInt();
			else if (value.startsWith("PropSigSource."))
				return PropSigSource.valueOf(value.substring("PropSigSource.".length())).toInt();
			else if (value.startsWith("HostIdType."))
				return HostIdType.valueOf(value.substring("HostIdType.".length())).toInt();
			else if (value.startsWith("PropStatusCategory."))
				return PropStatusCategory.valueOf(value.substring("PropStatusCategory.".length())).toInt();
			else if (value.startsWith("PropStatusCode."))
				return PropStatusCode.valueOf(value.substring("PropStatusCode.".length())).toInt();
			else if (value.startsWith("PropTimeUnits."))
				return PropTimeUnits.valueOf(value.substring("PropTimeUnits.".length())).toInt();
			else if (value.startsWith("PropServedStatus."))
				return PropServedStatus.valueOf(value.substring("PropServedStatus.".length())).toInt();
			else if (value.startsWith("PropPubCriterion."))
				return PropPubCriterion.valueOf(value.substring("PropPubCriterion.".length())).toInt();
			else if (value.startsWith("ExpirationValidation."))
				return ExpirationUnits.valueOf(value.substring("ExpirationValidation.".length())).toInt();
			else if (value.startsWith("ExpirationUnits."))
				return ExpirationUnits.valueOf(value.substring("ExpirationUnits.".length())).toInt();
			else if (value.startsWith("MachineType."))
				return MachineType.valueOf(value.substring("MachineType.".length())).toInt();
			else if (value.startsWith("ClientProfileType."))
				return ClientProfileType.valueOf(value.substring("ClientProfileType.".length())).toInt();
			else if (value.startsWith("LicenseModelType."))
				return LicenseModelType.valueOf(value.substring("LicenseModelType.".length())).toInt();
			else if (value.startsWith("TrustedStorageType."))
				return TrustedStorageType.valueOf(value.substring("TrustedStorageType.".length())).toInt();
			else if (value.startsWith("AnchorType."))
				return AnchorType.valueOf(value.substring("AnchorType.".length())).toInt();
			else if (value.startsWith("RequestOperation."))
				return RequestOperation.valueOf(value.substring("RequestOperation.".length())).toInt();
			else if (value.startsWith("SyncVersion."))
				return SyncVersion.valueOf(value.substring("SyncVersion.".length())).toInt();
			else
				return Integer.parseInt(value);
		}

		/**
		 * Writing the value does not require an encoding, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected void writeValue(DataWriter output, String encoding) throws IOException {
			output.writeInt(value);
		}

		/**
		 * The entry size calculation does not require input parameters, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected int valueSize(String encoding) {
			// Always four bytes, so an INT entry is 11 bytes.
			return 4;
		}

		private int value;
		/**
		 * Snapshot of the high half's value, set only on the low half of a pair by
		 * updatePairedValues and used only for printing; writing sends just the low 32 bits.
		 */
		private int highValue;
		/**
		 * Id of the high half when this is the low half of a pair; null otherwise, which switches
		 * off the 64-bit formatting.
		 */
		private PropName pairedId;
    }

    /**
     * Entry with no value: exactly the 7-byte header on the wire. getStrings and getAllBytes read
     * it as an empty string or an empty array.
     */
    public static class EmptyProperty extends Property {
    	protected EmptyProperty(PropName id) {
			super(id, PropType.NONE);
    	}

		@Override
		protected String formatValue(Set<PropName> skipped, FormatOptions options) {
			return "";
		}

		/**
		 * Writing the value does not require an encoding, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected void writeValue(DataWriter output, String encoding) throws IOException {
		}

		/**
		 * The entry size calculation does not require input parameters, but this interface
		 * does, so be it.
		 *
		 * @param encoding not used
		 */
		@Override
		protected int valueSize(String encoding) {
			return 0;
		}
    }

    /**
     * Body of a record or struct. Entries are grouped by raw id code, groups keep the order of
     * their first insertion, and each group is an ordered list so an id can repeat.
     */
    public static class PropertyMap {
		public PropertyMap() {
			properties = new LinkedHashMap<Integer, ArrayList<Property>>();
		}

		public PropertyMap(PropertyMap members) {
			// Shares the other map's storage, so changes through either map show in both.
			properties = members.properties;
		}

		/**
		 * Parses a full message with header and checksum, and keeps the first record's properties
		 * only. Null bytes or an empty message give an empty map, and parse errors propagate.
		 */
		public PropertyMap(byte[] bytes) throws LicenseException {
			if (bytes != null) {
	            LicenseMessage reader = new LicenseMessage();
				reader.readAll(bytes);
				if (reader.recordCount() > 0)
					properties = reader.getRecord(0).properties;
			}
			if (properties == null)
				properties = new LinkedHashMap<Integer, ArrayList<Property>>();
		}

		public byte[] toBytes() throws LicenseException {
			LicenseMessage writer = new LicenseMessage();
			writer.insertRecord(this);
			// Writes this map as a single record with header and checksum.
			return writer.toBytes();
		}

		public int size() {
			// Number of distinct ids, not of entries.
			return properties.size();
		}

		public boolean isEmpty() {
			return properties.isEmpty();
		}

		public boolean hasSignature() {
			return hasProperty(PropName.SIGNATURE);
		}

		public StatusList getStatus() {
			PropertyMap value = getStruct(PropName.STATUS);
			return value == null ? null : new StatusList(value);
		}

		protected FneVersion getFneVersion() {
			PropertyMap value = getStruct(PropName.FNE_VERSION);
			return value == null ? null : new FneVersion(value);
		}

		protected void setDefaultFneVersion() {
			setStruct(PropName.FNE_VERSION, new FneVersion());
		}

		protected int getProtocolVersion() {
			return getInt(PropName.PROTOCOL_VERSION);
		}

		protected void setDefaultProtocolVersion() {
			setInt(PropName.PROTOCOL_VERSION, DEFAULT_PROTOCOL_VERSION);
		}

		protected void setProtocolVersion(int value) {
			setInt(PropName.PROTOCOL_VERSION, value);
		}

		public Collection<ArrayList<Property>> getAllLists() {
			return properties.values();
		}

		public boolean hasSignatureFrom(PropSigSource source) {
			// A missing SIGNATURE_SOURCE reads as 0 through getInt, so such a signature matches
			// only a source whose code is 0.
			PropertyMap[] signatures = getStructs(PropName.SIGNATURE);
			if (signatures == null)
				return false;
			for (PropertyMap signature : signatures) {
				if (source.toInt() == signature.getInt(PropName.SIGNATURE_SOURCE))
					return true;
			}
			return false;
		}

		public void print(PrintStream output, String indent) {
			print(output, indent, Style.PRETTY);
		}

		public void print(PrintStream output, String indent, Style style) {
			print(output, indent, new FormatOptions(style));
		}

		public void print(PrintStream output, String indent, FormatOptions options) {
			for (ArrayList<Property> propertyList : properties.values()) {
				for (Property property : propertyList)
					if (property.isIncluded(options))
						property.print(output, indent, options);
			}
		}

		@Override
		public String toString() {
			return format(Style.PRETTY);
		}

		public String format(Style style) {
			return format(new FormatOptions(style));
		}

		public String format(FormatOptions options) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Uses the platform default charset on both sides, unlike LicenseMessage.format, which
			// uses UTF-8.
			print(new PrintStream(output), "", options);
			return output.toString();
		}

		@Override
		public boolean equals(Object object) {
			return object instanceof PropertyMap && matches((PropertyMap ) object, null, new DiffReport(null));
		}

		protected boolean matches(PropertyMap rhs,
								  Set<Integer> excluded, DiffReport report) {
			Set<Integer> leftKeys = keysToCompare(excluded);
			Set<Integer> rightKeys = rhs.keysToCompare(excluded);

			boolean matched = true;
			// When the key sets differ, a silent comparison fails at once. A reporting comparison
			// widens the keys to their union so each missing id is reported.
			if (!leftKeys.equals(rightKeys)) {
				if (!report.isEnabled())
					return false;

				matched = false;
				leftKeys = new LinkedHashSet<Integer>(leftKeys);
				leftKeys.addAll(rightKeys);
			}

			// Two passes over the same keys. The first compares scalar entries and reports missing
			// ids and size mismatches; the second compares nested structs, so flat differences are
			// listed before nested ones.
			for (int allPasses = 0; allPasses < 2; allPasses++) {
				for (Integer id : leftKeys) {
					ArrayList<Property> leftList = getPropertyList(id);
					if (leftList == null) {
						if (allPasses == 0)
							report.reportMissing(id, 0);
						continue;
					}
					ArrayList<Property> rightList = rhs.getPropertyList(id);
					if (rightList == null) {
						if (allPasses == 0)
							report.reportMissing(id, 1);
						continue;
					}

					if (leftList.size() != rightList.size()) {
						if (allPasses == 0)
							report.report(id, "number of elements in array differs.");
						if (!report.isEnabled())
							return false;
						matched = false;
						continue;
					}

					for (int i = 0; i < leftList.size(); ++i) {
						Property leftProp = leftList.get(i);
						Property rightProp = rightList.get(i);
						// (getStruct() == null) == (first pass): scalar entries are compared in
						// pass 0 and struct entries in pass 1.
						if (leftProp.getStruct() == null == (allPasses == 0) &&
								!leftProp.matchesHeader(rightProp, excluded, report)) {
							if (!report.isEnabled())
								return false;
							matched = false;
						}
					}
				}
			}

			return matched;
		}

		/**
		 * Without exclusions the live key set is returned. Excluding UNDEFINED's code also drops
		 * every group whose entries were read with an unknown id, since those groups are keyed by
		 * their raw codes rather than UNDEFINED's.
		 */
		private Set<Integer> keysToCompare(Set<Integer> excluded) {
			if (excluded == null)
				return properties.keySet();

			boolean excludeUndefined = excluded.contains(PropName.UNDEFINED.toInt());

			Set<Integer> keepMatching = new LinkedHashSet<Integer>();
			for (Map.Entry<Integer, ArrayList<Property>> entry : properties.entrySet()) {
            	Integer key = entry.getKey();
            	if (!excluded.contains(key))
            		if (!excludeUndefined ||
            				entry.getValue().get(0).getId() != PropName.UNDEFINED)
            			keepMatching.add(key);
			}
			return keepMatching;
		}

		protected boolean reportUnsupported(DiffReport report) {
			boolean hasUnsupported = false;

			for (ArrayList<Property> propertyList : properties.values()) {
				for (Property property : propertyList) {
					PropertyMap subRecord = property.getStruct();
					if (subRecord == null) {
						// Raw type codes are checked, which catches entries read as binary only
						// because their type was unknown.
						if (!SUPPORTED_DATA_TYPES.contains(property.typeCode)) {
							report.report(property.idCode, "has unsupported data type: " +
									property.typeCode);
							hasUnsupported = true;
						}
					}
					else {
						report.enter(property.id);
						if (subRecord.reportUnsupported(report))
							hasUnsupported = true;
						report.leave();
					}
					// Without output, the first unsupported entry ends the walk.
					if (hasUnsupported && !report.isEnabled())
						return true;
				}
			}
			return hasUnsupported;
		}

		public void sign(Signer signer) throws SignerException {
			sign(signer, PropSigSource.BACK_OFFICE);
		}

		public void sign(Signer signer, PropSigSource source) throws SignerException {
			signRecord(signer, source, false);
		}

		public void forceSign(Signer signer, PropSigSource source) throws SignerException {
			signRecord(signer, source, true);
		}

		public void signRecord(Signer signer, PropSigSource source, boolean forceAdd) throws SignerException {
			// The sink is built before initSign, so a null signer fails with SignerException
			// before it is used.
			SigningSink output = new SigningSink(signer);
			signer.initSign();
			try {
				// Feeds the canonical bytes: entries sorted by id, without lengths, without
				// SIGNATURE entries. The signature entry added below is therefore not part of what
				// is signed.
				writeFields(output);
			}
			catch (IOException ex) {
				throw new RuntimeException("Coding error in Signer: " + ex);
			}

			PropertyMap signature = null;
			PropertyMap[] signatures = getStructs(PropName.SIGNATURE);
			if (signatures != null) {
				// Reuses the first signature struct from the same source that, unless forceAdd is
				// set, also has the same type and strength; its fields are overwritten. Otherwise
				// a new SIGNATURE struct is appended, so signatures from other sources or
				// algorithms are kept.
				for (PropertyMap check : signatures) {
					if (check.getInt(PropName.SIGNATURE_SOURCE) == source.toInt() &&
							(forceAdd ||
							check.getInt(PropName.SIGNATURE_TYPE) == signer.getType().toInt() &&
							check.getInt(PropName.SIGNATURE_STRENGTH) == signer.getStrength())) {
						signature = check;
						break;
					}
				}
			}

			if (signature == null)
				signature = addNewStruct(PropName.SIGNATURE);

			signature.setInt(PropName.SIGNATURE_TYPE, signer.getType().toInt());
			signature.setInt(PropName.SIGNATURE_SOURCE, source.toInt());
			signature.setInt(PropName.SIGNATURE_STRENGTH, signer.getStrength());
			signature.setBytes(PropName.SIGNATURE_VALUE, signer.sign());
		}

		public boolean verifyOwnSignature(Signer verifier) throws SignerException {
			return verifyOwnSignature(verifier, PropSigSource.BACK_OFFICE);
		}

		public boolean verifyOwnSignature(Signer verifier, PropSigSource source) throws SignerException {
			SigningSink output = new SigningSink(verifier);
			// Returns false when there are no SIGNATURE structs at all.
			verifier.initVerify();

			PropertyMap[] signatures = getStructs(PropName.SIGNATURE);
			if (signatures == null)
				return false;

			// A candidate must match the verifier's type and strength, and one without a source
			// field is accepted for any source. The canonical bytes are fed again for each
			// candidate, and the first that verifies returns true.
			for (PropertyMap signature : signatures) {
				if (verifier.getType().toInt() == signature.getInt(PropName.SIGNATURE_TYPE) &&
						(!signature.hasProperty(PropName.SIGNATURE_SOURCE) ||
								source.toInt() == signature.getInt(PropName.SIGNATURE_SOURCE)) &&
						verifier.getStrength() == signature.getInt(PropName.SIGNATURE_STRENGTH)) {
					try {
						writeFields(output);
					}
					catch (IOException ex) {
						throw new RuntimeException("Coding error in Signer: " + ex);
					}
					byte[] signed = signature.getBytes(PropName.SIGNATURE_VALUE);
					if (signed != null && verifier.verify(signed))
						return true;
				}
			}
			return false;
		}

		public boolean verifyAll(Signer verifier) throws SignerException {
			return verifyAll(verifier, PropSigSource.BACK_OFFICE);
		}

		public boolean verifyAll(Signer verifier, PropSigSource source) throws SignerException {
			// An unsigned level passes. A signed level must verify before its nested structs are
			// checked, and any nested struct that fails returns false.
			if (hasSignature() && !verifyOwnSignature(verifier, source))
				return false;

			for (ArrayList<Property> propertyList : properties.values()) {
				for (Property property : propertyList) {
					PropertyMap record = property.getStruct();
					if (record != null && !record.verifyAll(verifier, source))
						return false;
				}
			}

			return true;
		}

		// -----------------------------------------------------------------------
		// Routines for managing message properties.
		// -----------------------------------------------------------------------

		public boolean isMessageType(PropMessageType value) {
			// False when MESSAGE_TYPE is absent, rather than comparing the 0 that getInt would
			// return.
			return hasProperty(PropName.MESSAGE_TYPE) &&
					getInt(PropName.MESSAGE_TYPE) == value.toInt();
		}

		public PropMessageType getMessageType() {
			Integer value = getInteger(PropName.MESSAGE_TYPE);
			// Null when MESSAGE_TYPE is absent.
			return value == null ? null : PropMessageType.fromId(value);
		}

		public void setMessageType(PropMessageType value) {
			setInt(PropName.MESSAGE_TYPE, value.toInt());
		}

		public boolean hasProperty(PropName id) {
			return properties.containsKey(id.toInt());
		}

		public int countOf(PropName id) {
			ArrayList<Property> list = getProperties(id);
			return list != null ? list.size() : 0;
		}

		public PropType typeAt(PropName id, int index) {
			ArrayList<Property> list = getProperties(id);
			// UNKNOWN when the id is absent; an index past the list end throws from ArrayList.get.
			return list != null ? list.get(index).getType() : PropType.UNKNOWN;
		}

		public PropType typeOf(PropName id) {
            return typeAt(id, 0);
		}

		/**
		 * Removing the last entry of an id drops the group through removeProperty, which for a
		 * paired id also removes the twin half.
		 */
		public void removeAt(PropName id, int index) {
			ArrayList<Property> list = getProperties(id);
			if (list == null)
				throw new IndexOutOfBoundsException();
			list.remove(index);
			if (list.isEmpty())
				removeProperty(id);
		}

		public void removeFirst(PropName id) {
			if (hasProperty(id))
				removeAt(id, 0);
		}

		public void removeProperty(PropName id) {
			// A paired id removes both halves, so a 64-bit value never keeps a stray half.
			PropertyPair twin = rangePairs.get(id.toInt());
			if (twin == null)
				properties.remove(id.toInt());
			else {
				properties.remove(twin.low.toInt());
				properties.remove(twin.high.toInt());
			}
		}

		public void addEmpty(PropName id) {
			// Index 0 replaces the first entry of the id, or creates it.
			addProperty(new EmptyProperty(id), 0);
		}

		/**
		 * Every entry of the id must be an IntProperty; any other kind throws ClassCastException.
		 */
		public int[] getInts(PropName id) {
			if (hasProperty(id)) {
				ArrayList<Property> list = getProperties(id);
				int[] values = new int[list.size()];
				for (int i = 0; i < list.size(); ++i)
					values[i] = ((IntProperty) list.get(i)).getValue();
				return values;
			}
			else
				return null;
		}

		public int getInt(PropName id) {
			// Returns 0 when the id is absent, which callers can't tell apart from a stored 0;
			// getInteger returns null instead.
			return hasProperty(id) ? getInts(id)[0] : 0;
		}

		/**
		 * Index 0 replaces the first entry or creates it, and -1 or the current count appends; see
		 * addProperty.
		 */
		public void setInt(PropName id, int index, int value) {
			addProperty(new IntProperty(id, value), index);
		}

		public void setInt(PropName id, int value) {
			setInt(id, 0, value);
		}

		public void addInt(PropName id, int value) {
			setInt(id, -1, value);
		}

		public Integer getInteger(PropName id) {
			return hasProperty(id) ? getInts(id)[0] : null;
		}

		public void setInteger(PropName id, Integer value) {
			if (value == null)
				removeProperty(id);
			else
				setInt(id, value.intValue());
		}

		// Get a 64 bit value that was wrapped around a 32 bit parent.
		public long getLong(PropName id) {
			// id must be the low half of a registered pair, or twin is null. When the high half is
			// absent the low value is sign-extended, so a stored -1 reads as -1.
			PropertyPair twin = rangePairs.get(id.toInt());
			long low = getInt(id);
			if (hasProperty(twin.high))
				return (((long) getInt(twin.high)) << 32) | (low & 0xffffffffL);
			else
				return low;
		}

		// Set a 64 bit value that can be wrapped around a 32 bit parent.
		public void setLong(PropName id, long value) {
			PropertyPair twin = rangePairs.get(id.toInt());

			// low is the bottom 32 bits of value. Comparing low with value asks whether value fits
			// a signed int: 5 fits, while 0x100000002 gives low 2 and high 1 and does not.
			int low = (int) value & 0xffffffff;
			int high = (int) (value >> 32) & 0xffffffff;
			// The high half is written when needed, or when its id code is at most that of
			// MAX_PROP_RELEASE_4_5_0; otherwise it is removed. Removing a paired id also removes
			// the low half, which is why the low half is set afterwards.
			if (low != value || twin.high.toInt() <= PropName.MAX_PROP_RELEASE_4_5_0.toInt())
				setInt(twin.high, high);
			else
				removeProperty(twin.high);
			setInt(id, low);
		}

		public Timestamp[] getIdentities(PropName id) {
			if (hasProperty(id)) {
				// Each entry of the id must be a struct; it is wrapped as a Timestamp.
				ArrayList<Property> list = getProperties(id);
				Timestamp[] values = new Timestamp[list.size()];
				for (int i = 0; i < list.size(); ++i)
					values[i] = new Timestamp(((StructProperty) list.get(i)).getValue());
				return values;
			}
			else
				return null;
		}

		public Timestamp getIdentity(PropName id) {
			return hasProperty(id) ? getIdentities(id)[0] : null;
		}

		public void setIdentity(PropName id, int index, Timestamp value) {
			setStruct(id, index, value.toRecord());
		}

		public void setIdentity(PropName id, Timestamp value) {
			setIdentity(id, 0, value);
		}

		public void addIdentity(PropName id, Timestamp value) {
			setIdentity(id, -1, value);
		}

		public String getString(PropName id) {
			// Empty string when absent; getStringOrNull returns null instead.
			return hasProperty(id) ? getStrings(id)[0] : "";
		}

		public String getStringOrNull(PropName id) {
			return hasProperty(id) ? getStrings(id)[0] : null;
		}

		public String[] getStrings(PropName id) {
			if (hasProperty(id)) {
				ArrayList<Property> list = getProperties(id);
				String[] values = new String[list.size()];
				// Empty entries read as "", any other non-string entry throws ClassCastException.
				for (int i = 0; i < list.size(); ++i)
					if (list.get(i) instanceof EmptyProperty)
						values[i] = "";
					else
						values[i] = ((StringProperty) list.get(i)).getValue();
				return values;
			}
			else
				return null;
		}

		public void setString(PropName id, int index, String value) {
			addProperty(new StringProperty(id, value), index);
		}

		public void setString(PropName id, String value) {
			setString(id, 0, value);
		}

		public void addString(PropName id, String value) {
			setString(id, -1, value);
		}

		public byte[] getBytes(PropName id) {
			return hasProperty(id) ? getAllBytes(id)[0] : null;
		}

		public byte[][] getAllBytes(PropName id) {
			if (hasProperty(id)) {
				ArrayList<Property> list = getProperties(id);
				byte[][] values = new byte[list.size()][];
				for (int i = 0; i < list.size(); ++i)
					if (list.get(i) instanceof EmptyProperty)
						values[i] = new byte[0];
					else
						values[i] = ((BinaryProperty) list.get(i)).getValue();
				return values;
			}
			else
				return null;
		}

		public void setBytes(PropName id, int index, byte[] value) {
			addProperty(new BinaryProperty(id, value), index);
		}

		public void setBytes(PropName id, byte[] value) {
			setBytes(id, 0, value);
		}

		public void addBytes(PropName id, byte[] value) {
			setBytes(id, -1, value);
		}

		public PropertyMap getStruct(PropName id) {
			// Null when absent, otherwise the first struct of the id.
			return hasProperty(id) ? getStructs(id)[0] : null;
		}

		public PropertyMap[] getStructs(PropName id) {
			if (hasProperty(id)) {
				ArrayList<Property> list = getProperties(id);
				PropertyMap[] values = new PropertyMap[list.size()];
				for (int i = 0; i < list.size(); ++i)
					values[i] = ((StructProperty) list.get(i)).getValue();
				return values;
			}
			else
				return null;
		}

		public void setStruct(PropName id, int index, PropertyMap value) {
			addProperty(new StructProperty(id, value), index);
		}

		public void setStruct(PropName id, PropertyMap value) {
			setStruct(id, 0, value);
		}

		/**
		 * Replaces the first struct of the id with a fresh empty one and returns it for filling.
		 */
		public PropertyMap setNewStruct(PropName id) {
			PropertyMap value = new PropertyMap();
			setStruct(id, 0, value);
			return value;
		}

		public void addStruct(PropName id, PropertyMap value) {
			setStruct(id, -1, value);
		}

		public PropertyMap addNewStruct(PropName id) {
			PropertyMap value = new PropertyMap();
			setStruct(id, -1, value);
			return value;
		}

		protected PropertyDictionary getList(PropName id) {
			PropertyMap value = getStruct(id);
			return value == null ? null : new PropertyDictionary(value);
		}

		protected void setList(PropertyDictionary value, PropName id) {
			// A null or empty dictionary removes the property instead of storing an empty struct.
			if (value == null || value.size() <= 0)
				removeProperty(id);
			else
				value.writeTo(setNewStruct(id));
		}

		public void setStatus(StatusList value) {
			// As with setList, a null or empty list removes STATUS.
			if (value == null || value.size() <= 0)
				removeProperty(PropName.STATUS);
			else
				value.writeItems(setNewStruct(PropName.STATUS));
		}

		void addProperty(Property property) {
			addProperty(property, -1);
		}

		/**
		 * Groups by raw idCode. Index -1 or the group's size appends, a smaller index replaces in
		 * place, and a larger index throws from ArrayList.set.
		 */
		void addProperty(Property property, int index) {
			ArrayList<Property> list = getPropertyList(property.idCode);
			if (list == null)
				putList(property.idCode, list = new ArrayList<Property>());
			if (index < 0 || index == list.size())
				list.add(property);
			else
				list.set(index, property);

			// Pairing is refreshed only while the group holds a single entry, so ids that repeat
			// are left unpaired.
			if (list.size() == 1)
				updatePairedValues(property);
		}

		/**
		 * Links the two halves of a pair when each has exactly one entry: the low half records the
		 * high id and value for printing, and the high half is marked hidden. Adding either half
		 * triggers this, so order doesn't matter, but both must be IntProperty or the casts throw.
		 */
		private void updatePairedValues(Property property) {
			PropertyPair twin = rangePairs.get(property.idCode);
			if (twin != null) {
				IntProperty lower;
				IntProperty upper;
				if (property.id == twin.low) {
					ArrayList<Property> list = getProperties(twin.high);
					if (list != null && list.size() == 1) {
						lower = (IntProperty) property;
						upper = (IntProperty) list.get(0);
					}
					else
						return;
				}
				else {
					ArrayList<Property> list = getProperties(twin.low);
					if (list != null && list.size() == 1) {
						lower = (IntProperty) list.get(0);
						upper = (IntProperty) property;
					}
					else
						return;
				}
				lower.pairedId = upper.id;
				lower.highValue = upper.value;
				upper.hiddenHalf = true;
			}
		}

		ArrayList<Property> getProperties(PropName id) {
			return getPropertyList(id.toInt());
		}

		ArrayList<Property> getPropertyList(int id) {
			return properties.get(id);
		}

		private void putList(int id, ArrayList<Property> list) {
			properties.put(id, list);
		}

		protected void writeFields(DataWriter output, String encoding) throws IOException {
			// Wire form in insertion order; the reader accepts any order.
			for (ArrayList<Property> propertyList : properties.values()) {
				for (Property property : propertyList)
					property.writeEntry(output, encoding);
			}
		}

		protected void writeFields(DataWriter output) throws IOException {
			// Sorted copy by id code, so the signed bytes don't depend on insertion order; the
			// TreeMap copies references only.
			for (ArrayList<Property> propertyList : new TreeMap<Integer, ArrayList<Property>>(properties).values()) {
				for (Property property : propertyList)
					property.writeEntry(output);
			}
		}

		private int encodedSize(String encoding) {
			// Record size: 12-byte header plus every entry's full size.
			return HEADER_LENGTH + fieldsSize(encoding);
		}

		private int fieldsSize(String encoding) {
			int total = 0;
			for (ArrayList<Property> propertyList : properties.values()) {
				for (Property property : propertyList)
					total += property.entrySize(encoding);
			}
			return total;
		}

		private Map<Integer, ArrayList<Property>> properties;
	}

    public static class LicenseMessageException extends LicenseException {
        public LicenseMessageException(String messageKey) {
            super(messageKey);
        }

        public LicenseMessageException(String messageKey, Object... args) {
            super(messageKey, args);
        }

        public LicenseMessageException(Throwable cause, String messageKey) {
            super(cause, messageKey);
        }

        public LicenseMessageException(
                Throwable cause, String messageKey, Object... args) {
            super(cause, messageKey, args);
        }
    }

    /**
     * Disabled when the output is null. Every reporting method then does nothing, and callers
     * check isEnabled to stop at the first difference.
     */
    private static class DiffReport {
		public DiffReport(PrintWriter output) {
			this.writer = output;
		}

		public void flush() {
			if (isEnabled())
				writer.flush();
		}

		public boolean isEnabled() {
			return writer != null;
		}

		/**
		 * Pushes a path element and one indent level and marks the header as pending, so the next
		 * line written is preceded by an In path: line.
		 */
		public void enter(PropName id) {
			if (isEnabled()) {
				pending = true;
				path.addLast(id.toString());
				indent += INDENT;
			}
		}

		public void leave() {
			if (isEnabled()) {
				pending = true;
				path.removeLast();
				// Pops the path element and one indent level. It must pair with enter, or
				// substring fails on an indent that is too short.
				indent = indent.substring(INDENT.length());
			}
		}

		public void writeLine(String text) {
			if (isEnabled()) {
				writePathHeader();
				writer.println(indent + text);
			}
		}

		public void reportDifference(int id, Object left, Object right) {
			if (isEnabled())
				report(id, "differs: \"" + left + "\" != \"" + right + "\"");
		}

		/**
		 * 0 names the first (left) item and anything else the second.
		 */
		public void reportMissing(int id, int source) {
			if (isEnabled()) {
				String which = source == 0 ? "first" : "second";
				report(id, "is missing from " + which + " item.");
			}
		}

		public void report(int id, String text) {
			if (isEnabled())
				writeLine(describe(id) + ' ' + text);
		}

		private String describe(int id) {
			String result;
			// Unknown codes print as UNDEFINED(code).
			PropName name = PropName.fromId(id);
			if (name != null)
				result = name.toString();
			else
				result = "UNDEFINED(" + id + ")";
			return result;
		}

		/**
		 * Prints the path once after each change, e.g. In A.B: after a blank line. At top level,
		 * with an empty path, nothing is printed.
		 */
		private void writePathHeader() {
			if (pending) {
				pending = false;
				if (path.size() > 0) {
					writer.println();
					writer.print(indent + "In ");
					for (int i = 0; i < path.size(); ++i) {
						if (i > 0)
							writer.print(".");
						writer.print(path.get(i));
					}
					writer.println(":");
				}
			}
		}

		LinkedList<String> path = new LinkedList<String>();
		String indent = "";
		boolean pending = true;

    	private PrintWriter writer;
	}

	/**
	 * Two-mode writer. While checksumming, bytes only update the sum and nothing reaches the
	 * output; checksum() ends that mode and returns the sum, and from then on bytes go straight to
	 * the output.
	 */
	private static class ChecksumSink extends AbstractDataWriter {
		ChecksumSink(OutputStream output) {
			this.output = output;
			setChecksumming(true);
		}

		/**
		 * Turning checksumming on starts a fresh sum.
		 */
		public void setChecksumming(boolean flag) {
			checksumming = flag;
			if (flag)
				checksum = new FletcherChecksum();
		}

		public int checksum() {
			setChecksumming(false);
			return checksum.getCount();
		}

		@Override
		protected void writeRawByte(int value) throws IOException {
			if (checksumming)
				checksum.update(value);
			else
				output.write(value);
		}

		private OutputStream output;
		private FletcherChecksum checksum;
		private boolean checksumming;
	}

	private static class SigningSink extends AbstractDataWriter {
		SigningSink(Signer signer) throws SignerException {
			if (signer == null)
				throw new SignerException("flxErr.noSigner");
			this.signer = signer;
		}

		@Override
		protected void writeRawByte(int value) throws IOException {
			// Every byte goes to the signer; nothing is written anywhere else.
			signer.update(value);
		}

		private Signer signer;
	}

	/**
	 * Two running sums, each starting at 0xff, folded with end-around carry into one byte each and
	 * packed into 16 bits.
	 */
	private static class FletcherChecksum implements ByteCounter {
		public FletcherChecksum() {
		}

		@Override
		public int getCount() {
			// Folds until both sums fit a byte, then packs high into the upper byte. One byte of
			// value 1 at position 0 gives low 256 and high 511; folding gives low 1 and high 256,
			// then high 1, so the result is 0x0101 = 257.
			while (lowSum > 0xff || highSum > 0xff)
				reduce();
			return (highSum << 8) | lowSum;
		}

		@Override
		public void update(int value) {
			// Positions 6 and 7 are the header's checksum field. Their values are left out but
			// highSum still advances, so the placeholder 0 written first, the real sum written
			// later and the bytes a reader sees all yield the same result.
			if (position == 6 || position == 7)
				highSum += lowSum;
			else {
				lowSum += (value & 0xff);
				highSum += lowSum;
			}

			++position;
			// Periodic folding keeps the sums small without changing their value modulo 255.
			if ((position % 21) == 0)
				reduce();
		}

		private void reduce() {
			lowSum = (lowSum & 0xff) + (lowSum >> 8);
			highSum = (highSum & 0xff) + (highSum >> 8);
		}

		private int position = 0;
		private int lowSum = 0xff;
		private int highSum = 0xff;
	}

	/**
	 * Raw type codes reportUnsupported accepts; any other code stored in an entry is reported.
	 */
	private static Set<Integer> SUPPORTED_DATA_TYPES = new HashSet<Integer>();

	static {
		SUPPORTED_DATA_TYPES.add(PropType.INT.toInt());
		SUPPORTED_DATA_TYPES.add(PropType.STRING.toInt());
		SUPPORTED_DATA_TYPES.add(PropType.NONE.toInt());
		SUPPORTED_DATA_TYPES.add(PropType.BINARY.toInt());
		SUPPORTED_DATA_TYPES.add(PropType.STRUCT.toInt());
	}

}
