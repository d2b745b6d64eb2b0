package com.tellenix.lm;

import com.tellenix.lm.messages.Messages;

/**
 * Unchecked exception that carries a message key and arguments for a formatted message.
 * <p>
 * Certain key values are predefined in the class {@link ErrorKeys}.
 */
public class LicenseRuntimeException
    extends RuntimeException implements KeyedError
{

    // Construction

    /**
     * Construct with a message key and no substituted message arguments.
     *
     * @param key
     */
    public LicenseRuntimeException(String key) {
        // With null as the first argument this resolves to the (Throwable, String) constructor,
        // leaving args null.
        this(null, key);
    }

    /**
     * Construct with a message key and a set of arguments to substitute in.
     * @param key
     * @param args
     */
    public LicenseRuntimeException(String key, Object... args) {
        this(null, key, args);
    }

    /**
     * Construct with an embedded exception and no substituted message arguments.
     * @param key
     * @param e
     */
    public LicenseRuntimeException(Throwable e, String key) {
        // getMessage returns this construction-time text, while getLocalizedMessage below
        // re-formats from key and args.
        super(Messages.get(key), e);
        this.key = key;
    }

    /**
     * Construct with a message key, a set of arguments to substitute in, and an embedded exception.
     * @param key
     * @param e
     * @param args
     */
    public LicenseRuntimeException(Throwable e, String key, Object... args) {
        super(formatMessage(key, args), e);
        this.key = key;
        this.args = args;
    }

    /**
     * Copy constructor.
     *
     * @param other
     */
    public LicenseRuntimeException(LicenseRuntimeException other) {
        // Cause, key and args are carried over, so the copy formats the same message.
        this(other.getCause(), other.key, other.args);
    }

    // Query

    /* (non-Javadoc)
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Formatted again on every call, never cached. args is null when only a key was given.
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
        // Returns the stored array itself, which may be null.
        return args;
    }

    // Internal

    private String      key;
    private Object []   args;

    private static String formatMessage(String key, Object... args) {
        return Messages.format(key, args);
    }
}
