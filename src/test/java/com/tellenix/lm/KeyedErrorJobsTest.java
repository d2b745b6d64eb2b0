/*
 * Checks how keyed exceptions turn message keys into text through the Messages bundle, how
 * wrapping keeps the cause and the text, and how ErrorFormatter renders plain exceptions. It also
 * checks that every bundle entry is a usable MessageFormat pattern.
 */
package com.tellenix.lm;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.messages.Messages;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

/** Keyed errors and the Messages bundle behind it. */
class KeyedErrorJobsTest
{
    @Test
    void keyedErrorsShowBundleTexts() {
        LicenseException e = new LicenseException("flxErr.badInterval", "renew", "2y");
        assertEquals("Invalid interval for renew: 2y", e.getLocalizedMessage());
        // The full message is the localized text, a newline, then key= followed by the key.
        assertEquals("Invalid interval for renew: 2y\nkey=flxErr.badInterval", e.getFullMessage());
        // A key the bundle lacks is shown as given, because Messages.get falls back to the key
        // itself.
        assertEquals("No such key.", new LicenseException("No such key.").getLocalizedMessage());
        assertEquals("No such key.\nkey=No such key.", new LicenseException("No such key.").getFullMessage());
    }

    @Test
    void keyedErrorBranches() {
        Exception cause = new IllegalStateException("inner");
        LicenseException e = new LicenseException(cause, ErrorKeys.UUID_NOT_HEX, "xyz");
        assertEquals("The UUID is not hexadecimal: xyz", e.getMessage());
        // Wrapping a keyed exception takes over its cause, rather than making the wrapped
        // exception the cause, and keeps its text.
        assertSame(cause, new LicenseException(e).getCause());
        assertEquals(e.getLocalizedMessage(), new LicenseException(e).getLocalizedMessage());
        // getArgs is null when no arguments were passed.
        assertNull(new LicenseException(ErrorKeys.NO_SIGNER).getArgs());
        assertEquals("No signer is available for the record.", new LicenseException(ErrorKeys.NO_SIGNER).getMessage());

        LicenseRuntimeException r = new LicenseRuntimeException(ErrorKeys.TOLERANT_BAD_RATIO, 300);
        assertEquals("Bad tolerance ratio 300.\nkey=flxErr.tolerantBadRatio", r.getFullMessage());
        assertEquals(r.getLocalizedMessage(), new LicenseRuntimeException(r).getLocalizedMessage());
        assertEquals("Unsupported short code version 9.", new MessageTemplate(ErrorKeys.SHORT_CODE_BAD_VERSION, 9).getMessage());

        assertEquals("Bad tolerance ratio 300.", ErrorFormatter.format(r));
        // With no message the simple class name is shown, a NumberFormatException gets a prefix
        // before its own message, and a FileNotFoundException gets "Not found: " before its
        // message.
        assertEquals("IllegalStateException", ErrorFormatter.format(new IllegalStateException()));
        assertEquals("Not a valid number. For input string: \"x\"", ErrorFormatter.format(new NumberFormatException("For input string: \"x\"")));
        assertEquals("Not found: a.bin", ErrorFormatter.format(new FileNotFoundException("a.bin")));
        // hasCause searches the chain below the exception, here from outer to e to the
        // IllegalStateException.
        assertTrue(ErrorFormatter.hasCause(new LicenseException(e, "outer"), IllegalStateException.class));
        // The exception itself does not count, so an exception with no cause gives false.
        assertFalse(ErrorFormatter.hasCause(cause, IllegalStateException.class));
    }

    @Test
    void bundleHoldsEveryErrorKeyAsAValidPattern() throws Exception {
        for (Field f : ErrorKeys.class.getFields()) {
            String key = (String) f.get(null);
            // Only constants starting with flx must be in the bundle; the others may be plain
            // sentences, which stand for themselves.
            if (key.startsWith("flx"))
                assertNotNull(Messages.getOptional(key), key);
        }
        ResourceBundle bundle = ResourceBundle.getBundle("com.tellenix.lm.messages.LicenseMessages");
        for (String key : bundle.keySet()) {
            String text = bundle.getString(key);
            // MessageFormat treats a single quote as a quoting character, so a quote in a text
            // would hide placeholders or vanish from the output.
            assertFalse(text.contains("'"), key);
            new MessageFormat(text);
        }
        // The expected text has no grouping separator, which MessageFormat's default number format
        // adds to values above 999 in locales such as English.
        assertEquals("Bad checksum 16231, computed 37480.", Messages.format(ErrorKeys.BINARY_BAD_CHECKSUM, 16231, 37480));
        assertNull(Messages.getOptional("no.such.key"));
        // With null args formatting is skipped, and the missing key stands for itself.
        assertEquals("no.such.key", Messages.format("no.such.key", (Object[]) null));
    }
}
