package com.tellenix.lm.license;

/**
 * Walks a command line. nextOption makes the next unconsumed argument the current one; the
 * isOption tests look at it, and popArgument consumes the arguments that follow it.
 */
public class ArgParser
{
    public ArgParser(String[] args)
    {
        this.args = args;
    }

    /**
     * @return the next unconsumed argument, now current, or null when none is left
     */
    public String nextOption()
    {
        option = (next < args.length) ? args[next++] : null;
        return option;
    }

    /**
     * @return the current argument as given
     */
    public String getOption()
    {
        return option;
    }

    public boolean isOption(String name)
    {
        return name.equals(option);
    }

    /**
     * True when the current argument is name. Consumes nothing.
     *
     * @throws IllegalArgumentException if fewer than count arguments follow it
     */
    public boolean isOptionWithArgs(String name, int count)
    {
        if (!isOption(name))
            return false;
        if (args.length - next < count)
            throw new IllegalArgumentException(name + " needs " + count + " argument(s)");
        return true;
    }

    public boolean isOptionWithValue(String name)
    {
        return isOptionWithArgs(name, 1);
    }

    /**
     * @return the next argument as given, which is consumed
     */
    public String popArgument()
    {
        if (next >= args.length)
            throw new IllegalArgumentException("Missing argument after " + option);
        return args[next++];
    }

    private final String[] args;
    private int next = 0;
    private String option = null;
}
