/*
 * Writes bytes as the body of a Lua function get_identity_data that returns them as one string.
 * The constructor prints the header and opens the first string literal. Each write appends one
 * decimal byte escape. close prints the footer that joins the table with table.concat. Output is
 * valid only when close is called once, after the last write.
 */
package com.tellenix.lm.license;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class LuaIdentityWriter extends OutputStream {

    public LuaIdentityWriter(PrintStream out, String courtesyInfo) {
        this(out, courtesyInfo, false);
    }

    public LuaIdentityWriter(PrintStream out, String courtesyInfo, boolean linkingDisabled) {
        this(out, null, courtesyInfo, linkingDisabled);
    }

    public LuaIdentityWriter(PrintStream out, String copyright, String courtesyInfo, boolean linkingDisabled) {
        this.out = out;
        out.println();
        if (copyright != null) {
            out.print(copyright.replace("/*", "--[[").replace("*/", "--]]"));
            out.println();
        }
        out.println("function get_identity_data()");
        out.println("\tlocal t = {");
        out.print("\t\t\"");
    }

    @Override
    public void write(int b) throws IOException {
        final int BYTES_PER_LINE = 16;

        // After 16 escapes the literal is closed with a comma, making a new table entry, and a
        // fresh literal is opened.
        if (bytesOnLine > 0 && bytesOnLine >= BYTES_PER_LINE) {
            out.println("\", ");
            out.print("\t\t\"");
            bytesOnLine = 0;
        }

        out.print("\\");
        // Pads to three digits so a following escape or digit is never read as part of this one:
        // byte 7 becomes \007 and byte 0xff becomes \255.
        if ((b & 0xff) < 10) {
            out.print("00");
        } else if ((b & 0xff) < 100) {
            out.print("0");
        }
        out.print(Integer.toString(b & 0xff));
        bytesOnLine += 1;
    }

    @Override
    public void close() throws IOException {
        out.println("\"");
        out.println("\t}");
        out.println("\treturn table.concat(t)");
        out.println("end");
        super.close();
    }

    private int bytesOnLine = 0;
    private PrintStream out;
}
