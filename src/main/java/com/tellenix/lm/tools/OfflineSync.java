/*
 * Command-line tool that parses options, can fetch a bearer token from the server, and then either
 * posts an acknowledgement file and purges the spool files it covers, or downloads sync data into
 * a new timestamped spool file. The static accessToken is the only state shared between methods:
 * authorize sets it, and main passes it to each request method. main calls authorize before the
 * process or generate step, so the token is in place before either request. printUsage always ends
 * the JVM with status 1, so every path that calls it stops the run there.
 */
package com.tellenix.lm.tools;

import javax.json.Json;

import com.tellenix.lm.license.ArgParser;
import com.tellenix.lm.license.HostRecord2;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;
import com.tellenix.lm.signer.SignerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tool to generate and process offline sync data with the license server.
 *
 */
public class OfflineSync
{
    // obtain access token
    private static String accessToken = null;

    /**
     * Private so the class cannot be instantiated; everything runs through static methods.
     */
    private OfflineSync()
    {
    }

    public static void main(String[] args)
        throws LicenseMessageException, IOException, FileNotFoundException, RuntimeException, SignerException
    {
        String url_str = null;
        String generateLocation = null;
        String processAck = null;
        String authorizeUser = null;
        String authorizePass = null;
        boolean genData = false;
        boolean procAck = false;
        boolean force = false;
        boolean hasAuth = false;

        ArgParser ap = new ArgParser(args);
        try
        {
            // No arguments at all prints usage and exits.
            if (ap.nextOption() == null)
            {
                printUsage("Please supply a command line option.");
                System.exit(1);
            }
            else
            {
                do
                {
                    if (ap.isOption("-help"))
                    {
                        printUsage("Gather off-line sync data from the fne server.");
                    }
                    else if (ap.isOptionWithValue("-url"))
                    {
                        url_str = new String(ap.popArgument());
                    }
                    else if (ap.isOptionWithValue("-generate"))
                    {
                        genData = true;
                        generateLocation = new String(ap.popArgument());
                    }
                    else if (ap.isOption("-force"))
                    {
                        force = true;
                    }
                    else if (ap.isOptionWithArgs("-process", 2))
                    {
                        // -process takes two values, the acknowledgement file and then the spool
                        // directory. It shares generateLocation with -generate, so whichever of
                        // the two comes later on the command line sets the directory.
                        procAck = true;
                        processAck = new String(ap.popArgument());
                        generateLocation = new String(ap.popArgument());
                    }
                    else if (ap.isOptionWithArgs("-authorize", 2))
                    {
                        hasAuth = true;
                        authorizeUser = new String(ap.popArgument());
                        authorizePass = new String(ap.popArgument());

                    }
                    else
                    {
                        // An unknown option ends the run, because printUsage exits.
                        printUsage("Unknown option: " + ap.getOption());
                    }
                }
                while (ap.nextOption() != null);
            }
        }
        catch (Exception err)
        {
            // Any parse failure, such as an option missing its value, is reported with the option
            // being handled and then exits.
            printUsage("Problem processing " + ap.getOption() + " command line option:\n    " + err);
        }

        System.out.println("OfflineSync utility started.");

        // verify url string
        if (url_str == null)
            printUsage("Please specify the -url option.");

        // If the server does not answer 200, accessToken stays null and the later requests are
        // sent without an Authorization header.
        if (hasAuth)
            authorize(url_str, authorizeUser, authorizePass);

        // -process wins when both it and -generate are given. With neither, the tool prints its
        // start line and does nothing else.
        if (procAck)
        {
            File ackfile = new File(processAck);
            if (ackfile.isFile())
                processAcknowledgement(ackfile, generateLocation, url_str, accessToken);
            else
                System.err.println("Fatal Error: unable to find acknowledgement file: " + processAck);
        }
        else if (genData)
        {
            generateSyncData(generateLocation, url_str, force, accessToken);
        }
    }

    private static void processAcknowledgement(File ackfile, String generateLocation, String url_str, String accessToken)
            throws LicenseMessageException, IOException, FileNotFoundException, RuntimeException
    {
        // The constructor creates a missing directory, and exits if it cannot, or if the path is
        // not a directory.
        SpoolDirectory spooldir = new SpoolDirectory(generateLocation);
        if (!ackfile.isFile())
        {
            System.err.println("Fatal Error: unable to find acknowledgement file:" + ackfile.getAbsolutePath());
            return;
        }
        // The cutoff is the acknowledgement's last sync time in milliseconds. It is read before
        // posting, so an unreadable or empty acknowledgement throws before anything is sent.
        long timeStamp = SyncFiles.getSyncTimestamp(ackfile);
        URL url = null;


        try
        {
            url = new URL(url_str);
        }
        catch (MalformedURLException mfe)
        {
            throw new RuntimeException(mfe);
        }

        // Spool files are purged only when the server answers 200. PurgeHandler marks a file for
        // deletion on JVM exit when its last device record time is at or before the cutoff. For
        // example, with cutoff 1000, a file ranging 400–900 is marked and one ranging 400–1200 is
        // kept.
        if (FneHttpClient.postFile(url, ackfile, FneHttpClient.SYNC_CONTENT_TYPE, accessToken))
        {
            spooldir.processFiles(new PurgeHandler(timeStamp));

        }

         // The acknowledgement's status entries are printed whether or not the post succeeded;
         // this reads the file a second time.
         SyncFiles.printAcknowledgementStatus(ackfile);
    }

