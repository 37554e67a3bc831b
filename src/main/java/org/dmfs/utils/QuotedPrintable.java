package org.dmfs.utils;

import java.util.regex.Pattern;

/**
 * Utility class for parsing input in MIME Quoted-Printable encoding.
 *
 */
public abstract class QuotedPrintable
{
    /**
     * All patterns start with "^" and are only used with lookingAt on a substring that begins at
     * an "=".
     */
    private static final Pattern UPPER_HEX_ESCAPE = Pattern.compile("^=[A-F0-9][A-F0-9]");
    private static final Pattern LOWER_HEX_ESCAPE = Pattern.compile("^=[a-f0-9][a-f0-9]");
    /**
     * An "=" followed by optional tabs or spaces and then CR LF.
     */
    private static final Pattern SOFT_BREAK = Pattern.compile("^=[\\x09\\x20]*\\x0D\\x0A");


    /**
     * Copy the bytes of the characters from start to end of s into dest and return the next free index.
     */
    private static int copyChars(String s, int start, int end, byte[] dest, int offset)
    {
        byte[] bytes = s.substring(start, end).getBytes();
        System.arraycopy(bytes, 0, dest, offset, bytes.length);
        return offset + bytes.length;
    }


    /**
     * Decode one segment of input, usually a single line of input.
     */
    private static int decodeSegment(String encoded, byte[] dest, int offset, int flags) throws DecodingException
    {
        int end = encoded.length();
        // flag 2: keep invalid escape sequences instead of failing
        final boolean ignoreInvalidChars = BitFlags.hasFlag(flags, 2);
        // flag 1: accept lower case hex digits
        boolean allowLowerCase = BitFlags.hasFlag(flags, 1);
        int offs = 0;

        // scan all occurrences of an equals sign ("=")
        for (int idx = encoded.indexOf("=", offs); idx != -1; idx = encoded.indexOf("=", offs))
        {
            // Fewer than two characters follow the "=". With flag 2 the loop stops, and the copy
            // after it keeps the "=" and its tail unchanged.
            if (idx + 2 >= end)
            {
                if (!ignoreInvalidChars)
                {
                    throw new DecodingException("premature ending");
                }
                break;
            }

            if (UPPER_HEX_ESCAPE.matcher(encoded.substring(idx)).lookingAt() || (allowLowerCase && (LOWER_HEX_ESCAPE.matcher(encoded.substring(idx))
                    .lookingAt())))
            {
                // add remaining bytes up to this "=XX" sequence
                offset = copyChars(encoded, offs, idx, dest, offset);

                // and the decoded byte
                dest[offset++] = (byte) (Integer.parseInt(encoded.substring(idx + 1, idx + 3), 16) & 0xff);

                // increase position so we start after the "=XX" sequence
                offs = idx + 3;

            }
            else if (SOFT_BREAK.matcher(encoded.substring(idx)).lookingAt())
            {
                // soft break, == insert break here that is not actually there => skip "=\r\n"

                // add remaining bytes without the "="
                offset = copyChars(encoded, offs, idx, dest, offset);

                // we assume the input ends in "\r\n" because we looked at the input line by line. So just skip to the next "\n" character.
                offs = encoded.indexOf("\n", idx) + 1;
            }
            else if (ignoreInvalidChars)
            {
                // keep the "=" and the two characters following it as they are
                offset = copyChars(encoded, offs, idx + 3, dest, offset);

                offs = idx + 3;
            }
            else
            {
                // illegal characters
                throw new DecodingException("illegal characters after equals sign");
            }

        }

        // add remaining bytes
        if (offs < end)
        {
            offset = copyChars(encoded, offs, end, dest, offset);
        }

        // The next free index in dest, for the following segment.
        return offset;
    }


    /**
     * Decode a quoted-printable string. Depending on {@code flags} lower case or invalid hex codes are accepted. Accepts line breaks at arbitrary
     * positions as long as they're preceded by an "=" sign.
     *
     * @param flags
     *         flags controlling the decoding
     */
    public static byte[] decode(String encoded, int flags) throws DecodingException
    {
        // the decoded result is never longer than the input
        byte[] ret = new byte[encoded.getBytes().length];

        // pos is the read position in encoded, and offset is the write position in ret.
        int pos = 0;
        int offset = 0;

        // decode one line at a time (ends in CR LF)
        for (int idx = encoded.indexOf("\r\n", pos); idx != -1; idx = encoded.indexOf("\r\n", pos))
        {
            // Unlike base64 a line break in quoted-printable isn't necessarily at 76 characters, just make sure a single line does not exceed 78 characters.
            // flag 8 disables this check
            String line = encoded.substring(pos, idx + 2);
            if (BitFlags.lacksFlag(flags, 8) && line.length() > 78)
            {
                throw new DecodingException("line longer than 76 characters \"" + line + "\"");
            }
            // Each line is decoded together with its CR LF, so hard breaks are kept and soft
            // breaks are removed.
            offset = decodeSegment(line, ret, offset, flags);

            // check the next line
            pos = idx + 2;
        }

        // The text after the last CR LF is not length-checked. Empty input yields an empty array.
        offset = decodeSegment(encoded.substring(pos), ret, offset, flags);

        // trim the result to the decoded length
        byte[] trimmed = new byte[offset];
        System.arraycopy(ret, 0, trimmed, 0, offset);

        return trimmed;
    }
}
