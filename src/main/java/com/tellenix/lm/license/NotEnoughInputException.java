package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

/**
 * Thrown when input ends before a read is complete. Carries how many bytes the failed read got.
 */
public class NotEnoughInputException extends LicenseException
{
    public NotEnoughInputException(String key, int bytesRead)
    {
        super(key);
        this.bytesRead = bytesRead;
    }

    public int getBytesRead()
    {
        return bytesRead;
    }

    private final int bytesRead;
}
