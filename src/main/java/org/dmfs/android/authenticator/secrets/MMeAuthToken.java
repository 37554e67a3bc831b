/*
 * Keeps an auth token response together with an extra token, a token secret and a creation
 * timestamp. The full constructor passes dsid, auth token, the current time in milliseconds, token
 * and token secret to the superclass in that order. parse reads the same five parts back and falls
 * back to an older three-part layout that has no token and no token secret.
 */
package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

import org.dmfs.android.authenticator.credentials.AuthTokenResponse;

public class MMeAuthToken extends AuthToken
{
	private AuthTokenResponse credentials;
	private String token;
	private String tokenSecret;
	private long timestamp;

	MMeAuthToken()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public MMeAuthToken(Context context, AuthTokenResponse credentials, String token, String tokenSecret)
	{
		// The timestamp goes to super as a decimal string, which parse later reads back with
		// Long.parseLong.
		super(context, credentials.dsid, credentials.mmeAuthToken, Long.toString(System.currentTimeMillis()), token, tokenSecret);
		this.credentials = credentials;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.timestamp = System.currentTimeMillis();
	}

	public MMeAuthToken(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedSecret)
	{
		// Any IllegalArgumentException in this block switches to the three-part layout; this
		// includes a NumberFormatException from parseLong, which is a subclass.
		try
		{
			/* parse new style mme auth token secret format */
			String[] credentials = ProtectedSecret.split(unprotectedSecret, 5);
			this.credentials = new AuthTokenResponse(credentials[0], credentials[1]);
			this.timestamp = Long.parseLong(credentials[2]);
			this.token = credentials[3];
			this.tokenSecret = credentials[4];
		}
		catch (IllegalArgumentException e)
		{
			/* parse the old secret format */
			String[] credentials = ProtectedSecret.split(unprotectedSecret, 3);
			this.credentials = new AuthTokenResponse(credentials[0], credentials[1]);
			this.timestamp = Long.parseLong(credentials[2]);
			this.token = null;
			this.tokenSecret = null;
		}
	}


	public static final Parcelable.Creator<MMeAuthToken> CREATOR = new MMeAuthTokenCreator();


	@Override
	public String getType()
	{
		return "mme_authtoken";
	}


	/**
	 * Get the {@link AuthTokenResponse}.
	 * 
	 * @return The {@link AuthTokenResponse}.
	 */
	public AuthTokenResponse getCredentials()
	{
		return credentials;
	}

}
