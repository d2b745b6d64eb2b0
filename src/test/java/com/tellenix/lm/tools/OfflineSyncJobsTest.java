/*
 * Runs OfflineSyncTool and OfflineSync through their main methods against an HTTP sync server
 * class compiled when the tests start, then checks what they printed, the spool files and the
 * acknowledgement files. SpoolDirectory, PurgeHandler and SyncFiles are also tested directly. The
 * reflective start method is shared by all tests, each test starts its own server and stopStub
 * closes it, and run fills out and err for the asserts. Device times are written as epoch seconds
 * and read back in milliseconds, so 200 becomes 200000.
 */
package com.tellenix.lm.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tellenix.lm.license.ErrorMessage;
import com.tellenix.lm.license.HostRecord2;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.SyncAcknowledgment;
import com.tellenix.lm.license.SyncMessage;
import com.tellenix.lm.license.Timestamp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tools run through their own main against the stand-in server stubs/SyncServer.java,
 * compiled here and started on 127.0.0.1 with a free port; then the spool and sync-file rules.
 */
class OfflineSyncJobsTest
{
    @TempDir
    static Path stubClasses;
    /**
     * A fresh directory per test, holding device lists, sync files, spools and acknowledgements.
     */
    @TempDir
    Path dir;

    /**
     * Loaded through a separate class loader and called by reflection, so this test does not need
     * the server class on its compile path.
     */
    private static Method startStub;
    /**
     * Set by startStub and stopped after each test, so no listener outlives its test.
     */
    private HttpServer server;
    private String out;
    private String err;

