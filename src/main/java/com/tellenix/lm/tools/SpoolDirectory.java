package com.tellenix.lm.tools;

import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A directory to hold sync request and acknowledgement files.
 * 
 */
class SpoolDirectory
{

    /**
     * Date-stamp format.
     */
    private static final String DATE_PATTERN = "yyyyMMdd'T'HHmmss";

    /**
     * Directory specified by spoolDir
     */
    private File spoolDir = null;

    /**
     * Constructor that ensures the incoming String is a proper directory
     * 
     * @param spoolDirName name of the directory, created if missing
     */
    public SpoolDirectory(String spoolDirName)
    {
        // Exits with status 1 if the path cannot be created or is not a directory; the second
        // message goes to standard output.
        spoolDir = new File(spoolDirName);
        if (!spoolDir.exists())
        {
            // mkdirs also creates missing parent directories.
            if (!spoolDir.mkdirs())
            {

                System.err.println("Fatal Error: unable to create spool directory:" + spoolDirName);
                System.exit(1);
            }
        }
        if (!spoolDir.isDirectory())
        {
            System.out.println("Fatal Error: configured spool directory is not a directory:" + spoolDirName);
            System.exit(1);
        }
    }

    /**
     * Return a compact date-stamp of the current time.
     */
    private String timestampNow()
    {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
        return formatter.format(new Date());
    }

    /**
     * Return a new empty sync-request file.
     */
    File newSyncFile()
    {
        // Names use local time with one-second resolution, so two calls within the same second
        // return the same file.
        return new File(spoolDir, timestampNow() + ".fnesync");
    }

    /**
     * Process all sync files in directory.
     */
    public void processFiles(FileHandler handler) throws LicenseMessageException, FileNotFoundException, RuntimeException
    {
        // The file order from listFiles is not specified, so handlers must not rely on it.
        File[] files = spoolDir.listFiles(new SyncFileFilter());
        for (File file : files)
        {
            handler.process(file);
        }
    }

}
