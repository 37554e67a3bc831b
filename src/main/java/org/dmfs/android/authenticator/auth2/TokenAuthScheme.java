/*
 * Builds the Authorization header for a custom token scheme in the Apache HTTP client.
 * authenticate accepts only TokenCredentials and passes them to buildAuthHeader. That method joins
 * the principal name and the token with a colon, encodes the result as UTF-8 and then Base64, and
 * puts the scheme name in front. processChallenge lets the RFC 2617 base class parse the challenge
 * and only then marks the scheme complete.
 */
package org.dmfs.android.authenticator.auth2;

import android.util.Base64;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.RFC2617Scheme;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class TokenAuthScheme extends RFC2617Scheme
{

	private boolean complete = false;


	@SuppressWarnings("unused")
	private final TokenCredentials credentials = null;


	/**
	 * Example: a principal name of "42" and a token of "abc" give "42:abc", which encodes to
	 * "NDI6YWJj", so the header value is the scheme name, a space, then "NDI6YWJj".
	 */
	private Header buildAuthHeader(TokenCredentials credentials)
	{
		final CharArrayBuffer buffer = new CharArrayBuffer(128);
		buffer.append(AUTH.WWW_AUTH_RESP);
		buffer.append(": ");
		buffer.append("x-mobileme-authtoken");
		buffer.append(" ");
		final String dsid = credentials.getUserPrincipal().getName();
		final String authToken = credentials.getPassword();
		final String userPass = dsid + ":" + authToken;
		final String charset = "UTF-8";
		final byte[] lData = EncodingUtils.getBytes(userPass, charset);

		// NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the header
		// value.
		final String encBytes = Base64.encodeToString(lData, Base64.NO_WRAP);
		buffer.append(encBytes);

		return new BufferedHeader(buffer);
	}


	@Override
	public String getSchemeName()
	{
		return "x-mobileme-authtoken";
	}


	@Override
	public boolean isComplete()
	{
		return this.complete;
	}


	@Override
	public boolean isConnectionBased()
	{
		// Returning false means the header is built from the credentials on each call, not bound
		// to one connection.
		return false;
	}


	@Override
	public void processChallenge(final Header header) throws MalformedChallengeException
	{
		super.processChallenge(header);
		// The flag is set only after the superclass parse returns; a malformed challenge throws
		// before this line, so complete stays false.
		this.complete = true;
	}


	@Override
	public Header authenticate(Credentials credentials, HttpRequest request)
	{
		// Any other Credentials type is rejected with IllegalArgumentException before the cast can
		// fail.
		if (!(credentials instanceof TokenCredentials))
		{
			throw new IllegalArgumentException("illegal credentials provided");
		}

		return buildAuthHeader((TokenCredentials) credentials);
	}
}
