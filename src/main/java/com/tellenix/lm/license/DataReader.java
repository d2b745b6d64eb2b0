package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.IOException;

//--------------------------------------------------------------------
/**
 * An interface for data readers.
 */
//--------------------------------------------------------------------
public interface DataReader
{
    //--------------------------------------------------------------------
    /**
     * @return the number of bytes remaining
     */
    //--------------------------------------------------------------------
    public int remaining();

    //--------------------------------------------------------------------
    /**
     * @return a long value
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public long readLong() throws IOException, LicenseException;

    //--------------------------------------------------------------------
    /**
     * @return an integer value
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public int readInt() throws IOException, LicenseException;

    //--------------------------------------------------------------------
    /**
     * @return a short value
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public int readShort() throws IOException, LicenseException;

    //--------------------------------------------------------------------
    /**
     * @return a byte value
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public int readByte() throws IOException, LicenseException;

    //--------------------------------------------------------------------
    /**
     * @param length
     *            the length of the byte array to read
     * @return a byte array
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public byte[] readBytes(int length) throws IOException, LicenseException;

    //--------------------------------------------------------------------
    /**
     * @param length
     *            the length of the string to read
     * @param charset
     *            the charset to use in decoding
     * @return a string
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public String readString(int length, String charset) throws IOException,
            LicenseException;

    //--------------------------------------------------------------------
    /**
     * @param charset
     *            the charset to use in decoding
     * @return a string terminated by zero
     * @exception IOException
     *                thrown by an input or output operation
     * @exception LicenseException
     *                the abstraction layer for exceptions which can be thrown
     *                while handling tellenix licensing
     */
    //--------------------------------------------------------------------
    public String readNullTerminated(String charset) throws IOException,
            LicenseException;
}
