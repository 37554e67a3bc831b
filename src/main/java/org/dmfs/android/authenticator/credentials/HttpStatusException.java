package org.dmfs.android.authenticator.credentials;

/**
 * Thrown when a response has an unexpected HTTP status code.
 */
public class HttpStatusException extends Exception
{

    private final int statusCode;


    /**
     * The code is kept apart from the message, which need not contain it.
     */
    public HttpStatusException(String message, int statusCode)
    {
        super(message);
        this.statusCode = statusCode;
    }
}
