package com.tellenix.lm.tools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellenix.lm.TellenixTypes.BackOfficeServerError;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.license.HostRecord2;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;
import com.tellenix.lm.license.ErrorMessage;
import com.tellenix.lm.license.SyncAcknowledgment;
import com.tellenix.lm.license.SyncMessage;
import com.tellenix.lm.license.Timestamp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;

/**
 * Stands in for the license server and the back-office server that OfflineSync and
 * OfflineSyncTool talk to, on 127.0.0.1 only. Every reply is built from the request with the
 * project's own message classes:
 * <ul>
 * <li>back office: a POSTed SYNC_MESSAGE gets a SYNC_ACKNOWLEDGMENT at its last device time, any
 * other body an ERROR record;</li>
 * <li>license server: GET answers the devices file's records newer than the window start (204 when
 * none); a POSTed acknowledgement sets the time a forced window starts from.</li>
 * </ul>
 * Started with a user and password, every request but authorize needs the Bearer token that
 * authorize hands out.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" stubs/SyncServer.java --port 8888 --devices devices.txt [--user U --password P]
 * </pre>
 * The devices file holds one device a line: {@code <host-id> <last-update-epoch-seconds>}.
 */
public class SyncServer
{
    private static final String AUTHORIZE_PATH = "/api/1.0/instances/~/authorize";

    private final File devices;
    private final String user;
    private final String password;
    private String token = null;
    // Epoch seconds of the newest record served, and of the last acknowledgement processed.
    private long newestServed = 0;
    private long lastAcknowledged = 0;

    private SyncServer(File devices, String user, String password)
    {
        this.devices = devices;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException
    {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            options.put(args[i], args[i + 1]);
        }
        HttpServer server = start(Integer.parseInt(options.get("--port")), new File(options.get("--devices")),
                options.get("--user"), options.get("--password"));
        System.out.println("SyncServer listening on " + server.getAddress());
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static HttpServer start(int port, File devices, String user, String password) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new SyncServer(devices, user, password)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (exchange.getRequestURI().getPath().equals(AUTHORIZE_PATH))
            {
                authorize(exchange);
            }
            else if (user != null && (token == null
                    || !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))))
            {
                reply(exchange, 401, null, null);
            }
            else if (exchange.getRequestMethod().equals("GET"))
            {
                generate(exchange);
            }
            else if (FneHttpClient.SYNC_CONTENT_TYPE.equals(exchange.getRequestHeaders().getFirst("Content-Type")))
            {
                acknowledge(exchange);
            }
            else
            {
                backOffice(exchange);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reply(exchange, 500, null, null);
        }
    }

    private void authorize(HttpExchange exchange) throws IOException
    {
        JsonObject credentials;
        try
        {
            credentials = Json.createReader(exchange.getRequestBody()).readObject();
        }
        catch (JsonException e)
        {
            credentials = Json.createObjectBuilder().build();
        }
        if (user != null && user.equals(credentials.getString("user", null))
                && password.equals(credentials.getString("password", null)))
        {
            token = UUID.randomUUID().toString();
            String body = Json.createObjectBuilder().add("token", token).build().toString();
            reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            reply(exchange, 401, null, null);
        }
    }

    /**
     * License server GET: the device records newer than the window start, oldest first.
     */
    private void generate(HttpExchange exchange) throws Exception
    {
        long start = "force=true".equals(exchange.getRequestURI().getQuery()) ? lastAcknowledged : newestServed;
        List<HostRecord2> records = new ArrayList<HostRecord2>();
        for (String line : Files.readAllLines(devices.toPath()))
        {
            String[] fields = line.trim().split("\\s+");
            if (Long.parseLong(fields[1]) > start)
            {
                records.add(new HostRecord2(fields[0], new Timestamp(Long.parseLong(fields[1]))));
            }
        }
        if (records.isEmpty())
        {
            reply(exchange, 204, null, null);
            return;
        }
        records.sort(HostRecord2::compareLastUpdate);
        SyncMessage message = new SyncMessage((String) null);
        for (HostRecord2 record : records)
        {
            message.appendClientSync(record);
        }
        newestServed = message.getLastSyncTime().getSeconds();
        reply(exchange, 200, "application/octet-stream", message.toBytes());
    }

    /**
     * License server POST of an acknowledgement: keeps its time for the next forced window.
     */
    private void acknowledge(HttpExchange exchange) throws IOException
    {
        LicenseMessage received = read(exchange);
        if (received == null || !received.isOfType(PropMessageType.SYNC_ACKNOWLEDGMENT))
        {
            reply(exchange, 400, null, null);
            return;
        }
        lastAcknowledged = new SyncAcknowledgment(received.getRecord(0)).getLastSyncTime().getSeconds();
        reply(exchange, 200, null, null);
    }

    /**
     * Back-office POST: a SYNC_MESSAGE is acknowledged at its last device time.
     */
    private void backOffice(HttpExchange exchange) throws Exception
    {
        LicenseMessage received = read(exchange);
        LicenseMessage answer;
        if (received != null && received.isOfType(PropMessageType.SYNC_MESSAGE))
        {
            SyncMessage sync = new SyncMessage(received.getRecord(0));
            SyncAcknowledgment acknowledgment = new SyncAcknowledgment(sync.getLastSyncTime());
            acknowledgment.getState().addExternal(0, "Received " + sync.getClientSyncs().length + " device records.");
            answer = acknowledgment;
        }
        else
        {
            answer = new ErrorMessage(received == null ? BackOfficeServerError.MESSAGE_CORRUPTED
                    : BackOfficeServerError.BAD_MESSAGE_TYPE);
        }
        reply(exchange, 200, "application/octet-stream", answer.toBytes());
    }

    /**
     * @return the records of the request body, or null if it cannot be read
     */
    private static LicenseMessage read(HttpExchange exchange)
    {
        LicenseMessage message = new LicenseMessage();
        try
        {
            message.readAll(exchange.getRequestBody());
            return message;
        }
        catch (LicenseMessageException e)
        {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        if (contentType != null)
        {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
        {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
