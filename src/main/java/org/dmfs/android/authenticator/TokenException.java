package org.dmfs.android.authenticator;

/**
 * Thrown when no usable auth token can be obtained for an account.
 */
public class TokenException extends Exception
{
	public TokenException(String message)
	{
		super(message);
	}
}
