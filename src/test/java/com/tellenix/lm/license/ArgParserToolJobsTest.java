/*
 * Drives ArgParser over fixed token arrays. The parser is stateful. nextOption moves to the next
 * token and returns it, the isOption checks test only the token it last reached, and popArgument
 * consumes the tokens after that one so they are never returned as options.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The option forms the two sync tools parse their command lines with.
 */
class ArgParserToolJobsTest
{
    @Test
    void optionsFlagsValuesAndArgumentPairs()
    {
        ArgParser ap = new ArgParser(new String[] { "-force", "-url", "http://h/p", "-header", "N", "V", "dir" });
        assertEquals("-force", ap.nextOption());
        assertTrue(ap.isOption("-force"));
        // False because -force is still the current option; a check never looks ahead to later
        // tokens.
        assertFalse(ap.isOptionWithValue("-url"));

        ap.nextOption();
        assertTrue(ap.isOptionWithValue("-url"));
        assertEquals("-url", ap.getOption());
        assertEquals("http://h/p", ap.popArgument());

        ap.nextOption();
        // Succeeds because N and V remain after -header; they are then popped in order.
        assertTrue(ap.isOptionWithArgs("-header", 2));
        assertEquals("N", ap.popArgument());
        assertEquals("V", ap.popArgument());

        // A plain argument is returned as the next option; then the line is used up.
        assertEquals("dir", ap.nextOption());
        assertFalse(ap.isOption("-help"));
        assertNull(ap.nextOption());
        assertNull(ap.getOption());
    }

    @Test
    void tooFewArgumentsAreRefused()
    {
        ArgParser ap = new ArgParser(new String[] { "-process", "ack.bin" });
        ap.nextOption();
        assertFalse(ap.isOptionWithArgs("-authorize", 2));
        // The name matches but only one value follows, so the check throws rather than returning
        // false, and the message names the option; the value stays available to pop.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ap.isOptionWithArgs("-process", 2));
        assertTrue(e.getMessage().contains("-process"));
        assertEquals("ack.bin", ap.popArgument());
        // With nothing left, popArgument throws rather than returning null.
        assertThrows(IllegalArgumentException.class, ap::popArgument);
        assertNull(ap.nextOption());
    }
}
