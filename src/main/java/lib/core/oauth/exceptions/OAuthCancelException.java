package lib.core.oauth.exceptions;

/**
 * An authorization that did not complete: a redirect without code, a foreign state or a failed token request.
 */
public class OAuthCancelException extends Exception
{
	public OAuthCancelException(String message)
	{
		super(message);
	}


	public OAuthCancelException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
