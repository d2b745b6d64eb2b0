/*
 * Turns bytes written to it into Java source for a class holding those bytes, printed to a
 * PrintStream. The constructor prints the package, import, optional extra header text and the
 * class opening at once. write() emits the body, and close() prints the closing lines, so it must
 * be called once to finish the class. In text mode the input characters become one string
 * constant; otherwise the bytes are base64-encoded into a string literal that a static block
 * decodes into a byte array.
 */
package com.tellenix.lm.license;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.codec.binary.Base64;

/** IdentitySourceWriter converts identity data to java code that can be included in an application
    for client identity verification.
 */
public class IdentitySourceWriter extends OutputStream
{
    private int lineLength = 0;
    private boolean textMode;
    
    public IdentitySourceWriter(PrintStream output, String packageName, String className, String variableName) 
    {
        this(output, packageName, className, variableName, false);
    }

    public IdentitySourceWriter(PrintStream output, String packageName, String className, String variableName, boolean textMode) 
    {
        this(output, null, packageName, className, variableName, textMode);
    }
    
    public IdentitySourceWriter(PrintStream output, String additionalHead, String packageName, String className, String variableName, boolean textMode)
    {
        this.output = output;
        this.textMode = textMode;
        this.variableName = variableName;
        if ( ! Codecs.isBlank(packageName)) {
            output.println("package " + packageName + ';');
            output.println();
        }

        if (!textMode) {
            output.println("import java.util.Base64;");
            output.println();
        }

        if ( ! Codecs.isBlank(additionalHead)) {
            output.print(additionalHead);
            output.println();
        }
        
        output.println("public class " + className + " {");
        output.println();

        if (textMode) {
            output.println("    public static final String " + variableName + " = ");
            output.print("        \"");
        } else {
            output.println("    public static byte[] " + variableName + " = null;");
            output.println();
            output.println("    static {");
            output.println("            String identity_data_base64 =");
            output.println();
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        if (textMode) {
            // Text mode drops whitespace and wraps the literal every 64 characters, e.g. 130
            // characters give pieces of 64, 64 and 2 joined with +.
            if (Character.isWhitespace(b)) {
                return;
            }
            if (lineLength >= 64) {
                output.println("\" +");
                output.print("        \"");
                lineLength = 0;
            }
            output.print((char) b);
            lineLength++;
        } else {
            // Binary mode collects 57 bytes, which encode to exactly 76 base64 characters with no
            // padding.
            buffer[bufferLength++] = (byte)b;
            if (bufferLength == buffer.length)
                flushBuffer();
        }
    }

    @Override
    public void close() throws IOException
    {
        if (textMode) {
            output.println("\";");
        } else {
            if (bufferLength > 0)
                flushBuffer();
            // The trailing empty literal closes the chain of lines that each end with +.
            output.println("                \"\";");
            output.println();
            output.println("            " + variableName + " = Base64.getDecoder().decode( identity_data_base64 );");
            output.println("        }");
            output.println();
        }
        output.println("}");
        // OutputStream.close does nothing, so the PrintStream is left open for the caller.
        super.close();
    }

    private void flushBuffer() throws IOException
    {
        // A partial final buffer is copied to an exactly sized array so only filled bytes are
        // encoded, e.g. 20 bytes give 28 characters ending in one '='. This is the only place
        // padding can appear.
        if (bufferLength < buffer.length) {
            byte[] sizedBuffer = new byte[bufferLength];
            for (int n = 0 ; n < bufferLength ; n++)
                sizedBuffer[n] = buffer[n];
            output.print("                \"");
            output.write(Base64.encodeBase64( sizedBuffer));
            output.print("\"+");
        }
        else {
            output.print("                \"");
            output.write(Base64.encodeBase64( buffer));
            output.print("\"+");
        }
        output.println();
        bufferLength = 0;
    }

    private PrintStream output;
    private String variableName;
    int bufferLength;
    byte[] buffer = new byte[57]; // Must be a multiple of 3 to ensure no padding within base64 data after each group is converted.
}
