/*
 * Checked exception whose message says why decoding some input failed.
 */
package org.dmfs.utils;

public class DecodingException extends Exception
{
    public DecodingException(String message)
    {
        super(message);
    }
}
