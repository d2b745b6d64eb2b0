/*
 * Checks two writers that turn identity bytes into source text. IdentitySourceWriter emits a Java
 * class whose field holds the bytes, and LuaIdentityWriter emits a Lua function that returns them.
 * The Java output is compiled with the system compiler and loaded through a separate class loader
 * to read each field. The Lua output is parsed back from its decimal escapes. Both must reproduce
 * the input bytes exactly.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Identity data written as Java source that compiles and as a Lua function. */
class IdentitySourceJobsTest {

    /**
     * Seeds Random with the length, so a given size always yields the same bytes.
     */
    static byte[] data(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /** Writes the bytes through the writer and returns the text it printed. */
    interface WriterMaker {
        OutputStream make(PrintStream out);
    }

    /**
     * The try block closes the writer before the text is read, so anything written on close is
     * included; CRLF line ends become LF so comparisons hold on any platform.
     */
    static String write(byte[] bytes, WriterMaker maker) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (OutputStream w = maker.make(new PrintStream(text, true, "UTF-8"))) {
            w.write(bytes);
        }
        return text.toString("UTF-8").replace("\r\n", "\n");
    }

    @Test
    void javaSourceCompilesAndHoldsTheBytes(@TempDir Path dir) throws Exception {
        // 200 and 57 bytes span several output lines, and the text input holds a space and a line
        // break.
        byte[] big = data(200), group = data(57), text = ("abc def\n" + "x".repeat(70)).getBytes(StandardCharsets.US_ASCII);
        Path p = Files.createDirectories(dir.resolve("p/q"));
        // The longer form adds a header line and a false flag; the shorter forms omit both.
        Files.writeString(p.resolve("Big.java"), write(big, out -> new IdentitySourceWriter(out, "// head", "p.q", "Big", "DATA", false)));
        Files.writeString(p.resolve("Group.java"), write(group, out -> new IdentitySourceWriter(out, "p.q", "Group", "IDENTITY_DATA")));
        Files.writeString(p.resolve("Empty.java"), write(new byte[0], out -> new IdentitySourceWriter(out, "p.q", "Empty", "bytes")));
        // With the true flag the field is a String, and the space and line break of the input are
        // absent from it: "abc def\n" plus 70 x becomes "abcdef" plus 70 x.
        Files.writeString(p.resolve("Text.java"), write(text, out -> new IdentitySourceWriter(out, "p.q", "Text", "TEXT", true)));
        // A return of 0 means all four files compiled; class files go into the temporary
        // directory.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
            p.resolve("Big.java").toString(), p.resolve("Group.java").toString(),
            p.resolve("Empty.java").toString(), p.resolve("Text.java").toString()));
        // A null parent keeps the loader from finding these class names anywhere but the compiled
        // directory.
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {dir.toUri().toURL()}, null)) {
            assertArrayEquals(big, (byte[]) loader.loadClass("p.q.Big").getField("DATA").get(null));
            assertArrayEquals(group, (byte[]) loader.loadClass("p.q.Group").getField("IDENTITY_DATA").get(null));
            assertArrayEquals(new byte[0], (byte[]) loader.loadClass("p.q.Empty").getField("bytes").get(null));
            assertEquals("abcdef" + "x".repeat(70), loader.loadClass("p.q.Text").getField("TEXT").get(null));
        }
    }

    @Test
    void luaOutputHoldsTheBytesAsDecimalEscapes() throws Exception {
        byte[] bytes = data(40);
        String lua = write(bytes, out -> new LuaIdentityWriter(out, "/* (c) Acme */", "info", false));
        assertTrue(lua.startsWith("\n--[[ (c) Acme --]]\nfunction get_identity_data()\n"), lua);
        assertTrue(lua.endsWith("\"\n\t}\n\treturn table.concat(t)\nend\n"), lua);
        // Each data line is two tabs, then a quoted run of three-digit decimal escapes.
        Matcher line = Pattern.compile("\t\t\"((?:\\\\\\d{3})+)\"").matcher(lua);
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        int lines = 0;
        while (line.find()) {
            lines++;
            // At most 16 escapes of four characters each fit on a line, so 40 bytes take 16 + 16 +
            // 8, three lines.
            assertTrue(line.group(1).length() <= 16 * 4);
            for (String esc : line.group(1).substring(1).split("\\\\"))
                seen.write(Integer.parseInt(esc));
        }
        assertEquals(3, lines);
        assertArrayEquals(bytes, seen.toByteArray());
        // The short constructor writes no header, and the single byte 7 becomes \007.
        assertEquals("\nfunction get_identity_data()\n\tlocal t = {\n\t\t\"\\007\"\n\t}\n\treturn table.concat(t)\nend\n",
            write(new byte[] {7}, out -> new LuaIdentityWriter(out, "info")));
    }
}
