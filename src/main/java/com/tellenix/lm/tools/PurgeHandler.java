package com.tellenix.lm.tools;

import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;

import java.io.File;
import java.io.FileNotFoundException;

/*
 * Marks sync files for deletion on exit when their last device record is not newer than the cutoff.
 */
class PurgeHandler implements FileHandler
{
    private final long cutoffTime;

    public PurgeHandler(long cutofftimestamp)
    {
        cutoffTime = cutofftimestamp;
    }

    public void process(File file) throws LicenseMessageException, FileNotFoundException, RuntimeException
    {
        long[] timestamps = SyncFiles.getTimestampRangeFromFile(file);
        // The last device record decides; a file whose last time equals the cutoff counts as
        // acknowledged and is purged.
        if (timestamps[1] <= cutoffTime)
        {
            System.out.println("Purging file " + file.getName());
            // Deletion happens only at normal JVM exit; the file stays readable for the rest of
            // the run.
            file.deleteOnExit();
        }
    }
}
