package com.tellenix.lm.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts for message keys, from the LicenseMessages bundle beside this class. A key the bundle
 * lacks stands for itself, so plain sentences may be passed as keys too.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.tellenix.lm.messages.LicenseMessages";

    private Messages()
    {
    }

    /**
     * @return the text for key, or key itself when the bundle has none; never null
     */
    public static String get(String key)
    {
        String text = getOptional(key);
        return (text == null) ? key : text;
    }

    /**
     * @return the text for key with args put in its MessageFormat places; args may be null
     */
    public static String format(String key, Object... args)
    {
        String text = get(key);
        if (args == null || args.length == 0)
            return text;
        try {
            return MessageFormat.format(text, args);
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * @return the text for key, or null when there is none; never throws
     */
    public static String getOptional(String key)
    {
        if (key == null)
            return null;
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        }
        catch (MissingResourceException e) {
            return null;
        }
    }
}
