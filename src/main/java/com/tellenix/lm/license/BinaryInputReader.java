package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.IOException;
import java.io.InputStream;

//--------------------------------------------------------------------
/**
 * A DataReader over an InputStream. It reads exactly the bytes asked
 * for and never reads ahead, so further records stay in the stream.
 */
//--------------------------------------------------------------------
public class BinaryInputReader extends AbstractDataReader
{
    public BinaryInputReader(InputStream input)
    {
        this.input = input;
    }

    //--------------------------------------------------------------------
    /** Set the key of the error thrown when input ends early.
     ** @param eofErrorKey message key
     **/
    //--------------------------------------------------------------------
    public void setEofErrorKey(String eofErrorKey)
    {
        this.eofErrorKey = eofErrorKey;
    }

    //--------------------------------------------------------------------
    /** {@inheritDoc} */
    //--------------------------------------------------------------------
    @Override
    public int remaining()
    {
        try {
            return input.available();
        }
        catch (IOException e) {
            return 0;
        }
    }

    //--------------------------------------------------------------------
    /** Fill the whole array from the stream.
     ** @exception NotEnoughInputException if the stream ends first
     **/
    //--------------------------------------------------------------------
    protected void readBytes(byte[] bytes) throws IOException, LicenseException
    {
        int total = 0;
        while (total < bytes.length) {
            int count = input.read(bytes, total, bytes.length - total);
            if (count < 0) {
                throw new NotEnoughInputException(eofErrorKey, total);
            }
            total += count;
        }
    }

    @Override
    protected void fill(byte[] target) throws IOException, LicenseException
    {
        readBytes(target);
    }

    private final InputStream input;
    private String eofErrorKey = "flxErr.binary.notEnoughInput";
}
