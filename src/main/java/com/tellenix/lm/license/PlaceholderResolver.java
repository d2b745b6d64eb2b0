/*
 * Replaces placeholders in text, by default ${name} where name holds word characters and dots,
 * with values registered through put.
 */
package com.tellenix.lm.license;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderResolver {

    public static final String DEFAULT_PATTERN = "\\$\\{([\\w.]+)\\}";

    public PlaceholderResolver() {
        this(DEFAULT_PATTERN);
    }

    public PlaceholderResolver(String pattern) {
        // A null pattern leaves resolve returning its input unchanged.
        if (pattern != null)
            this.pattern = Pattern.compile(pattern);
    }

    public PlaceholderResolver put(String key, Object value) {
        // Null is stored as an empty string, so has is true and resolve substitutes "".
        values.put(key, value == null ? "" : value);
        return this;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String resolve(String text) {
        if (text == null || pattern == null)
            return text;
        Matcher m = pattern.matcher(text);
        StringBuffer retval = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            if (has(key))
                m.appendReplacement(retval, Matcher.quoteReplacement(get(key).toString()));
        }
        m.appendTail(retval);
        return retval.toString();
    }

    private Pattern pattern;
    private Map<String, Object> values = new HashMap<String, Object>();
}
