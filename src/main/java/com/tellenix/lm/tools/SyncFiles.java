package com.tellenix.lm.tools;

import com.tellenix.lm.license.HostRecord2;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;
import com.tellenix.lm.license.StatusList;
import com.tellenix.lm.license.SyncAcknowledgment;
import com.tellenix.lm.license.SyncMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read and process sync and sync ack files.
 * 
 */
class SyncFiles
{

    /**
     * Read an acknowledgement from an external file.
     * 
     * @param syncAckFile file containing response from FNE
     * @return Java message containing response.
     * @throws LicenseMessageException if the file cannot be parsed
     * @throws IOException if the file cannot be read
     */
    public static SyncAcknowledgment readAcknowledgement(File syncAckFile) throws LicenseMessageException, IOException
    {
        // Only the first record becomes the acknowledgement. An empty file prints a message and
        // throws an unchecked RuntimeException, which the catch clauses below do not intercept.
        FileInputStream fileinput = null;
        try
        {
            fileinput = new FileInputStream(syncAckFile);
            LicenseMessage resultmessage = new LicenseMessage();
            resultmessage.readAll(fileinput);
            if (resultmessage.recordCount() == 0)
            {
                System.err.println("Sync acknowledgement is empty:" + syncAckFile.getName());
                throw new RuntimeException();
            }
            return new SyncAcknowledgment(resultmessage.getRecord(0));
        }
        catch (LicenseMessageException licensemessageexception)
        {
            System.err.println("Unable to parse sync acknowledgement:" + syncAckFile.getName()
                    + licensemessageexception.getMessage());
            throw licensemessageexception;
        }
        catch (IOException ioexception)
        {
            System.err.println("Unable to parse sync acknowledgement:" + syncAckFile.getName() + ioexception.getMessage());
            throw ioexception;
        }
        finally
        {
            if (fileinput != null)
            {
                try
                {
                    fileinput.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Return the sync time-stamp from an acknowledgement.
     * 
     * @param syncAckFile file containing the acknowledgement
     */
    public static long getSyncTimestamp(File syncAckFile) throws LicenseMessageException, IOException
    {
        // Milliseconds since the epoch; PurgeHandler compares each file's last record time against
        // this value.
        return readAcknowledgement(syncAckFile).getLastSyncTime().getMilliseconds();
    }

    /**
     * Print the receipts from a sync ACK message.
     * 
     * @throws IOException if the file cannot be read
     * @throws LicenseMessageException if the file cannot be parsed
     */
    public static void printAcknowledgementStatus(File syncAckFile) throws LicenseMessageException, IOException
    {
        SyncAcknowledgment acknowledgment = readAcknowledgement(syncAckFile);

        StatusList statuses = acknowledgment.getState();
        int numberofstatus = statuses.size();
        // Nothing is printed when the status list is empty.
        if (numberofstatus > 0)
        {
            for (int i = 0; i < numberofstatus; i++)
            {
                StatusList.StatusEntry status = statuses.getItem(i);
                System.out.println(" \n Sync acknowledgement status: " + status.getDetail());
            }
        }
    }

    /**
     * Return the client device sync data from a sync message.
     * 
     * @param syncMessage message holding the sync record
     * @return the device records
     * @throws RuntimeException if empty.
     */
    public static HostRecord2[] parseDevices(LicenseMessage syncMessage) throws RuntimeException, LicenseMessageException
    {
        // Only the first record is read. A null or empty message throws RuntimeException, but a
        // record with zero devices returns an empty array.
        if (syncMessage != null && syncMessage.recordCount() > 0)
        {
            return new SyncMessage(syncMessage.getRecord(0)).getClientSyncs();
        }
        System.err.println("Sync message does not contain any devices");
        throw new RuntimeException();
    }

    /**
     * Return the device records of the sync file
     * 
     * @param syncDataFile contains sync message with device records
     * @return the non-empty device records in the sync file
     */
    public static HostRecord2[] readDevices(File syncDataFile) throws LicenseMessageException, FileNotFoundException, RuntimeException
    {
        // Unlike parseDevices, an empty device list also throws, so callers may index the first
        // and last elements.
        FileInputStream fileinput = null;
        try
        {
            fileinput = new FileInputStream(syncDataFile);
            LicenseMessage syncdata = new LicenseMessage();
            syncdata.readAll(fileinput);
            if (syncdata.recordCount() == 0)
            {
                System.err.println("Sync message does not contain any devices");
                throw new RuntimeException();
            }
            SyncMessage syncMessage = new SyncMessage(syncdata.getRecord(0));
            HostRecord2[] devices = syncMessage.getClientSyncs();
            if (devices.length <= 0)
            {
                System.err.println("Sync message does not contain any devices");
                throw new RuntimeException();
            }
            return devices;
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            System.err.println("Unable to open sync message file" + fileNotFoundException);
            throw fileNotFoundException;
        }
        catch (LicenseMessageException licenseMessageException)
        {
            System.err.println("Sync record parsing failure" + licenseMessageException);
            throw licenseMessageException;
        }
        finally
        {
            if (fileinput != null)
                try
                {
                    fileinput.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    /**
     * Return the timestamp range for a sync message.
     * 
     * @param syncMessage message holding the device records
     * @return start/end timestamps of the first and last device record
     * @throws RuntimeException if no records.
     */
    public static long[] getTimestampRange(LicenseMessage syncMessage) throws RuntimeException,
            LicenseMessageException
    {
        // At least one device record is required; with none, indexing the first element throws
        // ArrayIndexOutOfBoundsException.
        HostRecord2[] devices = parseDevices(syncMessage);
        // The range is the first and last records' times as stored, not a minimum and maximum.
        return new long[] { devices[0].getLastUpdateTime().getMilliseconds(), devices[devices.length - 1].getLastUpdateTime().getMilliseconds() };
    }

    /**
     * Return the timestamp range encoded in a file.
     * 
     * @param syncDataFile containing first and last lastUdateTime fields
     * @return start/end timestamps of the first and last device record
     */
    public static long[] getTimestampRangeFromFile(File syncDataFile) throws LicenseMessageException,
            FileNotFoundException, RuntimeException
    {
        HostRecord2[] devices = readDevices(syncDataFile);
        // readDevices ensures at least one record; with exactly one, start equals end.
        return new long[] { devices[0].getLastUpdateTime().getMilliseconds(), devices[devices.length - 1].getLastUpdateTime().getMilliseconds() };
    }
}