    @BeforeAll
    static void compileStub() throws Exception
    {
        // Compiles with the JDK's built-in compiler against the test class path. A result of 0
        // means the compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", stubClasses.toString(),
                "-cp", System.getProperty("java.class.path"), "stubs/SyncServer.java"));
        // The parent is the test's own loader, so HttpServer and the project classes are the same
        // classes on both sides, and the cast of start's result works.
        ClassLoader loader = new URLClassLoader(new URL[] { stubClasses.toUri().toURL() },
                OfflineSyncJobsTest.class.getClassLoader());
        startStub = loader.loadClass("com.tellenix.lm.tools.SyncServer")
                .getMethod("start", int.class, File.class, String.class, String.class);
    }

    @AfterEach
    void stopStub()
    {
        if (server != null)
            server.stop(0);
    }

    /** Starts the stand-in with devices at the given epoch seconds; returns its base URL. */
    private String startStub(String user, String password, long... seconds) throws Exception
    {
        StringBuilder devices = new StringBuilder();
        // Writes one line per device in the form host-<seconds> <seconds>. That is the name the
        // sync message helper also uses for each device.
        for (long s : seconds)
            devices.append("host-").append(s).append(' ').append(s).append('\n');
        File file = dir.resolve("devices.txt").toFile();
        Files.write(file.toPath(), devices.toString().getBytes("UTF-8"));
        // Port 0 lets the system pick a free port. The actual port is read back from the server
        // address to build the URL.
        server = (HttpServer) startStub.invoke(null, 0, file, user, password);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
    }

    /** Runs a tool's main, keeping what it printed in out and err. */
    private void run(Executable main) throws Throwable
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Both streams are swapped for buffers. The finally block puts the real ones back even
        // when main throws; in that case out and err keep their previous values.
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try
        {
            main.execute();
        }
        finally
        {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        out = o.toString();
        err = e.toString();
    }

    /** Writes a SYNC_MESSAGE whose device records carry the given epoch seconds, in that order. */
    private static SyncMessage syncMessage(long... seconds)
    {
        // The cast selects the String constructor.
        SyncMessage message = new SyncMessage((String) null);
        for (long s : seconds)
            message.appendClientSync(new HostRecord2("host-" + s, new Timestamp(s)));
        return message;
    }

    private File writeSync(String name, long... seconds) throws Exception
    {
        File file = dir.resolve(name).toFile();
        // Needed for names such as spool/b.fnesync, whose subdirectory does not exist yet.
        file.getParentFile().mkdirs();
        syncMessage(seconds).writeAndClose(new FileOutputStream(file));
        return file;
    }

    private File writeAck(String name, long seconds, String status) throws Exception
    {
        File file = dir.resolve(name).toFile();
        SyncAcknowledgment ack = new SyncAcknowledgment(new Timestamp(seconds));
        // Stores the status text that printAcknowledgementStatus prints later.
        ack.getState().addExternal(0, status);
        ack.writeAndClose(new FileOutputStream(file));
        return file;
    }

    private File[] syncFiles(String spool)
    {
        return dir.resolve(spool).toFile().listFiles(new SyncFileFilter());
    }

    @Test
    void sendsSyncFilesOldestFirstAndSavesTheLastReply() throws Throwable
    {
        String url = startStub(null, null);
        // Given newest first, one file and a directory with another: sent oldest first all the same.
        File newest = writeSync("a.fnesync", 500, 600);
        writeSync("spool/b.fnesync", 100, 200);
        // A file without the sync extension in the directory is reported and skipped, not sent.
        Files.write(dir.resolve("spool/notes.txt"), new byte[] { 1 });
        File ack = dir.resolve("ack.bin").toFile();
        run(() -> OfflineSyncTool.main(new String[] { "-url", url, "-out", ack.toString(), newest.toString(),
                dir.resolve("spool").toString() }));
        assertTrue(out.contains("Unsupported file extension - notes.txt."), out);
        assertTrue(out.contains("Successfully sent sync data and received a sync acknowledgement."), out);
        // The saved reply's time is 600 s, shown as 600000 ms, which is the last record of
        // a.fnesync. That file was sent last, so the reply kept is the one for the newest data.
        assertEquals(600000L, SyncFiles.getSyncTimestamp(ack));

        // A second record that is no sync message gets an ERROR reply, which is kept as the last.
        File mixed = dir.resolve("mixed.fnesync").toFile();
        try (OutputStream stream = new FileOutputStream(mixed))
        {
            // Two records written into one stream. The try-with-resources block closes the stream
            // after both, so both are in the file.
            syncMessage(700).writeTo(stream);
            new ErrorMessage(1).writeTo(stream);
        }
        run(() -> OfflineSyncTool.main(new String[] { "-url", url, "-out", ack.toString(), "-header", "X-Run", "t1",
                mixed.toString() }));
        assertTrue(out.contains("Error response received."), out);
        LicenseMessage reply = new LicenseMessage();
        reply.readAll(Files.readAllBytes(ack.toPath()));
        assertTrue(reply.isOfType(com.tellenix.lm.TellenixTypes.PropMessageType.ERROR));
    }

    @Test
    void generatesOneSyncFileThenReportsNoNewData() throws Throwable
    {
        // The devices are listed as 100, 300, 200, but the generated file starts at 100 s and ends
        // at 300 s.
        String url = startStub(null, null, 100, 300, 200);
        run(() -> OfflineSync.main(new String[] { "-url", url, "-generate", dir.resolve("spool").toString() }));
        assertTrue(out.contains("Sync completed for 3 device records."), out + err);
        File[] files = syncFiles("spool");
        assertEquals(1, files.length);
        assertArrayEquals(new long[] { 100000L, 300000L }, SyncFiles.getTimestampRangeFromFile(files[0]));

        // File names have one-second resolution; a run in the same second would reuse the name.
        Thread.sleep(1100);
        run(() -> OfflineSync.main(new String[] { "-url", url, "-generate", dir.resolve("spool").toString() }));
        assertTrue(out.contains("No new data is available."), out + err);
        // The second run adds no file to the spool.
        assertEquals(1, syncFiles("spool").length);
    }

    @Test
    void processesTheAcknowledgementAndPurgesAcknowledgedFiles() throws Throwable
    {
        String url = startStub(null, null, 100, 200, 300);
        writeSync("spool/old.fnesync", 100, 200);
        writeSync("spool/new.fnesync", 150, 300);
        // Cutoff 200 s: old.fnesync ends at 200, which is not after the cutoff, so it is purged.
        // new.fnesync ends at 300 and is left alone and not mentioned in the output.
        File ack = writeAck("ack.bin", 200, "took 2");
        run(() -> OfflineSync.main(new String[] { "-url", url, "-process", ack.toString(), dir.resolve("spool").toString() }));
        assertTrue(out.contains("Purging file old.fnesync"), out + err);
        assertFalse(out.contains("new.fnesync"), out);
        assertTrue(out.contains(" Sync acknowledgement status: took 2"), out);

        // -force asks for the window from the acknowledgement just processed.
        run(() -> OfflineSync.main(new String[] { "-url", url, "-generate", dir.resolve("spool2").toString(), "-force" }));
        // Of the devices at 100, 200 and 300 s, only the one at 300 s is after the 200 s
        // acknowledgement, which gives one record.
        assertTrue(out.contains("Sync completed for 1 device records."), out + err);

        File missing = dir.resolve("missing.bin").toFile();
        run(() -> OfflineSync.main(new String[] { "-url", url, "-process", missing.toString(), dir.resolve("spool").toString() }));
        // A missing acknowledgement file is reported on the error stream, not thrown out of main.
        assertTrue(err.contains("Fatal Error: unable to find acknowledgement file: " + missing), err);
    }

    @Test
    void authorizesBeforeTheRequest() throws Throwable
    {
        String url = startStub("alice", "secret", 100, 200);
        run(() -> OfflineSync.main(new String[] { "-url", url, "-authorize", "alice", "wrong",
                "-generate", dir.resolve("spool").toString() }));
        // A wrong password ends with HTTP 401, and no sync file is written.
        assertTrue(err.contains("Request failed. HTTP Response=401"), err);
        assertEquals(0, syncFiles("spool").length);

        // The same options in another order succeed, so option position does not matter.
        run(() -> OfflineSync.main(new String[] { "-url", url, "-generate", dir.resolve("spool").toString(),
                "-authorize", "alice", "secret" }));
        assertTrue(out.contains("Sync completed for 2 device records."), out + err);
    }

    @Test
    void spoolDirectoryCreatesTheDirectoryAndVisitsOnlySyncFiles() throws Exception
    {
        String name = dir.resolve("a/b").toString();
        // The constructor creates the missing nested directories.
        SpoolDirectory spool = new SpoolDirectory(name);
        assertTrue(new File(name).isDirectory());
        // New names are eight digits, a T, six digits and .fnesync. Both calls return files inside
        // the spool directory.
        assertTrue(spool.newSyncFile().getName().matches("\\d{8}T\\d{6}\\.fnesync"));
        assertEquals(new File(name), spool.newSyncFile().getParentFile());

        writeSync("a/b/x.fnesync", 1);
        writeSync("a/b/Y.FNESYNC", 2);
        writeSync("a/b/z.txt", 3);
        new File(name, "dir.fnesync").mkdir();
        List<String> seen = new ArrayList<String>();
        // Matching ignores case. A .txt file and a directory named like a sync file are both
        // skipped. The sort removes any dependence on listing order.
        spool.processFiles(file -> seen.add(file.getName()));
        seen.sort(null);
        assertEquals(List.of("Y.FNESYNC", "x.fnesync"), seen);
    }

    @Test
    void purgeHandlerPurgesFilesWhoseLastRecordIsNotAfterTheCutoff() throws Throwable
    {
        File equal = writeSync("equal.fnesync", 100, 200);
        File later = writeSync("later.fnesync", 100, 201);
        File firstLater = writeSync("unsorted.fnesync", 300, 150);
        // Cutoff 200000 ms. equal ends at 200 s and is purged, later ends at 201 s and is kept,
        // and unsorted ends at 150 s and is purged even though its first record is at 300 s. Only
        // the last record counts.
        PurgeHandler purge = new PurgeHandler(200000L);
        run(() -> {
            purge.process(equal);
            purge.process(later);
            purge.process(firstLater);
        });
        assertEquals("Purging file equal.fnesync\nPurging file unsorted.fnesync\n", out.replace("\r", ""));
        // After process reports the purge, the file is still on disk.
        assertTrue(equal.exists());
    }

    @Test
    void syncFilesReadRangesDevicesAndAcknowledgements() throws Throwable
    {
        // The range is the first and last record in file order, not the minimum and maximum, so
        // 300 comes before 150.
        assertArrayEquals(new long[] { 300000L, 150000L }, SyncFiles.getTimestampRangeFromFile(writeSync("r.fnesync", 300, 150)));
        LicenseMessage message = new LicenseMessage();
        message.readAll(syncMessage(5, 6).toBytes());
        assertArrayEquals(new long[] { 5000L, 6000L }, SyncFiles.getTimestampRange(message));

        // No devices: parseDevices gives an empty array for a record, readDevices refuses the file,
        // and a message without records is refused by both.
        message.readAll(syncMessage().toBytes());
        assertEquals(0, SyncFiles.parseDevices(message).length);
        File none = writeSync("none.fnesync");
        File empty = dir.resolve("empty.bin").toFile();
        empty.createNewFile();
        // run captures what readAcknowledgement prints about the empty file before it throws.
        run(() -> {
            assertThrows(RuntimeException.class, () -> SyncFiles.readDevices(none));
            assertThrows(RuntimeException.class, () -> SyncFiles.parseDevices(new LicenseMessage()));
            assertThrows(RuntimeException.class, () -> SyncFiles.readAcknowledgement(empty));
        });
        assertTrue(err.contains("Sync acknowledgement is empty:empty.bin"), err);

        File ack = writeAck("ack.bin", 42, "first");
        // 42 s is read back as 42000 ms.
        assertEquals(42000L, SyncFiles.getSyncTimestamp(ack));
        run(() -> SyncFiles.printAcknowledgementStatus(ack));
        // The status print starts with a line holding one space, followed by the status line.
        assertEquals(" \n Sync acknowledgement status: first\n", out.replace("\r", ""));
    }
}
