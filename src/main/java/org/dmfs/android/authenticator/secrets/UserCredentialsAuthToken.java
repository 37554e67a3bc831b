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
	private String domain;

	UserCredentialsAuthToken()
	{
		/*
		 * This is needed to create this object unmarshalling parcels
		 */
	}

	public UserCredentialsAuthToken(Context context, String username, String password, String domain)
	{
		// Stored order is username, password, domain; parse reads by the same positions.
		super(context, username, password, domain);
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public UserCredentialsAuthToken(String protectedCredentials)
	{
		super(protectedCredentials);
	}


	@Override
	protected void parse(String unprotectedCredentials)
	{
		// Positions 0 to 2 are username, password, domain.
		String[] credentials = ProtectedSecret.split(unprotectedCredentials, 3);

		this.username = credentials[0];
		this.password = credentials[1];
		this.domain = credentials[2];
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
	 * @return The user's domain, the realm the credentials are given to.
	 */
	public String getDomain()
	{
		return domain;
	}

	/**
	 * @return The user's username.
	 */
	public String getUsername()
	{
		return username;
	}

}
