package com.tellenix.lm;

import com.tellenix.lm.messages.Messages;

/**
 * A potentially-deferred way to carry and extract a message key and a set of substitute arguments.
 */
public class MessageTemplate
{

    // Construction

    public MessageTemplate(String key, Object... args) {
        // Nothing is formatted here. args is kept as passed, and formatting waits until
        // getMessage.
        this.key = key;
        this.args = args;
    }

    // Query

    public String getKey() {
        return key;
    }

    public Object [] getArgs() {
        return args;
    }

    public String getMessage() {
        // Re-formats on every call, so a template can be kept and rendered later.
        return Messages.format(key, args);
    }

    // Internal

    private String      key;
    private Object[]    args;
}
