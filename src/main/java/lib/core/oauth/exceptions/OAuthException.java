package lib.core.oauth.exceptions;

/**
 * An error that the OAuth2 server answered with, like <code>access_denied</code> or <code>invalid_grant</code>.
 */
public class OAuthException extends Exception
{
	private final String error;


	public OAuthException(String error)
	{
		super(error);
		this.error = error;
	}


	public String getError()
	{
		return error;
	}
}
