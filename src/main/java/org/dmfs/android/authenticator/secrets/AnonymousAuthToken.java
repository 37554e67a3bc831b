package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.os.Parcelable;

/**
 * An {@link AuthToken} that does not hold any data.
 */
public class AnonymousAuthToken extends AuthToken
{
	AnonymousAuthToken()
	{
		/*
		 * This is needed to create the object unmarshalling parcels
		 */
	}

	public AnonymousAuthToken(Context context)
	{
		super(context);
	}


	/**
	 * This token holds no fields, so the stored string is ignored.
	 */
	@Override
	protected void parse(String unprotectedCredentials)
	{
		// nothing to do
	}


	/**
	 * Parcel looks up a public static field named CREATOR; renaming it breaks unmarshalling.
	 */
	public static final Parcelable.Creator<AnonymousAuthToken> CREATOR = new AnonymousAuthTokenCreator();


	@Override
	public String getType()
	{
		return "anonymous_auth_token";
	}

}
