package com.tellenix.lm.license;

import java.io.IOException;

//--------------------------------------------------------------------
/**
 * An abstract DataWriter that all other DataWriters should be able to extend.
 */
//--------------------------------------------------------------------
public abstract class AbstractDataWriter implements DataWriter
{
    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeLong(long value) throws IOException
    {
        // Big-endian, most significant byte first, which is the order readLong expects. The masks
        // make the sign bits of the arithmetic shift irrelevant.
        writeRawByte((int) ((value >> 56) & 0xFF));
        writeRawByte((int) ((value >> 48) & 0xFF));
        writeRawByte((int) ((value >> 40) & 0xFF));
        writeRawByte((int) ((value >> 32) & 0xFF));
        writeRawByte((int) ((value >> 24) & 0xFF));
        writeRawByte((int) ((value >> 16) & 0xFF));
        writeRawByte((int) ((value >> 8) & 0xFF));
        writeRawByte((int) ((value) & 0xFF));
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeInt(int value) throws IOException
    {
        writeRawByte((value >> 24) & 0xFF);
        writeRawByte((value >> 16) & 0xFF);
        writeRawByte((value >> 8) & 0xFF);
        writeRawByte(value & 0xFF);
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeShort(int value) throws IOException
    {
       // Only the low 16 bits are written: 0x12345 writes 23 45.
       writeRawByte((value >> 8) & 0xFF);
       writeRawByte(value & 0xFF);
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeByte(int value) throws IOException
    {
        // Higher bits are dropped: 256 writes 00 and -1 writes FF.
        writeRawByte(value & 0xFF);
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeBytes(byte[] value) throws IOException
    {
        for (byte b : value) {
            // Bytes are passed unmasked, so writeRawByte sees -128..127 here (for example, -1 for
            // 0xFF), while the other methods pass 0..255.
            writeRawByte(b);
        }
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public void writeString(String value, String charset)
    throws IOException
    {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        writeBytes(value.getBytes(charset));
        // This zero terminator is what readNullTerminated stops at and readString drops. A charset
        // whose encoding contains zero bytes, such as UTF-16, would end the string early when it
        // is read back.
        writeRawByte(0);
    }
    
    //--------------------------------------------------------------------
    /** Actual write method.
     ** Individual subclasses need be concerned only with the data to write.
     ** So certain aspects of data writing (e.g. padding, prepending field
     ** sizes, etc.) fall outside the scope of this class.
     ** @param value Byte to be written.
     ** @exception IOException Output problems.
     **/
    //--------------------------------------------------------------------
    protected abstract void writeRawByte(int value) throws IOException;
}
