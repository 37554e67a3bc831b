package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

/**
 * A {@link Parcelable Parcelable} secret of type {@link OAuth2Secret}. Including clientId and clientSecret.
 */
public class OAuth2Secret extends StoredSecret
{
	private String refreshToken;
	private String clientId;
	private String clientSecret;

	OAuth2Secret()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public OAuth2Secret(Context context, String refreshToken, String clientId, String clientSecret)
	{
		// Stored order is refreshToken, clientId, clientSecret; parse reads by the same positions.
		super(context, refreshToken, clientId, clientSecret);
		this.refreshToken = refreshToken;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public OAuth2Secret(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedCredentials)
	{
		// Positions 0 to 2 are refreshToken, clientId, clientSecret.
		String[] credentials = ProtectedSecret.split(unprotectedCredentials, 3);
		this.refreshToken = credentials[0];
		this.clientId = credentials[1];
		this.clientSecret = credentials[2];
	}


	public static final Parcelable.Creator<OAuth2Secret> CREATOR = new OAuth2SecretCreator();


	@Override
	public String getType()
	{
		return "oauth2_secret";
	}

	/**
	 * @return The refresh token.
	 *        
	 * @throws IllegalStateException
	 *             When the credentials have not been unprotected yet.
	 */
	public String getRefreshToken()
	{
		// Null until parse runs for objects built from a protected string. This also throws if the
		// constructor received a null refresh token.
		if (refreshToken == null)
		{
			throw new IllegalStateException("refresh token has not been unprotected yet. Forgot to call unprotect(Context)?");
		}
		return refreshToken;
	}
	
}
