package com.tellenix.lm.tools;

import com.tellenix.lm.TellenixTypes;
import com.tellenix.lm.license.ArgParser;
import com.tellenix.lm.license.Codecs;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.SyncMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A tool that takes in a directory and/or one or more serialized sync messages as command line arguments, 
 * sends the sync messages to a back office server (configurable via a command line argument), 
 * and stores the last non-empty response from the server in a file, with a default name of "syncack.bin"
 * in the current directory, which can be overridden via another command line argument.
 */
public class OfflineSyncTool
{
    /**
     * Compared against lower-cased names, so the extension match ignores case.
     */
    private static final String SYNC_FILE_EXTENSION = ".fnesync";

    /**
     * Static so sendSyncMessage applies every -header pair to each request. Values are
     * URL-encoded, names are sent as given.
     */
    private static Map<String, String> extraHeaders = new HashMap<String, String>();

    /**
     * Main routine of the tool.
     * @param args the command line options.
     */
    public static void main(String[] args) throws Exception
    {
        //
        // Parse command line arguments.
        //

        ArrayList<File> requestfiles = new ArrayList<File>();
        // Defaults used when -out or -url is not supplied.
        File acknowledgementfile = new File("syncack.bin");
        URL serverurl = new URL("http://localhost:8888/tellenix/deviceservices");

        ArgParser ap = new ArgParser(args);
        try
        {
            while (ap.nextOption() != null)
            {
                if (ap.isOption("-help"))
                {
                    printUsage("Sends off-line sync data to back office.");
                }
                else if (ap.isOptionWithValue("-url"))
                {
                    serverurl = new URL(ap.popArgument());
                }
                else if (ap.isOptionWithValue("-out"))
                {
                    acknowledgementfile = new File(ap.popArgument());
                }
                else if (ap.isOptionWithArgs("-header", 2))
                {
                    // Arguments are evaluated left to right, so the first popped value is the name
                    // and the second the value. A repeated name keeps the last value.
                    extraHeaders.put(ap.popArgument(), ap.popArgument());
                }
                else if (ap.getOption().startsWith("-"))
                {
                    printUsage("Unknown option: " + ap.getOption());
                }
                else
                {
                    // Any argument not starting with '-' is taken as a sync file or directory.
                    requestfiles.add(new File(ap.getOption()));
                }
            }
        }
        catch (Exception err)
        {
            printUsage("Problem processing " + ap.getOption() + " command line option:\n    " + err);
        }

        // Files are ordered by the sync time of their first message, so requests reach the server
        // in chronological order.
        Collection<File> sortedfiles = collectSyncFiles(requestfiles);
        // printUsage exits, so the loop below always has at least one file.
        if (sortedfiles.size() == 0)
        {
            printUsage("Please supply at least one sync message file or directory.");
        }

        LicenseMessage response = null;
        LicenseMessage recentResponse = null;
        LicenseMessage.PropertyMap record = null;
        
        for (File file : sortedfiles)
        {
            FileInputStream inputstream = new FileInputStream(file);

            // Read all sync messages from file
            LicenseMessage messages = new LicenseMessage();
            // A file may hold several concatenated messages; each is sent as its own request, with
            // a fresh LicenseMessage per record.
            while ((record = messages.readMessage(inputstream)) != null)
            {
                //
                // send request
                //
                response = sendSyncMessage(new SyncMessage(record), serverurl);
                
                // Only responses with records are kept, so a later empty reply does not replace
                // the last acknowledgement.
                if (response.recordCount() > 0)
                {
                    recentResponse = response;
                }
                messages = new LicenseMessage();
            }
            inputstream.close();
        }
        
        // Log most recent sync acknowledgement message only
        if ((recentResponse != null ? recentResponse.recordCount() : 0) == 0)
        {
            System.out.println("No response received.");
        }
        else
        {
            // Only the first record's type is reported. The whole response is written whatever its
            // type.
            record = recentResponse.getRecord(0);
            if (record.isMessageType(TellenixTypes.PropMessageType.SYNC_ACKNOWLEDGMENT))
            {
                System.out.println("Successfully sent sync data and received a sync acknowledgement.");
            }
            else if (record.isMessageType(TellenixTypes.PropMessageType.ERROR))
            {
                System.out.println("Error response received.");
            }
            else
            {
                System.out.println("Unexpected response received.");
            }

            // Write the response file
            FileOutputStream ofile = new FileOutputStream(acknowledgementfile);
            recentResponse.writeAndClose(ofile);
        }
    }

