/*
 * Adapts an AuthTokenResponse to the Apache Credentials interface. The response's dsid becomes the
 * principal name and its mmeAuthToken is returned as the password, which TokenAuthScheme joins
 * into the header.
 */
package org.dmfs.android.authenticator.auth2;

import java.security.Principal;

import org.apache.http.auth.BasicUserPrincipal;
import org.apache.http.auth.Credentials;
import org.dmfs.android.authenticator.credentials.AuthTokenResponse;

public class TokenCredentials implements Credentials
{
	private final AuthTokenResponse userCredentials;
	private final Principal userPrincipal;


	public TokenCredentials(AuthTokenResponse credentials)
	{
		userCredentials = credentials;
		// The principal is built once here, so a null response fails at construction with a
		// NullPointerException.
		userPrincipal = new BasicUserPrincipal(credentials.dsid);
	}


	public String getPassword()
	{
		return userCredentials.mmeAuthToken;
	}


	public Principal getUserPrincipal()
	{
		return userPrincipal;
	}
}
