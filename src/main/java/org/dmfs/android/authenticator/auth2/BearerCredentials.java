package org.dmfs.android.authenticator.auth2;

import java.security.Principal;

import org.apache.http.auth.Credentials;

/**
 * An OAuth2 access token, answered to a Bearer challenge.
 */
public class BearerCredentials implements Credentials
{
	private final String accessToken;


	public BearerCredentials(String accessToken)
	{
		this.accessToken = accessToken;
	}


	/**
	 * The access token.
	 */
	public String getPassword()
	{
		return accessToken;
	}


	/**
	 * A bearer token names no user, so this returns <code>null</code>.
	 */
	public Principal getUserPrincipal()
	{
		return null;
	}
}
