package com.tellenix.lm;

import java.io.FileNotFoundException;

/**
 * Class to apply formatting rules to exceptions.
 * <p>
 * We take the "localizedMessage", or else the exception's string without its "java.lang." prefix,
 * and prepend a hint for a few exception types.
 */
public class ErrorFormatter
{

    // Query

    public static String format(Throwable t) {
        // The localized message wins. Only when it is null does the text from toString, class name
        // plus message, get used.
        String msg = t.getLocalizedMessage();
        if (msg == null) {
            msg = t.toString();
            if (msg.startsWith("java.lang.")) {
                // "java.lang." is 10 characters, so "java.lang.IllegalStateException" becomes
                // "IllegalStateException".
                msg = msg.substring(10);
            }
        }
        if (t instanceof NumberFormatException) {
            msg = "Not a valid number. " + msg;
        } else
        if (t instanceof FileNotFoundException) {
            msg = "Not found: " + msg;
        }
        return msg;
    }

    public static boolean hasCause(Throwable t, Class<? extends Throwable> causeType) {
        // Starts at the cause, so t itself never counts. Subclasses of causeType also match.
        while ((t = t.getCause()) != null) {
            if (causeType.isAssignableFrom(t.getClass())) {
                return true;
            }
        }
        return false;
    }
}
