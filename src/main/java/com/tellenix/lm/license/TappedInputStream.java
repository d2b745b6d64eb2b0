/*
 * Reads binary input through BinaryInputReader and feeds every byte of each readBytes call to a
 * ByteCounter, whose total getByteCount reports.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.IOException;
import java.io.InputStream;

public class TappedInputStream extends BinaryInputReader 
{
    private ByteCounter counter;

    TappedInputStream(InputStream input, ByteCounter counter) 
    {
        super(input);
        this.counter = counter;
    }

    public int getByteCount() 
    {
        return counter.getCount();
    }

    @Override
    protected void readBytes(byte[] bytes) throws IOException, LicenseException 
    {
        // Bytes are counted only after super has filled the array, so a read that throws counts
        // nothing.
        super.readBytes(bytes);

        if (counter != null) 
        {
            for (byte b : bytes) 
            {
                counter.update(b);
            }
        }
    }    
}
