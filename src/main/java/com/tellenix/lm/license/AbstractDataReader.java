/*
 * Decodes big-endian integers, byte arrays and strings from a byte source that subclasses supply
 * through fill. Every read method calls fill with a freshly sized buffer and expects it to be
 * filled completely. Multi-byte values take the first byte as most significant, and short and byte
 * results come back unsigned in an int.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//--------------------------------------------------------------------
/**
 * An abstract DataReader.
 * Subclasses fill the buffers requested by the read methods.
 */
//--------------------------------------------------------------------
public abstract class AbstractDataReader implements DataReader
{
    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public long readLong() throws IOException, LicenseException
    {
        byte[] b = new byte[8];
        this.fill(b);

        // Each byte is widened with sign extension, so the mask keeps only its own eight bits; for
        // example, b[7] = -1 contributes 0xFF rather than all ones.
        return ((long) b[0] << 56) & 0xFF00000000000000L
            | ((long) b[1] << 48) & 0x00FF000000000000L
            | ((long) b[2] << 40) & 0x0000FF0000000000L
            | ((long) b[3] << 32) & 0x000000FF00000000L
            | ((long) b[4] << 24) & 0x00000000FF000000L
            | ((long) b[5] << 16) & 0x0000000000FF0000L
            | ((long) b[6] << 8) & 0x000000000000FF00L
            | b[7] & 0x00000000000000FFL;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public int readInt() throws IOException, LicenseException
    {
        byte[] b = new byte[4];
        fill(b);

        // Same big-endian assembly in 32 bits; the masks stop a negative byte from filling the
        // higher bits, so bytes FF 00 00 01 give 0xFF000001, which is -16777215.
        return b[0] << 24 & 0xFF000000 | b[1] << 16
                & 0x00FF0000 | b[2] << 8 & 0x0000FF00 | b[3] & 0x000000FF;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public int readShort() throws IOException, LicenseException
    {
        byte[] b = new byte[2];
        fill(b);

        // The result is unsigned, from 0 to 65535; bytes FF FE give 65534.
        return b[0] << 8 & 0xFF00 | b[1] & 0x00FF;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public int readByte() throws IOException, LicenseException
    {
        byte[] b = new byte[1];
        fill(b);

        // The mask makes the result 0 to 255 rather than a signed byte.
        return b[0] & 0xFF;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public byte[] readBytes(int length) throws IOException, LicenseException
    {
        byte[] b = new byte[length];
        fill(b);
        return b;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public String readString(int length, String charset)
            throws IOException, LicenseException
    {
        byte[] b = new byte[length];
        fill(b);
        // Only the first length - 1 bytes are decoded and the last byte is consumed but left out,
        // so "abc" plus one trailing byte needs length 4. A length of 0 gives a negative count,
        // which the String constructor rejects with an exception.
        return new String(b, 0, length - 1, charset);
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
	public String readNullTerminated(String charset)
            throws IOException, LicenseException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A one-byte buffer makes fill take exactly one byte per pass, so nothing past the zero is
        // consumed.
        byte[] b = new byte[1];
        for (;;) {
            fill(b);
            // The zero ends the loop and is dropped; a zero as the first byte gives an empty
            // string.
            if (b[0] == 0) {
                break;
            }
            out.write(b);
        }
        return new String(out.toByteArray(), charset);
    }

    //--------------------------------------------------------------------
    /** Fill method.
     ** Individual subclasses need be concerned only with filling the
     ** whole of the passed buffer.
     **/
    //--------------------------------------------------------------------
    protected abstract void fill(byte[] target)
    throws IOException,LicenseException;
}
