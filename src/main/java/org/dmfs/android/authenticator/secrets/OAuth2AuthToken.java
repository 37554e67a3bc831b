/*
 * Holds an OAuth2 access code with its expiry time, client id and client secret. The full
 * constructor passes these four to the superclass in that order and keeps copies. parse splits the
 * unprotected string into the same four parts and converts the expiry from decimal text back to a
 * long.
 */
package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

public class OAuth2AuthToken extends AuthToken
{
	private String accessCode;
	private long expiresAt;
	private String clientId;
	private String clientSecret;

	OAuth2AuthToken()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public OAuth2AuthToken(Context context, String accessCode, Long expiresAt, String clientId, String clientSecret)
	{
		super(context, accessCode, expiresAt, clientId, clientSecret);
		this.accessCode = accessCode;
		// Unboxing the Long here throws NullPointerException if expiresAt is null.
		this.expiresAt = expiresAt;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public OAuth2AuthToken(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedSecret)
	{
		String[] credentials = ProtectedSecret.split(unprotectedSecret, 4);
		this.accessCode = credentials[0];
		// A non-numeric expiry part makes parseLong throw NumberFormatException, so no later field
		// is assigned.
		this.expiresAt = Long.parseLong(credentials[1]);
		this.clientId = credentials[2];
		this.clientSecret = credentials[3];
	}


	public static final Parcelable.Creator<OAuth2AuthToken> CREATOR = new OAuth2AuthTokenCreator();


	@Override
	public String getType()
	{
		return "oauth2_access_code";
	}

	/**
	 * @return The access code.
	 */
	public String getAccessCode()
	{
		return accessCode;
	}
	
	/**
	 * @return The expiration date of the authtoken
	 */
	public long getExpiresAt()
	{
		return expiresAt;
	}

}
