/*
 * Turns lines of text into a byte stream. Each read call returns the next number found, written as
 * 0x hex or signed decimal, reduced to its low eight bits. It returns -1 once the lines run out.
 */
package com.tellenix.lm.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads bytes written as text: decimal or <code>0x</code>-prefixed
 * hexadecimal numbers, each truncated to its lowest 8 bits.
 */
public class HexTextInputStream extends InputStream
{
    private BufferedReader reader;
    private String currentLine;
    private Matcher matcher;
    private static Pattern NUMBER_PATTERN = Pattern.compile("(?:(0x[\\da-f]+)|(-?\\d+))", Pattern.CASE_INSENSITIVE);
    
    public HexTextInputStream(InputStream stream)
    {
        this.reader = new BufferedReader(new InputStreamReader(stream));
    }

    @Override
    public int read() throws IOException
    {
        // find resumes after the previous match on the current line; lines with no number are
        // skipped until one matches.
        while (null == matcher || !matcher.find()) {
            currentLine = reader.readLine();
            if (null == currentLine) {
                return -1;
            }
            matcher = NUMBER_PATTERN.matcher(currentLine);
        }
        if (null != matcher.group(1)) {
            return 0xFF & Integer.valueOf(matcher.group(1).substring(2), 16);
        } else {
            // Masking wraps the value, so -1 gives 255 and 256 gives 0.
            return 0xFF & Integer.valueOf(matcher.group(2));
        }
    }

    @Override
    public void close() throws IOException
    {
        reader.close();
    }
}
