/*
 * Wraps an access token in a Bearer answer for the HTTP client: the factory hands out a scheme,
 * the scheme reads a challenge through its RFC2617Scheme parent, and it then answers with an
 * Authorization header. Only BearerCredentials are accepted, and the header is "Bearer " followed
 * by their getPassword() value.
 */
package org.dmfs.android.authenticator.auth2;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.RFC2617Scheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

/**
 * Returns a new scheme that answers Bearer challenges (RFC 6750) with the access token of {@link BearerCredentials}.
 */
public final class BearerAuthSchemeFactory implements AuthSchemeFactory
{

	public AuthScheme newInstance(HttpParams params)
	{
		// Each call returns a new scheme, because a scheme keeps the per-challenge complete flag.
		// The params are ignored.
		return new BearerAuthScheme();
	}


	private final static class BearerAuthScheme extends RFC2617Scheme
	{
		private boolean complete = false;


		@Override
		public String getSchemeName()
		{
			return "Bearer";
		}


		@Override
		public boolean isComplete()
		{
			return complete;
		}


		@Override
		public boolean isConnectionBased()
		{
			// The header goes with each request instead of being tied to one connection.
			return false;
		}


		@Override
		public void processChallenge(final Header header) throws MalformedChallengeException
		{
			super.processChallenge(header);
			// This line runs only after the parent has parsed the challenge, so a
			// MalformedChallengeException leaves the scheme incomplete.
			complete = true;
		}


		@Override
		public Header authenticate(Credentials credentials, HttpRequest request) throws AuthenticationException
		{
			// Other credentials, such as user name and password, are refused rather than sent as a
			// token.
			if (!(credentials instanceof BearerCredentials))
			{
				throw new AuthenticationException("illegal credentials provided");
			}
			return new BasicHeader(AUTH.WWW_AUTH_RESP, "Bearer " + credentials.getPassword());
		}
	}
}
