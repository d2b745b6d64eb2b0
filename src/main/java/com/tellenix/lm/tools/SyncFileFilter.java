package com.tellenix.lm.tools;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the sync files of a spool directory: regular files named *.fnesync, in any case.
 */
class SyncFileFilter implements FileFilter
{
    @Override
    public boolean accept(File file)
    {
        return file.isFile() && file.getName().toLowerCase().endsWith(".fnesync");
    }
}
