package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

/**
 * An {@link AuthToken} that holds a set of user credentials.
 * 
 */
public class UserCredentialsAuthToken extends AuthToken
{
	/**
	 * Fields are set only by the public constructor or parse, and stay null until one of them
	 * runs.
	 */
	private String username;
	private String password;
	private String authToken;

	UserCredentialsAuthToken()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public UserCredentialsAuthToken(Context context, String username, String password, String authToken)
	{
		// Stored order is username, password, authToken; parse reads by the same positions.
		super(context, username, password, authToken);
		this.username = username;
		this.password = password;
		this.authToken = authToken;
	}

	public UserCredentialsAuthToken(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedCredentials)
	{
		// Positions 0 to 2 are username, password, authToken.
		String[] credentials = ProtectedSecret.split(unprotectedCredentials, 3);

		this.username = credentials[0];
		this.password = credentials[1];
		this.authToken = credentials[2];
	}


	public static final Parcelable.Creator<UserCredentialsAuthToken> CREATOR = new UserCredentialsAuthTokenCreator();


	@Override
	public String getType()
	{
		return "user_creds_auth_token";
	}


	/**
	 * @return The user's password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return The user's auth token.
	 */
	public String getAuthToken()
	{
		return authToken;
	}

	/**
	 * @return The user's username.
	 */
	public String getUsername()
	{
		return username;
	}

}
