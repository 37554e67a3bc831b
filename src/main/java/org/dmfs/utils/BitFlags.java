package org.dmfs.utils;

public final class BitFlags
{
    /**
     * Checks for whether a given {@code flag} is set in the given bitfield {@code flags}.
     */
    public static boolean hasFlag(int flags, int flag)
    {
        // With several bits in flag, all must be set. A zero flag always matches.
        return (flags & flag) == flag;
    }


    /**
     * Checks whether a given {@code flag} is not set in the given bitfield {@code flags}.
     */
    public static boolean lacksFlag(int flags, int flag)
    {
        // True only if none of the bits in flag are set.
        return (flags & flag) == 0;
    }
}
