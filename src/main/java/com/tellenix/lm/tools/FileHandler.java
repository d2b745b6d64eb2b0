package com.tellenix.lm.tools;

import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;

import java.io.File;
import java.io.FileNotFoundException;

/*
 * Define an interface to iterate over files in a SpoolDirectory.
 */
interface FileHandler
{
    /**
     * Called once per sync file; an exception stops the remaining files from being processed.
     */
    public void process(File file) throws LicenseMessageException, FileNotFoundException, RuntimeException;
}
