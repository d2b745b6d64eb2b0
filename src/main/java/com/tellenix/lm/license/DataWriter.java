package com.tellenix.lm.license;

import java.io.IOException;

//--------------------------------------------------------------------
/**
 * An interface for data writers.
 */
//--------------------------------------------------------------------
public interface DataWriter
{
    //--------------------------------------------------------------------
    /**
     ** @param value The long to write
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeLong(long value) throws IOException;

    //--------------------------------------------------------------------
    /**
     ** @param value The integer to write
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeInt(int value) throws IOException;

    //--------------------------------------------------------------------
    /**
     ** @param value The short to write
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeShort(int value)
            throws IOException;

    //--------------------------------------------------------------------
    /**
     ** @param value The byte to write
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeByte(int value) throws IOException;

    //--------------------------------------------------------------------
    /**
     ** @param value The byte array to write
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeBytes(byte[] value) throws IOException;

    //--------------------------------------------------------------------
    /**
     ** @param value The string to write
     ** @param charset the character set to use when encoding
     ** @exception IOException Output problems
     **/
    //--------------------------------------------------------------------
    public void writeString(String value, String charset)
    throws IOException;

}
