package org.dmfs.android.authenticator;

/**
 * Thrown when the server refuses access although the credentials were accepted.
 */
public class ForbiddenException extends Exception
{
	public ForbiddenException(String message)
	{
		super(message);
	}
}
