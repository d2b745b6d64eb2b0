package com.tellenix.lm;

import com.tellenix.lm.messages.Messages;

/**
 * Checked exception that carries a message key and arguments for a formatted message.
 * <p>
 * Certain key values are predefined in the class {@link ErrorKeys}.
 */
public class LicenseException
    extends Exception
    implements KeyedError
{

    // Construction

    /**
     * Construct with a message key and no substituted message arguments.
     *
     * @param key
     */
    public LicenseException(String key) {
        // With null as the first argument this resolves to the (Throwable, String) constructor, so
        // args stays null.
        this(null, key);
    }

    /**
     * Construct with a message key and a set of arguments to substitute in.
     * @param key
     * @param args
     */
    public LicenseException(String key, Object... args) {
        this(null, key, args);
    }

    /**
     * Construct with an embedded exception and no substituted message arguments.
     * @param key
     * @param e
     */
    public LicenseException(Throwable e, String key) {
        // Throwable.getMessage returns this text fixed at construction, while getLocalizedMessage
        // below re-formats from key and args on every call.
        super(Messages.get(key), e);
        this.key = key;
    }

    /**
     * Construct with a message key, a set of arguments to substitute in, and an embedded exception.
     * @param key
     * @param e
     * @param args
     */
    public LicenseException(Throwable e, String key, Object... args) {
        super(formatMessage(key, args), e);
        this.key = key;
        this.args = args;
    }

    /**
     * Copy constructor.
     *
     * @param other
     */
    public LicenseException(LicenseException other) {
        // The reported flag is not copied; the copy starts with it false.
        this(other.getCause(), other.key, other.args);
    }

    // Query

    /* (non-Javadoc)
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Formatted again on each call, never cached. args is null for instances built from a key
        // alone.
        return formatMessage(key, args);
    }

    /* (non-Javadoc)
     * @see com.tellenix.lm.KeyedError#getFullMessage()
     */
    @Override
    public String getFullMessage() {
        return getLocalizedMessage() + "\nkey=" + key;
    }

    /* (non-Javadoc)
     * @see com.tellenix.lm.KeyedError#getKey()
     */
    @Override
    public String getKey() {
        return key;
    }

    /* (non-Javadoc)
     * @see com.tellenix.lm.KeyedError#getArgs()
     */
    @Override
    public Object[] getArgs() {
        // Returns the stored array itself, which is null when only a key was given.
        return args;
    }

    /**
     * Only a flag for callers to set and read; nothing in this class reads it.
     */
    public boolean isReported()
    {
        return reported;
    }

    public void setReported(boolean reported)
    {
        this.reported = reported;
    }

    // Internal

    private String      key;
    private Object []   args;
    private boolean     reported;

    private static String formatMessage(String key, Object... args) {
        return Messages.format(key, args);
    }
}
