package com.tellenix.lm.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.TellenixTypes;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Send HTTP messages to an FNE server and process the response.
 */
class FneHttpClient
{

    /*
     * HTTP content type of sync data.
     */
    static final String SYNC_CONTENT_TYPE = "application/vnd.flexera.fne.sync.data";

    /*
     * Error reported when sync operation is not enabled:
     */
    static final long NOT_CONFIGURED_CODE = TellenixTypes.ErrorCode.SERVER_SYNC_TO_FNO_OFFLINE_DISALLOWED.getId();
    
    /*
    * JSON error body returned by the server.
    */
    private static class RestException {
       public String key;
       public String message;
       public Object[] arguments;
    }


    /**
     * Produce error message for server failed response.
     * 
     * @param connection the connection whose request failed
     */
    private static void printErrorResponse(HttpURLConnection connection)
    {
        // No error body means nothing is printed.
        InputStream error = connection.getErrorStream();
        if (error == null)
        {
            return;
        }
        String ct = connection.getContentType();
        if (ct != null && ct.startsWith("text"))
        {
            // Text is printed only when Content-Length is positive, and only the bytes returned by
            // a single read are shown.
            int length = connection.getContentLength();
            if (length > 0)
            {
                byte[] content = new byte[length];
                try
                {
                    int offset = error.read(content);
                    String msg = new String(content, 0, offset, "UTF-8");
                    System.err.println("Server error response:" + msg);
                }
                catch (IOException e)
                {
                }
            }
        }
        
        else if (ct != null && ct.startsWith("application/json")) {
            // A default ObjectMapper rejects unknown JSON properties. A body with fields other
            // than key, message and arguments ends in the ignored IOException, and nothing is
            // printed.
            ObjectMapper mapper = new ObjectMapper();
            try {
               RestException ex = mapper.readValue(error, RestException.class);
               System.err.println("Server error response:" + ex.message);
               return;
            }
            catch (IOException e) {}
        }
        
        else
        {
            // Any other content type is parsed as a license message, dumped to standard output,
            // and each nonzero error code is reported.
            LicenseMessage msg = new LicenseMessage();
            try
            {
                msg.readAll(error);
                msg.print(System.out, LicenseMessage.Style.COMPACT);
                for (int i = 0; i < msg.recordCount(); i++)
                {
                    int responseCode = msg.getRecord(i).getInt(TellenixTypes.PropName.ERROR_RESPONSE_CODE);
                    if (responseCode != 0)
                    {
                        if (responseCode == NOT_CONFIGURED_CODE)
                        {
                            System.err.println("Server has not been configured for offline FNO sync.");
                        }
                        else
                        {

                            // Long.toHexString sign-extends a negative code, e.g. -1 prints
                            // ffffffffffffffff.
                            System.err.println("Server error response: error code= 0x" + Long.toHexString(responseCode));
                        }
                    }
                }
            }
            catch (LicenseMessageException e)
            {
            }
        }
    }

    /**
     * Send an http request and return response.
     * 
     * @param url the address to request
     * @param accessToken the access token for authentication, may be null
     * @return the response, or null if unsuccessful
     */
    public static LicenseMessage fetch(URL url, String accessToken)
    {
        // Returns an empty message for HTTP 204, the parsed body for 200, and null for a
        // connection failure or any other status.
        HttpURLConnection connection = null;
        InputStream response = null;
        int responseCode = 500;
        try
        {
            connection = (HttpURLConnection) url.openConnection();

            if(accessToken!=null){
                connection.setRequestProperty("Authorization","Bearer " +accessToken);
            }
            connection.connect();
            responseCode = connection.getResponseCode();
        }
        catch (IOException e)
        {
            // the response code may still be readable after an exception
            try
            {
                // HttpURLConnection may throw for an error status yet still report the code; -1
                // means no valid HTTP response was read.
                responseCode = connection.getResponseCode();
                if (responseCode == -1) // Cannot even read response code, HTTP request failed
                {
                    System.err.println("Failed to connect to FNE Server." + e);
                    return null;
                }
            }
            catch (IOException ignored)
            {
                System.err.println("Failed to connect to FNE Server." + e);
                return null;
            }
        }

        LicenseMessage signedmessage = new LicenseMessage();

        // Callers treat an empty message as the end of the data.
        if (responseCode == 204)
        {
            // No new data is available.
            return signedmessage; // <-- early return
        }

        if (responseCode != 200)
        {
            System.err.println("Request failed. HTTP Response=" + responseCode);
            printErrorResponse(connection);
            return null; // <-- early return
        }

        try // 200
        {
            if (responseCode == 200)
            {
                response = connection.getInputStream();
                signedmessage.readAll(response);

            }
            return signedmessage;
        }
        catch (Exception e)
        {
            System.err.println("Session Failed." + e);
        }
        return null;
    }

    /**
     * Send flex message to server A blocking version of HTTP that will not return until after server returns the
     * status, but does NOT process the status message.
     * 
     * @param url to receive message
     * @param message to send to server
     * @param contenttype format of contents in message
     * @param accessToken the access token for authentication
     * @return true if Server acknowledges receipt of message
     */
    public static boolean post(URL url, byte[] message, String contenttype, String accessToken)
    {
        // Returns true only for HTTP 200. A 401 prints a credentials hint; other statuses print
        // the code and reason.
        int responseCode;
        String responseMessage = null;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Fixed-length mode sends Content-Length from the array without buffering the body.
            // Writing a different number of bytes makes the connection throw IOException.
            connection.setFixedLengthStreamingMode(message.length);
            connection.setRequestProperty("Content-Type", contenttype);

            if(accessToken !=null){
                connection.setRequestProperty("Authorization","Bearer "+accessToken);
            }
            OutputStream out = connection.getOutputStream();
            out.write(message);
            out.flush();
            // Reading the response code completes the request; the output stream is closed only
            // after that.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            out.close();
            if (responseCode != 200)
            {
                if(responseCode == 401){
                    System.err.println("Please provide the correct credentials for authorization.");
                }else
                     System.err.println("Response Code : " + responseCode + " Message : " + responseMessage);
            }
        }
        catch (IOException e)
        {
            System.err.println("HTTP POST to " + url + "failed" + e);
            return false; // <-- early return on failure
        }

        return responseCode == 200;
    }

    /**
     * Send contents of a file to back office server and return successful or not.
     * 
     * @param url of server
     * @param sync file containing bytes to send
     * @param contentType of request
     * @param accessToken the access token for authentication, may be null
     * @return true if request successful
     */
    public static boolean postFile(URL url, File sync, String contentType, String accessToken)
    {
        // 1: Load the entire sync file into memory
        FileInputStream fileInputStream = null;
        byte[] messagesFromDisk = null;
        try
        {
            fileInputStream = new FileInputStream(sync);
            // The whole file is held in memory, and the int cast limits it to files under 2 GiB.
            messagesFromDisk = new byte[(int) sync.length()];
            new DataInputStream(fileInputStream).readFully(messagesFromDisk);
            return post(url, messagesFromDisk, contentType, accessToken);
        }
        catch (FileNotFoundException e)
        {
            System.err.println("HTTP POST to " + url + "failed" + e);
            return false;
        }
        catch (IOException e)
        {
            System.err.println("HTTP POST to " + url + "failed" + e);
            return false;
        }
        finally
        {
            try
            {
                if (fileInputStream != null)
                {
                    fileInputStream.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
}