    /**
     * Walks a directory or file to find the list of sync files, ordered by sync timestamp.
     * @param requestfiles files or directories to process.
     * @return the sync files in timestamp order.
     */
    private static Collection<File> collectSyncFiles(ArrayList<File> requestfiles)
    {
        // Keyed by sync time in milliseconds. TreeMap iterates keys in ascending order, and files
        // sharing a key keep their insertion order.
        TreeMap<Long, List<File>> tempset = new TreeMap<Long, List<File>>();
        File theFile;

        for (File curfile : requestfiles)
        {
            if (curfile.isDirectory())
            {
                File[] files = curfile.listFiles(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        // Every rejected name is printed, subdirectories included.
                        boolean result = name.toLowerCase().endsWith(SYNC_FILE_EXTENSION);
                        if (!result)
                        {
                            System.out.println("Unsupported file extension - " + name + ".");
                        }
                        return result;
                    }
                });

                for (int i = 0; i < files.length; i++)
                {
                    theFile = files[i];
                    indexSyncFile(tempset, theFile);
                }

            }
            else
            {
                // The warning for an explicit file shows its lower-cased name.
                String lowerName = curfile.getName().toLowerCase();
                if (lowerName.endsWith(SYNC_FILE_EXTENSION))
                {
                    indexSyncFile(tempset, curfile);
                }
                else
                {
                    System.out.println("Unsupported file extension - " + lowerName + ".");
                }
            }
        }

        Collection<File> sortedSyncList = new LinkedList<File>();
        Collection<List<File>> sortedsets = tempset.values();
        for (List<File> files : sortedsets)
        {
            sortedSyncList.addAll(files);
        }
        return sortedSyncList;
    }

    /**
     * Helper method that builds a TreeMap to extract the timestamp from 
     * each sync file before being added to a Collection
     * @param index        TreeMap to hold the file Collections
     * @param theFile    the file to check and add to the collection
     */
    private static void indexSyncFile(TreeMap<Long, List<File>> index, File theFile)
    {
        // Only the first message decides the timestamp. Files whose first record is not a
        // SYNC_MESSAGE are left out without a message. Any read or parse failure, including an
        // empty file, exits with status 1.
        LicenseMessage.PropertyMap thisRecord = null;
        FileInputStream theStream = null;
        LicenseMessage messages = new LicenseMessage();
        try
        {
            theStream = new FileInputStream(theFile);
            thisRecord = messages.readMessage(theStream);
            if (thisRecord.isMessageType(TellenixTypes.PropMessageType.SYNC_MESSAGE))
            {
                long timestamp = new SyncMessage(thisRecord).getLastSyncTime().getMilliseconds();
                List<File> thisGroup = null;
                // A duplicate timestamp only warns; both files are kept and sent in the order they
                // were indexed.
                if (index.containsKey(timestamp))
                {
                    thisGroup = index.get(timestamp);
                    System.err.println("Warning: file " + theFile + " has duplicate timestamp with "
                            + thisGroup.get(0) + ".");
                }
                else
                {
                    index.put(timestamp, thisGroup = new LinkedList<File>());
                }
                thisGroup.add(theFile);
            }
            theStream.close();
        }
        catch (Exception e)
        {
            System.err.println("Problem parsing file, " + theFile + ":\n    " + e.getLocalizedMessage());
            System.exit(1);
        }
    }

    /**
     * Helper method that uses a URLConnection to send the
     * proper sync message to the server
     * @param message    the message contents to send to the server
     * @param serverurl    The URL of the back-office server
     * @return the response read from the server
     */
    private static LicenseMessage sendSyncMessage(SyncMessage message, URL serverurl)
    {
        // Any failure while sending or reading exits with status 1, so the caller never gets null.
        URLConnection conn = null;
        try
        {
            conn = serverurl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            for (Map.Entry<String, String> header : extraHeaders.entrySet())
            {
                conn.setRequestProperty(header.getKey(), Codecs.urlEncode(header.getValue()));
            }

            OutputStream out = conn.getOutputStream();
            // The body must be fully written before getInputStream, which completes the request
            // and reads the reply.
            message.writeAndClose(out);
        }
        catch (Exception err1)
        {
            System.err.println("Problem sending request to server:\n    " + err1.getLocalizedMessage());
            System.exit(1);
        }

        // Read the response

        LicenseMessage response = new LicenseMessage();
        try
        {
            // For an HTTP URL, an error status makes getInputStream throw, so the tool exits
            // instead of reading an error body.
            InputStream in = conn.getInputStream();
            response.readAll(in);
        }
        catch (Exception err)
        {
            System.err.println("Problem getting response:\n    " + err.getLocalizedMessage());
            System.exit(1);
        }

        return response;

    }

    /**
     * Displays help information.
     * @param msg the initial text to print.
     */
    private static void printUsage(String msg)
    {
        // Issue error message.
        System.err.println(msg);
        System.err.println();

        // Print command usage.
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    backofficeofflinesynctool -help | [-url server-url] [-out response-file]");
        System.err.println("\t\t\t\t      input-messages ... ");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help                 Prints this help information and exits.");
        System.err.println();
        System.err.println("    -url server-url       URL of back-office server. The request will be");
        System.err.println("                          posted to this URL and the last response received");
        System.err.println("                          will be saved.");
        System.err.println();
        System.err.println("    -out response-file    Output binary response file. Defaults to");
        System.err.println("                          'syncack.bin' in the current directory.");
        System.err.println();
        System.err.println("    input-messages        Input sync message file(s) or directory.");
        System.err.println("                          If a directory, all sync messages in that");
        System.err.println("                          directory will be read.");

        // Always exits with status 1, including for -help.
        System.exit(1);
    }

}