    /**
     * Fetches pages repeatedly and appends each page's serialized bytes to output. It returns true
     * only if at least one device record was written. For example, pages of 50 and 20 records
     * followed by an empty response give 70 and return true; a first empty response returns false.
     */
    private static boolean downloadSyncData(SpoolDirectory spooldir,
            FileOutputStream output, String url_str, boolean force, String accessToken)
            throws LicenseMessageException, IOException, SignerException
    {
        int devices = 0;
        boolean done = false;

        try
        {
            do
            {
                // force is cleared at the end of each pass, so only the first request carries the
                // caller's value and every later request sends force=false.
                URL url = new URL(url_str + "?force=" + force);
                LicenseMessage result = FneHttpClient.fetch(url, accessToken);
                if (result == null)
                    return false; // <-- early return

                // An empty serialized result ends the loop without writing; fetch returns an empty
                // message on HTTP 204.
                byte[] bytes = result.toBytes();
                if (bytes.length == 0)
                {
                    done = true;
                }
                else
                {
                    // parseDevices throws RuntimeException when the result has no records. That is
                    // caught below and the method returns false. A page with records but zero
                    // devices is still written, then ends the loop.
                    HostRecord2[] response = SyncFiles.parseDevices(result);
                    if (response.length == 0)
                        done = true;
                    output.write(bytes);
                    devices += response.length;
                }
                force = false;
            }
            while (!done);
            if (devices == 0)
            {
                System.out.println("No new data is available.");
                return false;
            }
            else
            {
                System.out.println("Sync completed for " + devices + " device records.");
                return true;
            }
        }
        catch (IOException ioe)
        {
            System.err.println("Unable to write sync file." + ioe);
        }
        catch (RuntimeException e)
        {
        }
        catch (SignerException e)
        {
        }
        // RuntimeException and SignerException are swallowed without a message and also yield
        // false, which makes the caller delete the file.
        return false;

    }

    /**
     * The new file is named from the current time as yyyyMMdd'T'HHmmss plus .fnesync inside the
     * spool directory. Two runs in the same second therefore target the same name.
     */
    private static void generateSyncData(String generateLocation, String url_str, boolean force, String accessToken)
            throws LicenseMessageException, IOException, SignerException
    {
        SpoolDirectory spooldir = new SpoolDirectory(generateLocation);
        File sync = spooldir.newSyncFile();
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(sync);
        }
        catch (FileNotFoundException e)
        {
            System.err.println("Unable to create sync file." + e);
            return;
        }

        // On success the file is kept unless closing fails. On any download failure the file is
        // closed and deleted, so no empty or partial spool file is left behind.
        if (downloadSyncData(spooldir, fos, url_str, force, accessToken))
        {
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                System.err.println("Unable to write sync file." + e);
                sync.delete();
            }
        }
        else
        {
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
            }
            sync.delete();
        }

    }

    private static void authorize(String url, String userid, String password)
            throws LicenseMessageException, IOException, SignerException
    {

        String authurl = url.substring(0, url.indexOf('/', url.indexOf("//") + "//".length()))
                + "/api/1.0/instances/~/authorize";
        HttpURLConnection connection = (HttpURLConnection) new URL(authurl).openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestMethod("POST");
        // The credentials are sent as the JSON body {"user": ..., "password": ...}.
        javax.json.JsonObject jsonObject = Json.createObjectBuilder().add("user", userid).add("password", password).build();
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
        writer.write(jsonObject.toString());
        writer.flush();
        String line;
        StringBuilder response = new StringBuilder();
        // Only a 200 response sets the token; any other code returns silently with accessToken
        // unchanged.
        if (connection.getResponseCode() == 200)
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            line = null;
            while ((line = reader.readLine()) != null)
            {
                response.append(line + '\n');
            }
            reader.close();

            // The token is taken from the "token" string field of the JSON response body.
            accessToken = Json.createReader(new StringReader(response.toString())).readObject().getString("token");
        }
    }

    /**
     * Prints msg and the usage text to stderr and always exits with status 1, including for -help.
     */
    private static void printUsage(String msg)
    {
        // Issue error message.
        System.err.println(msg);
        System.err.println();

        // Print command usage.
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    serverofflinesynctool -help | [-url server-url]");
        System.err.println("\t\t\t    [-generate sync-data-directory [-force]]");
        System.err.println("\t\t\t    [-process acknowledgement-file sync-data-directory]");
        System.err.println("\t\t\t\t[-authorize user password]");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help                 \tPrints this help information and exits.");
        System.err.println();
        System.err.println("    -url      server-url\tURL of license server.");
        System.err.println();
        System.err.println("    -generate sync-dir [-force] Request the server to generate and dump out");
        System.err.println(" \t\t\t\tthe sync data to sync-dir directory.");
        System.err.println(" \t\t\t\tUse -force option to start the sync window from ");
        System.err.println(" \t\t\t\tthe last sync acknowledgement processing time.");
        System.err.println();
        System.err.println("    -authorize user password    Perform authorization prior to sending request");
        System.err.println("\t\t\t\tto security enabled ULLS.");
        System.err.println();
        System.err.println("    -process ack-file sync-dir\tRequest the server to process the sync ");
        System.err.println("\t\t\t\tacknowledgement in ack-file and purge the");
        System.err.println("                \t\tsync data in sync-dir.");
        System.err.println();
        System.exit(1);
    }
}
