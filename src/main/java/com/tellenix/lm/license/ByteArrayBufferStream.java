package com.tellenix.lm.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//--------------------------------------------------------------------
/**
 * A DataWriter that buffers everything written in memory.
 */
//--------------------------------------------------------------------
public class ByteArrayBufferStream extends AbstractDataWriter
{
    public ByteArrayBufferStream()
    {
    }

    //--------------------------------------------------------------------
    /**
     * @return a copy of the bytes written so far
     */
    //--------------------------------------------------------------------
    public byte[] getBytes()
    {
        return buffer.toByteArray();
    }

    @Override
    protected void writeRawByte(int value) throws IOException
    {
        buffer.write(value);
    }

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
}
